/*
 * Shows a tree of the saved day files under the current data directory and lets the user open a
 * past day in an edit panel, save or revert it, add activities, create new days, archive weeks and
 * launch a search. Tree selection sets activeFile, and loadSelectedFile reads that day into a
 * PastTimeEditPanel that reports edits back through timeElementChanged. The first edit sets
 * fileIsLocked, which keeps the loaded file fixed and blocks loading another one until a save
 * succeeds or a revert is confirmed. The frame rebuilds its tree whenever FilesystemChangeNotifier
 * reports a change, and it removes that registration and notifies its ApplicationScreen when it
 * closes.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FileMover;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.guicomponents.DraggableTree;
import com.obnedor.timebox.guicomponents.DroppableImageToButton;
import com.obnedor.timebox.guicomponents.DroppableListener;
import com.obnedor.timebox.guicomponents.ImageToButton;
import com.obnedor.timebox.guicomponents.PastTimeEditPanel;
import com.obnedor.timebox.guicomponents.RefreshableOwner;
import com.obnedor.timebox.search.SearchFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The interfaces tie the frame to outside events: filesystem changes rebuild the tree, drops on
 * the archive button archive the selection, time edits lock the loaded file, and created dates
 * become new day files.
 */
public class TimeFileFrame extends JFrame implements FilesystemChangeListener, DroppableListener, TimeElementListener, RefreshableOwner, DateListener {

    /**
     * initComponents must run before createNodes because it assigns top and rootDir. The listener
     * registered here is removed only in exitForm.
     */
    public TimeFileFrame(ApplicationScreen applicationScreen) {
        manager = applicationScreen;
        initComponents();
        createNodes(top,rootDir);
        setTitle(frameTitle);
        setSize(634, 448);
        setIconImage(ImageCan.dayImage);
        FilesystemChangeNotifier.addFilesystemChangeListener(this);
        setLocation(6,10);
    }

    /**
     * archiveButton and newDayButton are field initializers, so they already exist when this runs.
     * newButton is created before clearEditorPane is called near the end, which disables it.
     */
    private void initComponents() {
        rootDir = new File(TimeWriter.getCurrentDataDir());
        // The root node and rootDir both come from the same data directory, so the tree's root
        // stands for the directory that createNodes scans.
        top = new DefaultMutableTreeNode(new FileInfo(TimeWriter.getCurrentDataDir()));
        // The tree tags its drags with transferText, and itemDropped compares a drop's source with
        // that same text.
        jTree1 = new DraggableTree(top,transferText);
        tester= new XmlTimeTester();

        splitPane = new javax.swing.JSplitPane();
        fileScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        editorScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        toolBar = new javax.swing.JToolBar();
        openButton =     new JButton("Open",   new javax.swing.ImageIcon(ImageCan.openImage));
        saveButton =     new JButton("Save",   new javax.swing.ImageIcon(ImageCan.saveImage));
        revertButton =   new JButton("Revert to Saved",     new javax.swing.ImageIcon(ImageCan.revertImage));
        newButton =   new JButton("New Activity",new javax.swing.ImageIcon(ImageCan.newTimeImage));
        searchButton =   new JButton("Find",new javax.swing.ImageIcon(ImageCan.searchImage));

        TBUtils.makeStandardButtonConform(openButton);
        TBUtils.makeStandardButtonConform(saveButton);
        TBUtils.makeStandardButtonConform(revertButton);
        TBUtils.makeStandardButtonConform(newButton);
        TBUtils.makeStandardButtonConform(searchButton);

        openButton.setMnemonic(KeyEvent.VK_O);
        saveButton.setMnemonic(KeyEvent.VK_S);
        revertButton.setMnemonic(KeyEvent.VK_R);
        newButton.setMnemonic(KeyEvent.VK_N);
        searchButton.setMnemonic(KeyEvent.VK_F);

        // Closing is routed through exitForm so unsaved edits can be saved, discarded, or the
        // close cancelled.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
            public void windowActivated(WindowEvent evt) {
                repaint();
            }
        });

        // Each selection change first disables archiving, then re-enables it only if an active
        // week directory is picked.
        jTree1.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                setWeekCanBeArchived(false);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
                if (null == node) return;
                Object nodeInfo = node.getUserObject();
                // A leaf counts as a day file only when the tree has more than one row, so a root
                // with no children is not treated as a file.
                if (node.isLeaf() && jTree1.getRowCount() > 1) {
                    // While the file is locked, activeFile keeps pointing at the loaded day so
                    // Save and Revert still target it. A user object that is not a FileInfo fails
                    // the cast and is silently ignored.
                    if (!fileIsLocked) {
                        try {
                            FileInfo fileInfo = (FileInfo)nodeInfo;
                            activeFile = fileInfo;
                            setFileCanBeLoaded(true);
                        } catch (Exception e1) {}
                    }
                } else {
                    setFileCanBeLoaded(false);
                    if (!fileIsLocked) {
                        activeFile = null;
                    }
                    // Only directories whose FileInfo reports an active week enable archiving, and
                    // that directory is kept in activeWeek.
                    if (nodeInfo instanceof FileInfo){
                        FileInfo fileInfo = (FileInfo)nodeInfo;
                        if (fileInfo.isActiveWeekDirectory()) {
                            setWeekCanBeArchived(true);
                            activeWeek = fileInfo;
                        }
                    }
                }
            }
        });

        TBUtils.makeStandardLabelConform(jTree1);
        // A double click loads the selected day. The popup is checked on both press and release
        // because platforms differ in which event is the popup trigger.
        jTree1.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                if ((null != activeFile) && (jTree1.getRowCount() > 1)) {
                    if (e.getClickCount() >=2) {
                        try {
                            loadSelectedFile();
                        } catch (Exception e1) {}
                    }
                }
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(e.getComponent(),e.getX(),e.getY());
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(e.getComponent(),e.getX(),e.getY());
                }
            }
        });

        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadSelectedFile();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveSelectedFile();
            }
        });

        revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                revertSelectedFile();
            }
        });

        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewTime();
            }
        });

        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSearch();
            }
        });

        // The left pane starts 166 pixels wide, with a thin 4-pixel divider.
        splitPane.setDividerLocation(166);
        splitPane.setDividerSize(4);
        splitPane.setPreferredSize(new Dimension(500, 550));

        // Archiving stays disabled until the selection listener picks an active week.
        archiveButton.setEnabled(false);
        archiveButton.setToolTipText("Archive the selected week");
        newDayButton.setToolTipText("Add a new day");

        archiveButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                archiveSelectedWeek();
            }
        });

        newDayButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                createNewDay();
            }
        });

        fileButtonPanel = new JPanel();
        fileButtonPanel.setLayout(new BoxLayout(fileButtonPanel,BoxLayout.X_AXIS));
        fileButtonPanel.add(archiveButton);
        fileButtonPanel.add(newDayButton);
        fileButtonPanel.add(Box.createHorizontalGlue());

        filePanel = new JPanel();
        fileScrollPane.setViewportView(jTree1);
        filePanel.setLayout(new BorderLayout());
        filePanel.add(fileButtonPanel,BorderLayout.SOUTH);
        filePanel.add(fileScrollPane,BorderLayout.CENTER);

        splitPane.setLeftComponent(filePanel);

        clearEditorPane();
        editorScrollPane.setMinimumSize(new java.awt.Dimension(200, 100));
        splitPane.setRightComponent(editorScrollPane);

        // Open, Save, Revert and New start disabled. Selection and edits enable them through
        // setFileCanBeLoaded, setFileCanBeSaved and loadSelectedFile.
        openButton.setEnabled(false);
        openButton.setToolTipText(")pen the selected day");
        saveButton.setEnabled(false);
        saveButton.setToolTipText("Save the current day");
        revertButton.setEnabled(false);
        revertButton.setToolTipText("revert to the saved version of the current day");
        newButton.setEnabled(false);
        newButton.setToolTipText("Add a new time to the current day");
        searchButton.setToolTipText("Search through past days");

        toolBar.add(openButton);
        toolBar.add(saveButton);
        toolBar.add(revertButton);
        toolBar.add(newButton);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(searchButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The tree's context menu offers the same archive and new-day actions as the buttons, plus
        // a manual tree reload.
        popupMenu = new JPopupMenu();
        newDayMenuItem = new JMenuItem("New day...");
        reloadMenuItem  = new JMenuItem("Reload data");
        archiveWeekMenuItem = new JMenuItem("Archive week");
        archiveWeekMenuItem.setEnabled(false);
        popupMenu.add(archiveWeekMenuItem);
        popupMenu.add(new JSeparator());
        popupMenu.add(newDayMenuItem);
        popupMenu.add(reloadMenuItem);

        archiveWeekMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                archiveSelectedWeek();
            }
        });
        newDayMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                createNewDay();
            }
        });
        reloadMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                reloadTree();
            }
        });
    }

    /**
     * Opens a given day as if it had been chosen in the tree. Nothing happens while edits are
     * unsaved, and any exception is swallowed.
     */
    public void openFileFromOutside(FileInfo fi){
        if (!fileIsLocked) {
            try {
                setCursor(Cursor.WAIT_CURSOR);
                activeFile = fi;
                setFileCanBeLoaded(true);
                loadSelectedFile();
                setCursor(Cursor.DEFAULT_CURSOR);
            } catch (Exception ex) {}
        }
    }

    private GregorianCalendar gregCal = new GregorianCalendar();
    private boolean representsDate(File file, Date toDate) {
        Date date = DayEntity.deconstructFileName(file.getPath());
        gregCal.setTime(date);
        int fileYear = gregCal.get(Calendar.YEAR);
        int fileMonth = gregCal.get(Calendar.MONTH);
        int fileDay = gregCal.get(Calendar.DAY_OF_MONTH);
        gregCal.setTime(toDate);
        int todayYear = gregCal.get(Calendar.YEAR);
        int todayMonth = gregCal.get(Calendar.MONTH);
        int todayDay = gregCal.get(Calendar.DAY_OF_MONTH);
        if ((fileYear == todayYear) &&
            (fileMonth == todayMonth) &&
            (fileDay == todayDay)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The name of today's file is computed once, when the frame is created, and createNodes uses
     * it to leave today's file out of the tree.
     */
    String todayFileName = DayEntity.constructFileName(new Date())+".xml";
    /**
     * Builds the tree recursively. Plain files become leaves only when they sit in a subdirectory
     * of the data directory, are not hidden, and are not today's file. For example, a week
     * directory holding only today's file is skipped entirely, while one holding today's file and
     * another day shows just the other day.
     */
    private void createNodes(DefaultMutableTreeNode top, File currDir) {
        try {
            if (null == currDir) {
                return;
            }
            File[] files = currDir.listFiles();
            if (null == files) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // The check compares the directory's name, not its full path, with the data
                    // directory name.
                    if (!(currDir.getName()).equals(TimeWriter.getDataDirName())) {
                        if (!files[i].isHidden()) {
                            if (!todayFileName.equals(files[i].getName())) { //exclude today's file
                                top.add(new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), false));
                            }
                        }
                    }
                } else if (files[i].isDirectory()) {
                    final File[] thisDirFiles = files[i].listFiles();
                    if (thisDirFiles.length <= 0) { //exclude empty directories
                        continue;
                    } else
                    if ((thisDirFiles.length <= 1) &&
                            (todayFileName.equals(thisDirFiles[0].getName()))) { //exclude directories containing ONLY today's file
                        continue;
                    } else
                    {
                        // Directories are created with allowsChildren true and files with false,
                        // so directories stay non-leaf even when nothing under them is shown.
                        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), true);
                        top.add(newNode);
                        createNodes(newNode, files[i]);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the scan is reported, and the nodes added so far stay in the
            // tree.
            ExceptionManager.showException("Error loading files into edit file screen.",e);
        }
    }

    public void doSearch() {
        SearchFrame sf = new SearchFrame(this);
        sf.showSelf();
    }

    /**
     * Swaps in the empty placeholder panel and disables New, since there is then no day to add
     * activities to.
     */
    public void clearEditorPane() {
        refreshMe(nullPanel);
        newButton.setEnabled(false);
    }

    public void refreshMe(JPanel newPanel) {
        editorScrollPane.setViewportView(newPanel);
    }

    /**
     * The tree is rebuilt before the frame is shown so it matches the disk at that moment.
     */
    public void showSelf() {
        reloadTree();
        setResizable(true);
        setVisible(true);
    }

    /**
     * The children are cleared and rebuilt in place, then a new model is set so the tree redraws.
     * The old selection is gone, so Open is disabled, but the editor pane and lock are left
     * untouched.
     */
    public void reloadTree() {
        top.removeAllChildren();
        createNodes(top, rootDir);
        jTree1.setModel(new DefaultTreeModel(top));
        setFileCanBeLoaded(false);
    }

    public void filesystemChanged() {
        reloadTree();
    }

    private void setFileCanBeLoaded(boolean canBeLoaded) {
        openButton.setEnabled(canBeLoaded);
    }

    /**
     * The flag mirrors the state of the Save and Revert buttons, and exitForm reads it to decide
     * whether to ask about unsaved changes.
     */
    private void setFileCanBeSaved(boolean canBeSaved) {
        saveButton.setEnabled(canBeSaved);
        revertButton.setEnabled(canBeSaved);
        fileCanBeSaved  = canBeSaved;
    }

    private void setWeekCanBeArchived(boolean canBeArchived) {
        archiveWeekMenuItem.setEnabled(canBeArchived);
        archiveButton.setEnabled(canBeArchived);
    }

    /**
     * A drag from this tree dropped on the archive button archives the selection with no
     * confirmation dialog.
     */
    public void itemDropped(Object source) {
        if (source.toString().equals(transferText)) {
            archiveSelectedWeek(false);
        }
    }

    private void archiveSelectedWeek() {
        archiveSelectedWeek(true);
    }
    
    /**
     * Gathers the FileInfo of the last node in each selected path, then, if verify is true, asks
     * for confirmation. Every FileInfo counts toward weekCount, so selecting two week directories
     * reports 2 weeks. Each entry's files are then moved into a directory of the same name under
     * the archive directory.
     */
    private void archiveSelectedWeek(boolean verify) {
        TreePath[] tp = jTree1.getSelectionPaths();
        List nodeInfoList = new ArrayList(tp.length);
        int weekCount = 0;
        for (int i=0; i<tp.length; i++) {
            Object[] nodeInfos = tp[i].getPath();
            Object nodeInfo = nodeInfos[nodeInfos.length-1];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeInfo;
            Object userObject = node.getUserObject();
            if (userObject instanceof FileInfo){
                FileInfo fileInfo = (FileInfo)userObject;
                nodeInfoList.add(fileInfo);
                weekCount++;
            }
        }

        if (verify) {
            boolean write = false;
            JOptionPane pane = new JOptionPane("You are about to archive " +
                    weekCount +
                    " weeks. Continue?",
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION);
            JDialog dialog = pane.createDialog(this, "Confirm Archive Weeks");
            dialog.show(); // blocks until user brings dialog down...
            Object selectedValue = pane.getValue();
            // Closing the dialog without choosing leaves the value null, which cancels the
            // archive.
            if (selectedValue == null) {
                return;
            }
            try {
                int choice = ((Integer) selectedValue).intValue();
                if (choice == JOptionPane.YES_OPTION) {
                    write = true;
                }
            } catch (Exception e) {
                // A value that is not an Integer lands here and leaves write false, so the archive
                // is abandoned after the report.
                ExceptionManager.showException("Unable to archive week " + activeWeek.getName(), e);
            }
            if (!write) {
                return;
            }
        }

        Iterator iter = nodeInfoList.iterator();
        while (iter.hasNext()) {
            final FileInfo fi = (FileInfo) iter.next();
            File[] moveFiles = fi.listFiles();
            FileMover mover = new FileMover(moveFiles);
            // The target is the archive directory path joined with the week's name, so a week
            // directory keeps its name in the archive.
            mover.setToDirectory(new File (TimeWriter.getCurrentArchiveDir() + fi.getName()));
            try {
                mover.moveFiles(false);
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }

    /**
     * Opens the new-day dialog with this frame passed as both arguments.
     */
    private void createNewDay() {
        NewDayCreator ndc = new NewDayCreator(this, this);
        ndc.setVisible(true);
    }

    /**
     * Builds the day's path as data directory, then directory name, then file name. It refuses to
     * overwrite an existing day, and the tree is reloaded only after a successful write.
     */
    public void dateCreated(Date date) {
        DayEntity de = new DayEntity(date);
        File file = new File(TimeWriter.getCurrentDataDir() +
                             de.getDirectoryName() +
                             de.getFileName());
        if (file.exists()) {
            ExceptionManager.showException("Sorry, that day already exists.");
            return;
        }
        TimeWriter writer = new TimeWriter();
        try {
            writer.writeToFile(de);
        } catch (Exception e) {
            ExceptionManager.showException(e);
            return;
        }
        reloadTree();
    }

    /**
     * The field is declared as PastTimeEditPanel, so this check effectively skips the call when no
     * day is loaded.
     */
    private void addNewTime() {
        if (editorPane instanceof PastTimeEditPanel) {
            editorPane.addBlankActivity();
        }
    }

    /**
     * Any edit locks the loaded file, disables Open and enables Save and Revert, until
     * saveSelectedFile or revertSelectedFile clears the lock.
     */
    public void timeElementChanged() {
        setFileCanBeLoaded(false);
        setFileCanBeSaved(true);
        fileIsLocked = true;
    }

    /**
     * Requires a non-null activeFile. The day's date is parsed from the file name and its data is
     * read. The new panel is then wired three ways: the panel reports edits to this frame, the day
     * entity notifies the panel, and ActivityManager notifies the panel.
     */
    private void loadSelectedFile() {
        if (fileIsLocked) {
            return;
        }
        setCursor(Cursor.WAIT_CURSOR);
        String fileString = activeFile.getName();
        Date date = DayEntity.deconstructFileName(fileString);
        // loadedDayEntity is the object that saveSelectedFile later writes back, so it must be the
        // same instance the panel edits.
        loadedDayEntity = XmlTimeReader.getPastDay(date);
        editorPane = new PastTimeEditPanel(this, loadedDayEntity);
        editorPane.addTimeElementListener(this);
        loadedDayEntity.addDayEntityListener(editorPane);
        ActivityManager.addActivityListener(editorPane);
        newButton.setEnabled(true);
        setTitle(frameTitle + " : " + activeFile.toString());
        refreshMe(editorPane);
        setCursor(Cursor.DEFAULT_CURSOR);
    }

    private void saveSelectedFile() {
        // If the times are out of order or the write fails, the file stays locked, with Save
        // still enabled.
        if (editorPane.okToSave()) {
            try {
                File saveFile = new File(activeFile.getPath());
                TimeWriter tw = new TimeWriter();
                // The write is driven by loadedDayEntity alone. saveFile is built from
                // activeFile's path but is not passed to the writer.
                tw.writeToFile(loadedDayEntity);
            } catch (Exception e) {
                ExceptionManager.showException("There was an error saving the file.",e);
                return;
            }
            // The lock is cleared only after the write succeeds. The three listener registrations
            // made in loadSelectedFile are then undone before the panel is dropped.
            fileIsLocked = false;
            setFileCanBeSaved(false);
            newButton.setEnabled(false);
            loadedDayEntity.removeDayEntityListener(editorPane);
            ActivityManager.removeActivityListener(editorPane);
            editorPane.removeTimeElementListener(this);
            editorPane = null;
            refreshMe(nullPanel);
        } else { //editorPane.okToSave()
            ExceptionManager.showException("Times are out of order");
        }
    }

    private void revertSelectedFile() {
        int confirmRevert = JOptionPane.showConfirmDialog(
            this,
            "Are you sure you want to revert to the saved version of " +
            activeFile +
            TimeWriter.lineSep +
            "and discard all of your changes?",
            "Are you sure...?",
            JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes reverts. Closing the dialog returns CLOSED_OPTION, which cancels.
        if (confirmRevert != JOptionPane.YES_OPTION) {
            return;
        }

        // The lock must be cleared first, because loadSelectedFile returns at once while
        // fileIsLocked is true. The reload then rebuilds the panel from the copy on disk.
        fileIsLocked = false;
        setFileCanBeSaved(false);
        // Open is enabled only when the tree has more than the root row, matching the rule used by
        // the selection listener.
        setFileCanBeLoaded(jTree1.getRowCount() > 1);
        loadSelectedFile();
    }

    /**
     * With unsaved changes, Yes tries a save and No discards the changes. Any answer other than
     * Yes, including closing the dialog, takes the discard branch. Once the window is allowed to
     * close, the filesystem listener is removed, the frame is disposed and the manager is told
     * through nullMe.
     */
    final void exitForm(WindowEvent evt) {
        if (fileCanBeSaved) {
            int confirmRevert = JOptionPane.showConfirmDialog(
                this,
                "Would you like your changes to " +
                activeFile +
                " to be saved before closing the window" +
                TimeWriter.lineSep +
                "(answering\"NO\" discards all changes)?",
                "Save changes?",
                JOptionPane.YES_NO_OPTION);
            if (confirmRevert == JOptionPane.YES_OPTION) {
                saveSelectedFile();
                // A refused or failed save keeps the window open with the edits.
                if (fileIsLocked) {
                    return;
                }
            } else {
                if (null != editorPane) {
                    // Discarding only detaches the panel from ActivityManager, since the frame
                    // itself is disposed next.
                    ActivityManager.removeActivityListener(editorPane);
                }
            }
        }
        FilesystemChangeNotifier.removeFilesystemChangeListener(this);
        setVisible(false);
        dispose();
        manager.nullMe(this);
    }

    /**
     * The base title; loadSelectedFile adds the loaded file's name to it.
     */
    private String frameTitle = "Day Editor";
    /**
     * Shared tag that marks drags from this tree; the archive button and itemDropped both match
     * against it.
     */
    private final String transferText = "treeActive";
    private final String archiveText = "treeActive";
    private DayEntity loadedDayEntity;
    private JPanel filePanel;
    private JPanel fileButtonPanel;
    private JSplitPane splitPane;
    private JScrollPane fileScrollPane;
    private JScrollPane editorScrollPane;
    private PastTimeEditPanel editorPane;
    /**
     * An empty placeholder shown in the editor pane whenever no day is loaded.
     */
    private final JPanel nullPanel = new JPanel();
    private File rootDir;
    private volatile DefaultMutableTreeNode top;
    private DraggableTree jTree1;
    /**
     * Created at field initialization with this frame as its drop listener, so drops reach
     * itemDropped.
     */
    private DroppableImageToButton archiveButton = new DroppableImageToButton(new ImageIcon(ImageCan.archiveImage),transferText,this,archiveText);
    private ImageToButton newDayButton = new ImageToButton(new ImageIcon(ImageCan.newDayImage));
    private javax.swing.JToolBar toolBar;
    private JButton openButton;
    private JButton saveButton;
    private JButton revertButton;
    private JButton newButton;
    private JButton searchButton;
    private JPopupMenu popupMenu;
    private JMenuItem reloadMenuItem;
    private JMenuItem newDayMenuItem;
    private JMenuItem archiveWeekMenuItem;
    /**
     * True from the first edit until a successful save or a confirmed revert. While it is set,
     * loading and tree selection cannot change the loaded day.
     */
    private boolean fileIsLocked = false;
    /**
     * Kept equal to the enabled state of Save and Revert by setFileCanBeSaved.
     */
    private boolean fileCanBeSaved = false;
    /**
     * The day selected in the tree or passed to openFileFromOutside; loadSelectedFile, save and
     * revert all act on it.
     */
    private FileInfo activeFile;
    /**
     * The last active week directory selected; it is used only in the archive error message.
     */
    private FileInfo activeWeek;
    private XmlTimeTester tester;
    /**
     * The owning screen, told through nullMe when this frame closes.
     */
    private ApplicationScreen manager;
}
