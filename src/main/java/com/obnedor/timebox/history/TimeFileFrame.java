/*
 * Shows the stored day files as a tree of directories and lets the user open one day at a time in
 * an editor pane, then save, revert, add activities, create new days, archive weeks or start a
 * search. The constructor builds the widgets, and createNodes fills the tree by scanning the data
 * directory. Tree selection sets activeFile and activeWeek and switches the shared Action
 * singletons on or off. loadSelectedFile reads the day into a PastTimeEditPanel. The first edit
 * locks the file through timeElementChanged until saveSelectedFile or revertSelectedFile unlocks
 * it. Filesystem change notices and showSelf rebuild the tree in place.
 */
package com.obnedor.timebox.history;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FileMover;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.DateListener;
import com.obnedor.timebox.FileInfo;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeElementListener;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.actions.history.ArchiveWeekAction;
import com.obnedor.timebox.actions.history.NewActivityAction;
import com.obnedor.timebox.actions.history.NewDayAction;
import com.obnedor.timebox.actions.history.OpenDayAction;
import com.obnedor.timebox.actions.history.RevertAction;
import com.obnedor.timebox.actions.history.SaveAction;
import com.obnedor.timebox.actions.history.SearchAction;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.guicomponents.BorderlessButton;
import com.obnedor.timebox.guicomponents.DraggableTree;
import com.obnedor.timebox.guicomponents.DroppableImageToButton;
import com.obnedor.timebox.guicomponents.DroppableListener;
import com.obnedor.timebox.guicomponents.NewDayCreator;
import com.obnedor.timebox.guicomponents.PastTimeEditPanel;
import com.obnedor.timebox.guicomponents.RefreshableOwner;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.history.search.SearchFrame;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Each implemented interface feeds one entry point: filesystemChanged rebuilds the tree,
 * itemDropped archives without asking, timeElementChanged locks the open day, dateCreated writes
 * and opens a new day, and cancel runs the same exit path as closing the window.
 */
public class TimeFileFrame extends JFrame implements FilesystemChangeListener, DroppableListener, TimeElementListener, RefreshableOwner, DateListener, WindowUtils.Cancelable {

    /**
     * The divider is its own component, so each drag fires componentMoved on it and the new split
     * position is stored for the next time the frame opens.
     */
    private ComponentListener dividerListener = new ComponentAdapter() {
        public void componentMoved(ComponentEvent e) {
            QuickPrefs.getInstance().setPastTimesFrameDividerLoc(splitPane.getDividerLocation());
        }
    };

    /**
     * initComponents must run before createNodes because it creates the root node, the tree and
     * rootDir that createNodes uses.
     */
    public TimeFileFrame(FrameManager fm) {
        manager = fm;
        initComponents();
        createNodes(top, rootDir);
        setTitle(frameTitle);
        setSize(QuickPrefs.getInstance().getPastTimesFrameSize());
        setLocation(QuickPrefs.getInstance().getPastTimesFrameLocation());
        setIconImage(ImageCan.dayImage);
        // The frame is removed from the notifier again in exitForm; until then every filesystem
        // change calls reloadTree.
        FilesystemChangeNotifier.addFilesystemChangeListener(this);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                QuickPrefs.getInstance().setPastTimesFrameSize(getSize());
            }

            public void componentMoved(ComponentEvent e) {
                QuickPrefs.getInstance().setPastTimesFrameLocation(getLocation());
            }
        });
        // The saved divider position is applied before dividerListener is attached below. The cast
        // assumes the split pane uses a BasicSplitPaneUI and throws ClassCastException under any
        // other UI.
        splitPane.setDividerLocation(QuickPrefs.getInstance().getPastTimesFrameDividerLoc());
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) splitPane.getUI()).getDivider();
        divider.addComponentListener(dividerListener);

        WindowUtils.addCloseListeners(this);
    }

    private void initComponents() {
        nullPanelLabel.setForeground(ImageCan.mediumGreyColor);
        nullPanelLabel.setFont(ImageCan.standardFont);
        nullPanelLabel.setOpaque(false);
        nullPanelLabel.setBorder(new EmptyBorder(10, 2, 0, 0));
        arrowLabel.setForeground(ImageCan.mediumGreyColor);
    	arrowLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 72));
        arrowLabel.setOpaque(false);
        arrowLabel.setBorder(new EmptyBorder(10, 0, 0, 2));
        nullPanel.add(arrowLabel);
        nullPanel.add(nullPanelLabel);

        // The tree root and rootDir both come from the current data directory, so reloadTree
        // always scans the directory the root node names.
        rootDir = new File(TimeWriter.getCurrentDataDir());
        top = new DefaultMutableTreeNode(new FileInfo(TimeWriter.getCurrentDataDir()));
        // transferText is the drag payload of the tree; archiveButton is built with the same
        // literal, and itemDropped compares against it, so dragging tree nodes onto that button
        // archives them.
        jTree1 = new DraggableTree(top, transferText);
        splitPane = new javax.swing.JSplitPane();
        fileScrollPane = new javax.swing.JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        editorScrollPane = new javax.swing.JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        toolBar = new JToolBar();
        TBUtils.makeStandardButtonConform(openButton);
        TBUtils.makeStandardButtonConform(saveButton);
        TBUtils.makeStandardButtonConform(revertButton);
        TBUtils.makeStandardButtonConform(newButton);
        TBUtils.makeStandardButtonConform(searchButton);

        fileMenu.add(openItem);
        fileMenu.add(saveItem);
        fileMenu.add(new JSeparator());
        fileMenu.add(newDayItem);
        mainMenuBar.add(fileMenu);
        editMenu.add(newActivityItem);
        editMenu.add(revertItem);
        editMenu.add(new JSeparator());
        editMenu.add(archiveItem);
        editMenu.add(new JSeparator());
        editMenu.add(searchItem);
        mainMenuBar.add(editMenu);
        setJMenuBar(mainMenuBar);

        // Closing does nothing by itself, so exitForm can keep the window open when a save fails
        // and the day stays locked.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm();
            }

            public void windowActivated(WindowEvent evt2) {
                repaint();
            }
        });

        // Archiving is switched off on every selection change and switched back on only if the new
        // node is an active week directory, so the Archive action never stays enabled from an
        // earlier selection.
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                setWeekCanBeArchived(false);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
                if (node == null)
                    return;

                Object nodeInfo = node.getUserObject();
                // A root with no children is itself a leaf, but then the tree has only one row, so
                // the row count check keeps the root from being taken as a day file.
                if (node.isLeaf() && (jTree1.getRowCount() > 1)) {
                    //we've selected a leaf - a "open" date..
                    if (!fileIsLocked) {
                        try {
                            // While a day is locked, activeFile keeps pointing at the day being
                            // edited, so selecting other nodes cannot change which file a save or
                            // revert refers to. If the user object is not a FileInfo the cast
                            // throws, and activeFile and Open stay as they were.
                            FileInfo fileInfo1 = (FileInfo) nodeInfo;
                            activeFile = fileInfo1;
                            setFileCanBeLoaded(true);
                        } catch (Exception ex) { }
                    }
                } else {
                    //anything else...
                    setFileCanBeLoaded(false);
                    if (!fileIsLocked)
                        activeFile = null;
                    // Only a directory that reports itself as the active week enables archiving.
                    // activeWeek is kept for the error message in archiveSelectedWeek.
                    if (nodeInfo instanceof FileInfo) {
                        FileInfo fileInfo2 = (FileInfo) nodeInfo;
                        if (fileInfo2.isActiveWeekDirectory()) {
                            setWeekCanBeArchived(true);
                            activeWeek = fileInfo2;
                        }
                    }
                }
            }
        });
        TBUtils.makeStandardLabelConform(jTree1);
        jTree1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click on the selected day loads it; if the day is locked,
                // loadSelectedFile returns without doing anything.
                if ((activeFile != null) && (jTree1.getRowCount() > 1) && (e.getClickCount() >= 2)) {
                    //we've double-clicked on something
                    try {
                        loadSelectedFile();
                    } catch (Exception e1) { }
                }
            }

            // The popup is checked on both press and release because platforms differ in which of
            // the two events is the popup trigger.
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

        splitPane.setDividerSize(4);
        splitPane.setPreferredSize(new java.awt.Dimension(500, 550));
        ArchiveWeekAction.getInstance().setEnabled(false);
        archiveButton.setToolTipText("Archive the selected week");
        newDayButton.setToolTipText("Add a new day");
        newDayButton.setText("");
        fileButtonPanel = new JPanel();
        fileButtonPanel.setLayout(new BoxLayout(fileButtonPanel, BoxLayout.X_AXIS));
        fileButtonPanel.add(archiveButton);
        fileButtonPanel.add(newDayButton);
        fileButtonPanel.add(Box.createHorizontalGlue());

        filePanel = new JPanel();
        fileScrollPane.setViewportView(jTree1);
        filePanel.setLayout(new BorderLayout());
        filePanel.add(fileButtonPanel, BorderLayout.SOUTH);
        filePanel.add(fileScrollPane, BorderLayout.CENTER);
        splitPane.setLeftComponent(filePanel);

        // The editor starts out showing the hint panel. Open, Save, Revert and New Activity are
        // disabled until a day is selected, edited or loaded.
        clearEditorPane();
        editorScrollPane.setMinimumSize(new java.awt.Dimension(200, 100));
        splitPane.setRightComponent(editorScrollPane);
        OpenDayAction.getInstance().setEnabled(false);
        SaveAction.getInstance().setEnabled(false);
        RevertAction.getInstance().setEnabled(false);
        NewActivityAction.getInstance().setEnabled(false);

        openButton.setToolTipText("Open the selected day");
        saveButton.setToolTipText("Save the current day");
        revertButton.setToolTipText("revert to the saved version of the current day");
        newButton.setToolTipText("Add a new time to the current day");
        searchButton.setToolTipText("Search through past days");
        toolBar.add(openButton);
        toolBar.add(searchButton);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(saveButton);
        toolBar.add(revertButton);
        toolBar.add(newButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The right-click menu offers the same archive and new-day commands as the buttons, plus a
        // manual reload of the tree; archiving starts disabled like the toolbar action.
        popupMenu = new JPopupMenu();
        newDayMenuItem = new JMenuItem("New day...");
        reloadMenuItem = new JMenuItem("Reload data");
        archiveWeekMenuItem = new JMenuItem("Archive week");
        archiveWeekMenuItem.setEnabled(false);
        popupMenu.add(archiveWeekMenuItem);
        popupMenu.add(new JSeparator());
        popupMenu.add(newDayMenuItem);
        popupMenu.add(reloadMenuItem);
        archiveWeekMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                archiveSelectedWeek();
            }
        });
        newDayMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewDay();
            }
        });
        reloadMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reloadTree();
            }
        });

        // savedPanel replaces the editor after a successful save so the closed day is no longer
        // shown as editable.
        JLabel savedLabel = new JLabel("Data Saved");
        savedLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 28));
        savedLabel.setForeground(ImageCan.lightGreyColor);
        savedLabel.setBorder(new EmptyBorder(40, 40, 40, 40));
        savedPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        savedPanel.add(savedLabel);
    }

    /**
     * Opens a given day without selecting it in the tree. The call is ignored while the current
     * day is locked, so unsaved edits are never replaced.
     */
    public void openFileFromOutside(FileInfo fi) {
        if (!fileIsLocked) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                activeFile = fi;
                setFileCanBeLoaded(true);
                loadSelectedFile();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (Exception e) { }
        }
    }

    /**
     * One calendar is shared and reset on each call to representsDate, so calls must not overlap
     * across threads.
     */
    private GregorianCalendar gregCal = new GregorianCalendar();

    /**
     * Compares only year, month and day of the date parsed from the file path with toDate, so two
     * times on the same calendar day match and the time of day is ignored.
     */
    private boolean representsDate(File file, java.util.Date toDate) {
        java.util.Date date = DayEntity.deconstructFileName(file.getPath());
        gregCal.setTime(date);
        int fileYear = gregCal.get(Calendar.YEAR);
        int fileMonth = gregCal.get(Calendar.MONTH);
        int fileDay = gregCal.get(Calendar.DAY_OF_MONTH);
        gregCal.setTime(toDate);
        int todayYear = gregCal.get(Calendar.YEAR);
        int todayMonth = gregCal.get(Calendar.MONTH);
        int todayDay = gregCal.get(Calendar.DAY_OF_MONTH);
        if ((fileYear == todayYear) && (fileMonth == todayMonth) && (fileDay == todayDay))
            return true;
        else
            return false;
    }

    // today's file is left out of the tree
    String todayFileName = DayEntity.constructFileName(new Date(TBUtils.getCurrentTime())) + ".xml";

    /**
     * Recursive scan. Files lying directly in the directory named by getDataDirName, hidden files
     * and today's file are skipped. A directory is added only if it is non-empty and holds more
     * than just today's file. An exception is reported once and ends the whole scan. Nodes run in
     * name order, which is date order.
     */
    private void createNodes(DefaultMutableTreeNode top, File currDir) {
        try {
            if (currDir == null)
                return;
            File[] files = currDir.listFiles();
            if (files == null)
                return;
            // File's natural order compares path names, so siblings are added to the tree in name
            // order.
            java.util.Arrays.sort(files);

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (!currDir.getName().equals(TimeWriter.getDataDirName()) && !files[i].isHidden() && !todayFileName.equals(files[i].getName())) {
                        top.add(new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), false));
                    }
                } else if (files[i].isDirectory()) {
                    // A directory is skipped if it is empty, or if its only entry is today's file;
                    // with today's file and one other entry it is added, and the recursion then
                    // drops today's file inside it.
                    File[] thisDirFiles = files[i].listFiles();
                    if (thisDirFiles.length > 0) {
                        if ((thisDirFiles.length > 1) || !todayFileName.equals(thisDirFiles[0].getName())) {
                            // Directory nodes allow children, so they show as folders even before
                            // the recursion adds anything; the recursion then applies the same
                            // rules one level down.
                            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), true);
                            top.add(newNode);
                            createNodes(newNode, files[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException("Error loading files into edit file screen.", e);
        }
    }

    /**
     * The day that is selected or open; null when the last selection was not a day and no day is
     * locked.
     */
    public FileInfo getActiveFile() {
        return activeFile;
    }

    public boolean isFileLocked() {
        return fileIsLocked;
    }

    public void doSearch() {
        SearchFrame sf = new SearchFrame(this);
        sf.showSelf();
    }

    /**
     * Shows the hint panel and disables adding activities, since there is no day to add to.
     */
    public void clearEditorPane() {
        refreshMe(nullPanel);
        newButton.setEnabled(false);
        newActivityItem.setEnabled(false);
    }

    public void refreshMe(JPanel p) {
        editorScrollPane.setViewportView(p);
    }

    /**
     * Rebuilds the tree each time the frame is shown, so day files added or moved while it was
     * hidden appear.
     */
    public void showSelf() {
        reloadTree();
        setResizable(true);
        setVisible(true);
    }

    /**
     * The same root node is emptied and refilled, and a new model is set so the tree redraws with
     * the new children. Open stays off until a day is selected again.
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

    private void setFileCanBeLoaded(boolean b) {
        OpenDayAction.getInstance().setEnabled(b);
    }

    /**
     * Save and Revert always change together; fileCanBeSaved mirrors them so exitForm knows
     * whether to ask about unsaved changes.
     */
    private void setFileCanBeSaved(boolean b) {
        SaveAction.getInstance().setEnabled(b);
        RevertAction.getInstance().setEnabled(b);
        fileCanBeSaved = b;
    }

    private void setWeekCanBeArchived(boolean b) {
        ArchiveWeekAction.getInstance().setEnabled(b);
        archiveWeekMenuItem.setEnabled(b);
    }

    /**
     * Only a drop that carries the tree's marker text starts archiving, and that path skips the
     * confirmation dialog.
     */
    public void itemDropped(Object param) {
        String droppedString = param.toString();
        if (droppedString.equals(transferText)) {
            archiveSelectedWeek(false);
        }
    }

    public void archiveSelectedWeek() {
        archiveSelectedWeek(true);
    }

    /**
     * Gathers the FileInfo of the last node of every selected path, so several selected weeks are
     * archived in one pass, and weekCount is the number shown in the prompt. With verify set, only
     * an explicit Yes continues. Each entry's files are moved into a directory under the archive
     * directory with the entry's name, and a failed move is reported before the next entry is
     * tried.
     */
    private void archiveSelectedWeek(boolean verify) {
        TreePath[] tp = jTree1.getSelectionPaths();
        List nodeInfoList = new ArrayList(tp.length); //a list of the weeks to be archived
        int weekCount = 0;
        for (int i = 0; i < tp.length; i++) {
            //Get the leaf or directory
            Object[] nodeInfos = tp[i].getPath();
            Object nodeInfo = nodeInfos[nodeInfos.length - 1];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeInfo;
            Object o = node.getUserObject();
            if (o instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo) o;
                nodeInfoList.add(fileInfo);
                weekCount++;
            }
        }
        if (verify) {
            boolean write = false;
            JOptionPane pane = new JOptionPane(
                    "You are about to archive " + weekCount + " weeks. Continue?",
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION);
            JDialog dialog = pane.createDialog(this, "Confirm Archive Weeks");
            // The dialog from createDialog is modal, so show blocks until the user answers and
            // getValue can be read right after.
            dialog.show();
            dialog.dispose();
            Object selectedValue = pane.getValue();
            // no choice
            if (selectedValue == null) {
                return;
            }
            try {
                // A button choice comes back as an Integer, where 0 is YES_OPTION; No leaves write
                // false and the method returns.
                int i = ((Integer) selectedValue).intValue();
                if (i == 0) write = true;
            } catch (Exception e) {
                ExceptionManager.showException("Unable to archive week " + activeWeek.getName(), e);
            }
            if (!write) return;
        }
        for (Iterator iter = nodeInfoList.iterator(); iter.hasNext();) {
            FileInfo fi = (FileInfo) iter.next();
            File[] moveFiles = fi.listFiles();
            FileMover mover = new FileMover(moveFiles);
            mover.setToDirectory(new File(TimeWriter.getCurrentArchiveDir() + fi.getName()));
            try {
                mover.moveFiles(false);
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }

    public void createNewDay() {
        // This frame is passed as both constructor arguments.
        NewDayCreator ndc = new NewDayCreator(this, this);
        ndc.setVisible(true);
    }

    /**
     * Builds the file path from the data directory, the day's directory name and its file name,
     * and refuses a day that already exists. It writes the new empty day, rebuilds the tree,
     * expands the week whose label matches the day's readable Monday, then searches the rows from
     * that week down. A day path has the form root, week, day, so element 2 is the day node,
     * compared by its text with the readable date.
     */
    public void dateCreated(java.util.Date date) {
        DayEntity de = new DayEntity(date);
        File file = new File(TimeWriter.getCurrentDataDir() + de.getDirectoryName() + de.getFileName());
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
        TreePath newPath = getPathForWeek(de.getReadableMonday());
        if (newPath != null) {
            jTree1.expandPath(newPath);
        }
        String loadedNodeName = de.getReadableDate();
        int weekRow = jTree1.getRowForPath(newPath);
        int len = jTree1.getRowCount();
        boolean foundSelected = false;
        for (int i = weekRow; i < len; i++) {
            TreePath thisPath = jTree1.getPathForRow(i);
            Object[] pathEls = thisPath.getPath();
            int numEls = pathEls.length;
            if (numEls >= 3) {
                String thisElName = pathEls[2].toString();
                if (thisElName.equals(loadedNodeName)) {
                    // Selecting the row fires the selection listener, which sets activeFile to the
                    // new day before loadSelectedFile reads it. A new day for today is written but
                    // createNodes leaves it out, so no row matches and nothing is loaded.
                    jTree1.setSelectionPath(thisPath);
                    foundSelected = true;
                    break;
                }
            }
        }
        if (foundSelected)
            loadSelectedFile();
   }

    /**
     * The instanceof test is also false when editorPane is null, so this does nothing when no day
     * is open.
     */
    public void addNewTime() {
        if (editorPane instanceof PastTimeEditPanel)
            editorPane.addBlankActivity();
    }

    /**
     * The first edit locks the day: Open is disabled, and selection and loading can no longer
     * replace the editor, until the day is saved or reverted.
     */
    public void timeElementChanged() {
        setFileCanBeLoaded(false);
        setFileCanBeSaved(true);
        fileIsLocked = true;
    }

    /**
     * activeFile must be set. The date is parsed from the file name, and if the reader finds no
     * stored day an empty day for that date is used. The new panel listens to the day entity and
     * to ActivityManager, and the frame listens to the panel; saveSelectedFile and exitForm undo
     * these registrations.
     */
    public void loadSelectedFile() {
        if (fileIsLocked)
            return;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String fileString = activeFile.getName();
        java.util.Date date = DayEntity.deconstructFileName(fileString);
        loadedDayEntity = XmlTimeReader.getPastDay(date);
        if (loadedDayEntity == null) {
            loadedDayEntity = new DayEntity(date);
        }
        editorPane = new PastTimeEditPanel(this, loadedDayEntity);
        editorPane.addTimeElementListener(this);
        loadedDayEntity.addDayEntityListener(editorPane);
        ActivityManager.addActivityListener(editorPane);
        NewActivityAction.getInstance().setEnabled(true);
        // The title shows which day is open; it is not reset when the day is saved.
        setTitle(frameTitle + " : " + activeFile.toString());

        refreshMe(editorPane);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * The editor stays open and locked when okToSave rejects the times or the write fails.
     */
    public void saveSelectedFile() {
        if (editorPane.okToSave()) {
            try {
                File file = new File(activeFile.getPath());
                TimeWriter writer = new TimeWriter();
                // Only loadedDayEntity is written; the writer works out the target from the
                // entity.
                writer.writeToFile(loadedDayEntity);
            } catch (Exception e) {
                ExceptionManager.showException("There was an error saving the file.", e);
                return;
            }
            // After a successful write the day is unlocked, Save and Revert are turned off, and
            // the editor is detached from the day entity, ActivityManager and this frame before
            // the reference is dropped. Dropping it makes addNewTime do nothing and lets exitForm
            // skip the detach step.
            fileIsLocked = false;
            setFileCanBeSaved(false);
            NewActivityAction.getInstance().setEnabled(false);
            loadedDayEntity.removeDayEntityListener(editorPane);
            ActivityManager.removeActivityListener(editorPane);
            editorPane.removeTimeElementListener(this);
            editorPane = null;
            refreshMe(savedPanel);
        } else {
            ExceptionManager.showException("Times are out of order");
        }
    }

    /**
     * Revert asks first. It must clear the lock before calling loadSelectedFile, which returns at
     * once while the day is locked; the day is then read again from disk, dropping the edited
     * copy.
     */
    public void revertSelectedFile() {
        int confirmRevert = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to revert to the saved version of " + activeFile + TimeWriter.lineSep + "and discard all of your changes?",
                "Are you sure...?",
                JOptionPane.YES_NO_OPTION);
        if (confirmRevert != JOptionPane.YES_OPTION) {
            return;
        }
        fileIsLocked = false;
        setFileCanBeSaved(false);
        // Open is enabled only when the tree shows more than the root.
        setFileCanBeLoaded(jTree1.getRowCount() > 1);
        loadSelectedFile();
    }

    /**
     * Scans the visible rows for a path whose second element, the child of the root, has text
     * equal to week, and returns the first match. DefaultMutableTreeNode.toString gives the user
     * object's text. Returns null for a null week or when no visible row matches.
     */
    private TreePath getPathForWeek(String week) {
        if (week == null)
            return null;
        int len = jTree1.getRowCount();
        for (int i = 0; i < len; i++) {
            TreePath thisPath = jTree1.getPathForRow(i);
            Object[] pathEls = thisPath.getPath();
            int numEls = pathEls.length;
            if (numEls >= 2) {
                String thisElName = pathEls[1].toString();
                if (thisElName.equals(week))
                    return thisPath;
            }
        }
        return null;
    }

    /**
     * The save prompt appears only with unsaved changes. 0 is YES_OPTION, and a save that leaves
     * the day locked keeps the window open. The filesystem listener
     * is removed before dispose so the notifier cannot rebuild a closed frame. manager.nullMe
     * comes last.
     */
    private void exitForm() {
        if (fileCanBeSaved) {
            int confirmRevert = JOptionPane.showConfirmDialog(this,
                    "Would you like your changes to " + activeFile + " to be saved before closing the window" + TimeWriter.lineSep + "(answering\"NO\" discards all changes)?",
                    "Save changes?",
                    JOptionPane.YES_NO_OPTION);
            if (confirmRevert == 0) {
                saveSelectedFile();
                if (fileIsLocked)
                    return;
            } else {
                // Answering No discards the edits, because the edited day was never written; the
                // editor is only detached from ActivityManager, since the frame is disposed next.
                if (editorPane != null) {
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
     * Base title; loadSelectedFile appends the open day to it.
     */
    private String frameTitle = "Day Editor";
    /**
     * Drag marker shared by the tree and the archive drop button.
     */
    private final String transferText = "treeActive";
    private final String archiveText = "treeActive";
    private DayEntity loadedDayEntity;
    private javax.swing.JPanel filePanel;
    private javax.swing.JPanel fileButtonPanel;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JScrollPane fileScrollPane;
    private javax.swing.JScrollPane editorScrollPane;
    private PastTimeEditPanel editorPane;
    /**
     * A large left arrow in the hint panel, pointing at the tree on the left side of the split.
     */
    private JLabel arrowLabel = new JLabel(String.valueOf('\u2190'));
    /**
     * The hint says control-click on a Mac and right-click elsewhere for opening the popup menu.
     */
    private JLabel nullPanelLabel
            = new JLabel(
            "<html><font face='geneva,arial' color='#818181' size='-1'>"
                    + "Expand the directory that corresponds to the week<br>"
                    + "that contains the data that you want to edit. Highlight<br>"
                    + "the day you want to edit and click <i>Open</i>, or just<br>"
                    + "double-click the day, to load it in this frame for editing.<br>"
                    + "To add a new day, click the new day button at the<br>bottom, or "
                    + (StaticProperties.isMac ? "control-click" : "right-click")
                    + " and select <i>New Day...</i>"
    );
    /**
     * nullPanel holds the hint shown when no day is open; savedPanel holds the notice shown after
     * a save.
     */
    private final JPanel nullPanel = new JPanel();
    private final JPanel savedPanel = new JPanel();
    private java.io.File rootDir;
    /**
     * The root node is created once and refilled by each reloadTree rather than replaced.
     */
    private volatile DefaultMutableTreeNode top;
    private DraggableTree jTree1;
    /**
     * Drop target whose accepted text matches transferText; a matching drop calls itemDropped on
     * this frame.
     */
    private DroppableImageToButton archiveButton
            = new DroppableImageToButton(ArchiveWeekAction.getInstance(), "treeActive", this, "treeActive");
    private BorderlessButton newDayButton = new BorderlessButton(NewDayAction.getInstance());

    private javax.swing.JMenuBar mainMenuBar = new javax.swing.JMenuBar();
    private javax.swing.JMenu fileMenu = new javax.swing.JMenu("File");
    private JMenuItem openItem = new JMenuItem(OpenDayAction.getInstance());
    private JMenuItem saveItem = new JMenuItem(SaveAction.getInstance());
    private JMenuItem newDayItem = new JMenuItem(NewDayAction.getInstance());
    private javax.swing.JMenu editMenu = new javax.swing.JMenu("Edit");
    private JMenuItem revertItem = new JMenuItem(RevertAction.getInstance());
    private JMenuItem newActivityItem = new JMenuItem(NewActivityAction.getInstance());
    private JMenuItem archiveItem = new JMenuItem(ArchiveWeekAction.getInstance());
    private JMenuItem searchItem = new JMenuItem(SearchAction.getInstance());

    private JToolBar toolBar;
    private JButton openButton = new JButton(OpenDayAction.getInstance());
    private JButton saveButton = new JButton(SaveAction.getInstance());
    private JButton revertButton = new JButton(RevertAction.getInstance());
    private JButton newButton = new JButton(NewActivityAction.getInstance());
    private JButton searchButton = new JButton(SearchAction.getInstance());

    private JPopupMenu popupMenu;
    private JMenuItem reloadMenuItem;
    private JMenuItem newDayMenuItem;
    private JMenuItem archiveWeekMenuItem;
    /**
     * fileIsLocked is set by the first edit and cleared by a successful save or a revert.
     * fileCanBeSaved follows the enabled state of Save and Revert.
     */
    private boolean fileIsLocked = false, fileCanBeSaved = false;
    /**
     * activeFile is the day selected or open; activeWeek is the last active week directory that
     * was selected.
     */
    private FileInfo activeFile, activeWeek;
    /**
     * Told through nullMe as the last step of exitForm, after the frame is disposed.
     */
    private FrameManager manager;

    /**
     * Takes the same path as the window close button, so the unsaved-changes prompt and the
     * stay-open-on-failed-save rule apply here too.
     */
    public void cancel() {
        exitForm();
    }

}
