/*
 * Shows the archive directory as a tree in a Swing window and lets the user either move the files
 * of selected old-week directories back into the data directory or delete them. The user can do
 * this through two buttons, a popup menu, or by dragging tree items onto the buttons. The
 * constructor calls initComponents to build the widgets and set rootDir and top, then createNodes
 * fills top from disk. reloadTree clears and rebuilds the tree; showSelf, the popup's Reload item
 * and filesystem change notifications all call it. Selecting a node turns the shared unarchive and
 * delete actions on or off, and closing the frame unregisters it and reports to the FrameManager.
 */
package com.obnedor.timebox.history;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FileDeleter;
import com.obnedor.filesystem.FileMover;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.FileInfo;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.actions.history.DeleteWeekAction;
import com.obnedor.timebox.actions.history.UnarchiveWeekAction;
import com.obnedor.timebox.guicomponents.DraggableTree;
import com.obnedor.timebox.guicomponents.DroppableImageToButton;
import com.obnedor.timebox.guicomponents.DroppableListener;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The three interfaces are served by filesystemChanged (rebuild the tree), itemDropped (handle a
 * drop on a button) and cancel (close like the window's close box).
 */
public class ArchiveFileFrame extends javax.swing.JFrame implements FilesystemChangeListener, DroppableListener, WindowUtils.Cancelable {
    /** Creates new form ArchiveFileFrame */
    public ArchiveFileFrame(FrameManager frameManagerIn) {
        // Kept only so exitForm can call nullMe on it.
        this.manager = frameManagerIn;
        
        // Must run before createNodes, because it assigns rootDir and top. The field initializers
        // below, which create the buttons and menu items, have already run at this point.
        initComponents ();
        
        // NB: Build tree after I draw the scrollpanes in the initComponents 
        createNodes(top, rootDir);
       
        setTitle(frameTitle);
        setIconImage(ImageCan.archiveImage);
        // Restores the saved size and position. The listener added below writes every later resize
        // or move back to QuickPrefs.
        setSize(QuickPrefs.getInstance().getArchivesFrameSize());
        setLocation(QuickPrefs.getInstance().getArchivesFrameLocation());
        
        // Registers the frame so disk changes rebuild the tree. exitForm removes this
        // registration.
        FilesystemChangeNotifier.addFilesystemChangeListener(this);
        
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                QuickPrefs.getInstance().setArchivesFrameSize(ArchiveFileFrame.this.getSize());
            }
            
            public void componentMoved(ComponentEvent e) {
                QuickPrefs.getInstance().setArchivesFrameLocation(ArchiveFileFrame.this.getLocation());
            }
        });
        
        // The frame is passed as a Cancelable, whose cancel() goes through exitForm.
        WindowUtils.addCloseListeners(this);
    }
    
    private void initComponents () {
        // rootDir and top are built from the same archive path string; top's user object is a
        // FileInfo for that path.
        rootDir = new File(TimeWriter.getCurrentArchiveDir());
        top = new DefaultMutableTreeNode(new FileInfo(TimeWriter.getCurrentArchiveDir()));
        // treeText names this tree as the drag source, and both drop buttons are given the same
        // string.
        jTree1 = new DraggableTree(top, treeText);
        fileScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        //figure out what to do on closing
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // The close box and cancel() both end up in exitForm.
                exitForm();
            }
        });
        
        // -- TREE --
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                
                // Disable the "unarchive button" until we confirm the selected week is an old week.
                setWeekCanBeChanged(false);
                
                // This is null when the selection is cleared, so the actions stay disabled.
                javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
                
                if (node == null) {
                    return;
                }
                
                Object nodeInfo = node.getUserObject();
                
                // get the file info
                if (!node.isLeaf()) {
                    // Only non-leaf nodes are checked. A DefaultMutableTreeNode with no children
                    // counts as a leaf, so an empty week directory never enables the actions.
                    if (nodeInfo instanceof FileInfo) {
                        FileInfo info = (FileInfo)nodeInfo;
                        
                        // Enable the "unarchive" button if the selected week is an old week.
                        if (info.isOldWeekDirectory()) {
                            setWeekCanBeChanged(true);
                            // activeWeek changes only when a qualifying week is selected,
                            // otherwise it keeps the previous week. It is read only in the error
                            // messages of the unarchive and delete methods.
                            activeWeek = info;
                        }
                    }
                }
            }
        });
        jTree1.setFont(ImageCan.standardFont);
        jTree1.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            
            // The popup is checked on both press and release because isPopupTrigger is true on
            // different events on different platforms.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
            
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        
        
        // -- PUT TREE IN SCROLLPANE --
        fileScrollPane.setMinimumSize(new Dimension(100, 100));
        fileScrollPane.setViewportView(jTree1);
        
        // -- BUTTONS --
        UnarchiveWeekAction.getInstance().setEnabled(false);
        // Both actions start disabled until the selection listener finds an old week.
        unarchiveButton.setToolTipText("Unarchive the selected week");
        
        DeleteWeekAction.getInstance().setEnabled(false);
        trashButton.setToolTipText("Delete the selected week");
        
        // The horizontal glue added last keeps the two buttons packed at the left.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(unarchiveButton);
        buttonPanel.add(trashButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        // -- PUT TOGETHER FRAME --
        getContentPane().add(fileScrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // -- MENUS --
        popupMenu = new JPopupMenu();
        reloadMenuItem = new JMenuItem("Reload data");
        
        // These menu items wrap the same action singletons as the buttons, so setWeekCanBeChanged
        // enables or disables both places at once.
        popupMenu.add(unarchiveWeekMenuItem);
        popupMenu.add(trashWeekMenuItem);
        popupMenu.add(new JSeparator());
        popupMenu.add(reloadMenuItem);
        
        reloadMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Lets the user rebuild the tree by hand when no change notification arrived.
                reloadTree();
            }
        });
    }
    
    /**
     * This method takes in a root node, builds the subtree under it, and then
     * populates that subtree with data from the file system
     * @param top the root node to build
     * @param currDir the dir to process
     */
    private void createNodes(DefaultMutableTreeNode top, File currDir) {
        // Recursive depth-first walk. Hidden regular files are skipped, and every other file
        // becomes a node that cannot have children. Each directory, hidden or not, becomes a node
        // that can have children and is filled by recursing into it.
        try {
            if (currDir == null) {
                return;
            }
            
            // get the list of files below the root dir
            File[] files = currDir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // branch is then left empty.
            if (files == null) {
                return;
            }
            // sorted by name, which is date order
            java.util.Arrays.sort(files);
            
            // loop over each file
            for (int i = 0; i < files.length; i++) {
                // add it to the tree
                if (files[i].isFile()) {
                    if (!files[i].isHidden()) {
                        // Sorting with File.compareTo orders by path, so within one directory "a"
                        // comes before "b". Each level keeps this order.
                        top.add(new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), false));
                    }
                } else if (files[i].isDirectory()) {
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), true);
                    top.add(newNode);
                    createNodes(newNode, files[i]);
                }
            }
            
        } catch (Exception e) {
            // Any exception stops the walk at this level and shows an error. Nodes already added
            // stay in the tree.
            ExceptionManager.showException("Error loading files into edit file screen.", e);
        }
    }
    
    public void showSelf() {
        // Rebuilds before showing so a frame reopened after changes on disk is current.
        reloadTree();
        setVisible(true);
    }
    
    public void reloadTree() {
        // The same top node is reused. Its children are dropped and rebuilt, then a fresh model is
        // set, and JTree.setModel clears the current selection.
        top.removeAllChildren();
        createNodes(top, rootDir);
        jTree1.setModel(new DefaultTreeModel(top));
    }
    
    public void filesystemChanged() {
        // Called by FilesystemChangeNotifier for as long as the frame is registered.
        reloadTree();
    }
    
    private void setWeekCanBeChanged(boolean enabled) {
        // Both actions are always switched together, since either one needs the same old-week
        // selection.
        UnarchiveWeekAction.getInstance().setEnabled(enabled);
        DeleteWeekAction.getInstance().setEnabled(enabled);
    }
    
    /**
     * Called when a file drops in one of our buttons
     * @param param is the informational text we're using
     */
    public void itemDropped(Object param) {
        // Drops skip the confirmation dialog. The param is matched by its text against the
        // identifier given to each button, and any other text does nothing.
        if ( param.toString().equals(unarchiveText) )
            unarchiveSelectedWeek(false);
        
        else if ( param.toString().equals(trashText) )
            trashSelectedWeek(false);
    }
    
    public void unarchiveSelectedWeek() {
        // Public entry that asks for confirmation before moving.
        unarchiveSelectedWeek(true);
    }
    
    private void unarchiveSelectedWeek(boolean verify) {
        int row = 0;

        TreePath[] paths = jTree1.getSelectionPaths();
        // Sized for the largest case, in which every selected path is a week.
        List nodeInfoList = new ArrayList(paths.length);
                
        // -- GET THE LIST OF ITEMS TO UNARCHIVE -- 
        int weekCount = 0;
        // Only selected nodes holding an old week directory are queued and counted; the count is
        // what the dialog reports.
        for (row = 0; row < paths.length; row++) {
            Object nodeInfo = null;
            
            // get the fileinfo
            Object[] nodes = paths[row].getPath();
            // The last path element is the selected node itself; its user object is what gets
            // tested.
            nodeInfo = nodes[nodes.length-1];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeInfo;
            nodeInfo = node.getUserObject();
            
            // Selected files, the root and non-week directories are skipped. For example, two
            // weeks plus one file selected gives weekCount 2.
            if (nodeInfo instanceof FileInfo && ((FileInfo)nodeInfo).isOldWeekDirectory()) {
                FileInfo fileInfo = (FileInfo)nodeInfo;
                
                // Set this week up for unarchiving
                nodeInfoList.add(fileInfo);
                weekCount++;
            }
        }
                        
        // -- VERIFY UNARCHIVE IF NECESSARY --
        if ( verify ) {
            boolean write = false;

            JOptionPane pane = new JOptionPane("You are about to unarchive " + weekCount + " weeks. Continue?", 
                                               JOptionPane.QUESTION_MESSAGE,
                                               JOptionPane.YES_NO_OPTION);
            JDialog dialog = pane.createDialog(this, "Confirm Unarchive Weeks");
            // The dialog is modal, so show() blocks until the user answers, and getValue is read
            // afterwards.
            dialog.show();
            dialog.dispose();
            Object selectedValue = pane.getValue();
            // A null value means the dialog was closed without pressing a button; nothing is
            // moved.
            if ( selectedValue == null )
                return;
                                    
            try {
                // If the value is not an Integer, the error is shown and write stays false, so the
                // move is cancelled.
                int choice = ((Integer)selectedValue).intValue();
                if ( choice == JOptionPane.YES_OPTION )
                    write = true;
            }
            catch ( Exception e ) {
                ExceptionManager.showException("Unable to unarchive week " + activeWeek.getName(), e);
            }
            
            // operation cancelled
            if ( !write )
                return;
        }

        // -- MOVE THE FILES --
        Iterator iter = nodeInfoList.iterator();
        while ( iter.hasNext() ) {
            FileInfo week = (FileInfo) iter.next();
            // Only the files listed in the week directory are handed to the mover, not the
            // directory itself. The target is the data directory string followed directly by the
            // week's name.
            File[] moveFiles = week.listFiles();
            FileMover mover = new FileMover(moveFiles);
            
            mover.setToDirectory(new File(TimeWriter.getCurrentDataDir() + week.getName()));
            // Each week has its own try block, so a failed move is reported and the remaining
            // weeks are still processed. The tree is not rebuilt here.
            try {
                mover.moveFiles(false);
            }
            catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }
    
    public void trashSelectedWeek() {
        // Public entry that asks for confirmation before deleting.
        trashSelectedWeek(true);
    }
    
    private void trashSelectedWeek(boolean verify) {
        int row = 0;

        TreePath[] paths = jTree1.getSelectionPaths();
        List nodeInfoList = new ArrayList(paths.length);
            
        // -- GET THE LIST OF ITEMS TO DELETE -- 
        int weekCount = 0;
        for (row = 0; row < paths.length; row++) {
            Object nodeInfo = null;
            
            // get the fileinfo
            Object[] nodes = paths[row].getPath();
            nodeInfo = nodes[nodes.length-1];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeInfo;
            nodeInfo = node.getUserObject();
            
            // Uses the same selection rule as unarchiving, so the count and list cover only
            // old-week directories.
            if (nodeInfo instanceof FileInfo && ((FileInfo)nodeInfo).isOldWeekDirectory()) {
                FileInfo fileInfo = (FileInfo)nodeInfo;
                
                // Set this week up for deleting
                nodeInfoList.add(fileInfo);
                weekCount++;
            }
        }
                        
        // -- VERIFY DELETE IF NECESSARY --
        if ( verify ) {
            boolean delete = false;

            JOptionPane pane = new JOptionPane("You are about to permanently delete " + weekCount + " weeks. Continue?", 
                                               JOptionPane.QUESTION_MESSAGE,
                                               JOptionPane.YES_NO_OPTION);
            JDialog dialog = pane.createDialog(this, "Confirm Delete Weeks");
            dialog.show();
            dialog.dispose();
            Object selectedValue = pane.getValue();
            // Closing the dialog without an answer cancels the delete.
            if ( selectedValue == null )
                return;
                                    
            try {
                int choice = ((Integer)selectedValue).intValue();
                if ( choice == JOptionPane.YES_OPTION )
                    delete = true;
            }
            catch ( Exception e ) {
                ExceptionManager.showException("Unable to unarchive week " + activeWeek.getName(), e);
            }
            
            // operation cancelled
            if ( !delete )
                return;
        }
                
        // -- DELETE THE FILES --
        Iterator iter = nodeInfoList.iterator();
        while ( iter.hasNext() ) {
            FileInfo week = (FileInfo) iter.next();
            // Only the files listed in the week directory are passed to the deleter; the directory
            // is not in that array.
            File[] doomedFiles = week.listFiles();
            FileDeleter deleter = new FileDeleter(doomedFiles);
            
            try {
                // Each week is deleted in its own try block, so one failure does not stop the
                // others.
                deleter.deleteFiles();
            }
            catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }
    
    /** Closes this frame */
    private void exitForm() {
        // Unregisters first so no rebuild runs on the closing frame, then releases the window. The
        // manager is told last so it can drop its reference.
        FilesystemChangeNotifier.removeFilesystemChangeListener(this);
        dispose();
        setVisible(false);
        
        // clear on the out
        manager.nullMe(this);
    }

    public void cancel() {
        // Close request from WindowUtils; same path as the close box.
        exitForm();
    }
    
    // Variables declaration
    private String frameTitle = "Archive";
    
    // identifiers shared by the tree and the drop buttons
    private final String treeText = "treeArchive";
    /**
     * These two strings must differ, because itemDropped uses them to tell the buttons apart.
     */
    private final String trashText = "trashArchive";
    private final String unarchiveText = "unArchive";
    
    private javax.swing.JPanel buttonPanel = new JPanel();
    private javax.swing.JScrollPane fileScrollPane;
    /**
     * Built in field initializers with this as the drop listener, before the constructor body
     * runs. Each button is tied to treeText and its own identifier.
     */
    private DroppableImageToButton unarchiveButton = new DroppableImageToButton(UnarchiveWeekAction.getInstance(), treeText, this, unarchiveText);
    private DroppableImageToButton trashButton = new DroppableImageToButton(DeleteWeekAction.getInstance(), treeText, this, trashText);

    // The root Dir
    private File rootDir;
    // The root Tree
    private volatile javax.swing.tree.DefaultMutableTreeNode top;
    /**
     * Created in initComponents around top. Its model is replaced on every reload.
     */
    private DraggableTree jTree1;
    private JPopupMenu popupMenu;
    private JMenuItem reloadMenuItem;
    /**
     * Shares the action singleton with unarchiveButton, so its enabled state follows the
     * selection.
     */
    private JMenuItem unarchiveWeekMenuItem = new JMenuItem(UnarchiveWeekAction.getInstance());
    private JMenuItem trashWeekMenuItem = new JMenuItem(DeleteWeekAction.getInstance());
    /**
     * The last selected old week, used only to name the week in error messages.
     */
    private FileInfo activeWeek;
    private FrameManager manager;
    // End of variables declaration
    
}
