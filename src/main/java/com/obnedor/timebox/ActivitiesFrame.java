/*
 * Shows a dialog for editing the project (activity type) and task lists that are held in a
 * PrefsContainer. setValues copies clones of the container's descriptors into projectList and
 * taskList. setTypes and setTasks then build one row per descriptor through createButton. Adding
 * or removing a descriptor changes the list and its panel, then re-runs checkForReadiness, which
 * enables OK only when there are at least two projects. OK writes the lists back to the container
 * and asks the PrefsManager to save. Cancel disposes the dialog without writing anything, so edits
 * made to the clones are dropped.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.guicomponents.MiniEditable;
import com.obnedor.timebox.guicomponents.MiniEditor;
import com.obnedor.timebox.guicomponents.MiniEditorManager;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 A dialog that lets the user edit activity types and tasks
 */
public class ActivitiesFrame extends javax.swing.JDialog implements DescriptorManager {

// GUI VARIABLES -------------------------------------------------------------------------

    private JPanel projectPanel                 = new JPanel();
    private JPanel newProjectPanel              = new JPanel();
    private JScrollPane projectScroller         = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    private JButton newProjectButton            = new JButton("new project...");

    private JPanel taskPanel                    = new JPanel();
    private JPanel newTaskPanel                 = new JPanel();
    private JScrollPane taskScroller            = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JButton newTaskButton               = new JButton("new task...");

    private JPanel buttonsPanel                 = new JPanel();
    private JButton cancelButton                = new JButton();
    private JButton okButton                    = new JButton();

    private GridBagLayout gridbag               = new GridBagLayout();
    private GridBagConstraints c                = new GridBagConstraints();


    /**
     * Not read anywhere in this class.
     */
    private String newString            = "( New... )";
    private PrefsManager manager;
    private PrefsContainer prefsContainer;
    
    
    private String helpString;
    private Frame parent;

    /**
     * Working copies of the container's descriptors; all edits in the dialog act on these until OK
     * copies them back.
     */
    private java.util.List projectList      = new java.util.ArrayList();
    private java.util.List taskList         = new java.util.ArrayList();

    /**
     * Rows alternate between these two backgrounds, indexed by a running row counter taken modulo
     * 2.
     */
    private Color[] rowColors = { Color.white, ImageCan.rowDelineateColor };

    // For keeping track of row color
    private int projectRowColorCount = 0;
    private int taskRowColorCount = 0;

    /**
     * The single open mini editor, or null; its manager's nullMe clears it so the next edit click
     * can open a fresh one.
     */
    private MiniEditor lilWin;

    public ActivitiesFrame(Frame parent, boolean modal,
                           PrefsManager pm,
                           PrefsContainer pc) {
		super(parent, modal);
        manager = pm;
        prefsContainer = pc;
        this.parent = parent;

        // setValues must run before initComponents, because setTypes and setTasks inside
        // initComponents render whatever the lists hold at that moment.
        setValues();
        initComponents();

        setModal(modal);
        setSize(500, 300);
        checkForReadiness();
        setResizable(true);
        setLocation(100, 50);

    }

    public void setManager(PrefsManager pm) {
        this.manager = pm;
    }
    public void setPrefsContainer(PrefsContainer pc) {
        prefsContainer = pc;
    }

    public void setValues() {
        
        // With no container the lists keep their current contents and readiness is not rechecked.
        if (prefsContainer == null) {
            return;
        }

        // This only ever enables Cancel; nothing in this method disables it.
        if (prefsContainer.isExisting()) {
            setIsOkayToCancel(true);
        }

        ActivityType[] ats = prefsContainer.getActivityTypes();
        int len = ats.length;

        projectList.clear();
        for (int i = 0; i < len; i++) {
            // Clones are stored so that checkbox and editor changes do not touch the container's
            // own objects before OK.
            projectList.add((ActivityType)ats[i].clone());
        }

        Task[] ts = prefsContainer.getTasks();
        len = ts.length;

        taskList.clear();
        for (int i = 0; i < len; i++) {
            taskList.add((Task)ts[i].clone());
        }

        checkForReadiness();
    }

    public void addDescriptor(ActivityDescriptor d) {
        // Type code 0 is a project and 1 is a task; any other code is silently ignored.
        switch (d.getType()) {
            case 0: // project
                this.addActivityType((ActivityType)d);
                break;
            case 1: // task
                this.addTask((Task)d);
                break;
        }
    }

    public void addActivityType(ActivityType at) {
        // Add it to the list
        projectList.add(at);
        // Add a row for it to the panel
        createButton(projectPanel, at);
        // Hiding and re-showing the dialog runs the overridden setVisible again, which refreshes
        // the scroll step, and shows the dialog with the new row.
        setVisible(false);
        setVisible(true);
        checkForReadiness();
    }
    public void addTask(Task t) {
        // Add it to the list
        taskList.add(t);
        // Add a row for it to the panel
        createButton(taskPanel, t);
        setVisible(false);
        setVisible(true);
        checkForReadiness();
    }

    private void removeActivityDescriptor(ActivityDescriptor ad) {
        if (ad.getType() == 0) {
            removeActivityType((ActivityType)ad);
        }
        else if (ad.getType() == 1) {
            removeTask((Task)ad);
        }
    }

    private void removeActivityType(ActivityType at) {
        // List.remove uses equals, so the first element equal to the descriptor is the one
        // removed.
        projectList.remove(at);
        // Reset the panel
        projectPanel.removeAll();
        setTypes();

        setVisible(false);
        setVisible(true);
        checkForReadiness();
    }
    private void removeTask(Task t) {
        taskList.remove(t);
        // Reset the panel
        taskPanel.removeAll();
        setTasks();

        setVisible(false);
        setVisible(true);
        checkForReadiness();
    }

    public void checkForReadiness() {
        // OK is enabled only with two or more projects: for example, 1 project disables it and 2
        // enable it. The number of tasks is not checked.
        if (projectList.size() < 2) {        // Must have at least one real type
            setIsOkayToExit(false);
        }
        else {
            setIsOkayToExit(true);
        }
    }

    public void setIsOkayToExit(boolean b) {
        okButton.setEnabled(b);
        // The default button is set again on every call, so Enter still targets OK after the
        // enabled state changes.
        this.getRootPane().setDefaultButton(okButton);
    }
    public void setIsOkayToCancel(boolean b) {
        this.cancelButton.setEnabled(b);
    }

    private void initComponents() {

        this.setTitle("Projects and Tasks");

        // The window's close control does nothing, so the dialog can only be closed through OK or
        // Cancel.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new GridLayout(1, 2));

        // top
            JPanel activityTypeSuperPanel = new JPanel();
            activityTypeSuperPanel.setLayout(new BorderLayout());

            // The numeric arguments are TitledBorder's title justification and title position.
            activityTypeSuperPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                    "Projects", 1, 2, ImageCan.miniFont));

            setTypes();
            projectScroller.setViewportView(projectPanel);
            projectScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            projectScroller.setPreferredSize(new Dimension(250, 150));
            activityTypeSuperPanel.add(projectScroller, BorderLayout.CENTER);

            newProjectButton.setFont(ImageCan.miniFont);
            // Alt+P opens the new-project creator, and Alt+T does the same for tasks below.
            newProjectButton.setMnemonic(KeyEvent.VK_P);
            newProjectButton.addActionListener(new java.awt.event.ActionListener() {                    
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    makeNewActivityType();
                }
            });   

            newProjectPanel.add(newProjectButton);
            activityTypeSuperPanel.add(newProjectPanel, BorderLayout.SOUTH);

        mainContentPanel.add(activityTypeSuperPanel);

        JPanel taskSuperPanel = new JPanel();
            taskSuperPanel.setLayout(new BorderLayout());

            taskSuperPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                    "Tasks", 1, 2, ImageCan.miniFont));

            setTasks();
            taskScroller.setViewportView(taskPanel);
            taskScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            taskScroller.setPreferredSize(new Dimension(250, 150));
            taskSuperPanel.add(taskScroller, BorderLayout.CENTER);

            newTaskButton.setFont(ImageCan.miniFont);
            newTaskButton.setMnemonic(KeyEvent.VK_T);
            newTaskButton.addActionListener(new java.awt.event.ActionListener() {                    
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    makeNewTask();
                }
            });   

            newTaskPanel.add(newTaskButton);
            taskSuperPanel.add(newTaskPanel, BorderLayout.SOUTH);

        mainContentPanel.add(taskSuperPanel);

        // button panel
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        TBUtils.makeStandardButtonConform(this.cancelButton);
        TBUtils.makeStandardButtonConform(this.okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {                    
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });   

        buttonsPanel.add(cancelButton);

        okButton.setText("   OK   ");
        okButton.addActionListener(new java.awt.event.ActionListener() {                    
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed();
            }
        });

        buttonsPanel.add(okButton);

        this.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        this.getContentPane().add(mainContentPanel, BorderLayout.CENTER);

        this.getRootPane().setDefaultButton(okButton);
    }
    /**
     * Sets the layout and appends one row per project in list order; callers must empty
     * projectPanel first, or the rows are duplicated.
     */
    public void setTypes() {
        projectPanel.setLayout(new RowLayout(0, true));

        int len = projectList.size();

        for (int i = 0; i < len; i++) {
            ActivityType actType = (ActivityType)(projectList.get(i));
            createButton(projectPanel, actType);
        }
    }

    /**
     * Same as setTypes, but for taskList and taskPanel.
     */
    public void setTasks() {
        taskPanel.setLayout(new RowLayout(0, true));

        int len = taskList.size();

        for (int i = 0; i < len; i++) {
            Task t = (Task)(taskList.get(i));
            createButton(taskPanel, t);
        }
    }


    /**
     * The most recently built row; setVisible uses its height as the scroll step.
     */
    private JPanel panelForHeight;
    // Adds a row with an active checkbox and "delete" / "edit" labels for the descriptor
    private void createButton(JPanel jp, final ActivityDescriptor ad) {

        JPanel buttonRowPanel = new JPanel();
        // Every row shares the single gridbag and constraints object c, so each component's
        // weightx, anchor and insets are set just before setConstraints registers them for that
        // component.
        buttonRowPanel.setLayout(gridbag);
        buttonRowPanel.setBackground(this.getRowColor(ad));

        // Make a checkbox
        final JCheckBox thisBox = new JCheckBox(ad.getKey(),
                        ad.isActive());

        // Locked descriptors show their checkbox greyed out, and the listener below also refuses
        // to change them.
        if (ad.isLocked()) thisBox.setEnabled(false);
        thisBox.setFont(ImageCan.standardFont);
        thisBox.setOpaque(false);
        thisBox.setForeground(ImageCan.darkGreyColor);

        thisBox.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!ad.isLocked()) {
                    // The clone's active flag follows the checkbox; it only reaches the container
                    // when OK is pressed.
                    ad.setActive(thisBox.isSelected());
                }
            }
        });

        // The checkbox sits on the left with weight 0.7, and the label panel follows on the right
        // with weight 0.5, so the spare width is split about 7 to 5.
        c.weightx = .7;
        c.insets = new Insets(0, 2, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(thisBox, c);
        buttonRowPanel.add(thisBox);


        // Make the "delete" button
        EmptyBorder emptyBorder2 = new EmptyBorder(2, 2, 2, 2);
        final EtchedBorder etchedBorder2 = new EtchedBorder(EtchedBorder.LOWERED);

        final JLabel deleteLabel = new JLabel(" delete ");
        deleteLabel.setBorder(emptyBorder2);
        deleteLabel.setFont(ImageCan.miniFont);

        // Locked descriptors get a grey delete label with no listener, so they cannot be deleted
        // from this dialog.
        if (ad.isLocked()) {
            deleteLabel.setForeground(ImageCan.lightGreyColor);
        }
        else {
            deleteLabel.setForeground(Color.red);
            deleteLabel.addMouseListener(new DeleteLabelListener
                                                (this, ad, deleteLabel,
                                                 etchedBorder2, emptyBorder2));
        }

        // Make the "edit" button
        EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
        final EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);

        final JLabel editLabel = new JLabel("  edit...  ");
        editLabel.setBorder(emptyBorder);
        editLabel.setFont(ImageCan.miniFont);
        editLabel.setForeground(Color.red);

        // Unlike delete, the edit label gets a listener even for locked descriptors.
        editLabel.addMouseListener(new EditLabelListener(this, ad,
                                                        editLabel,
                                                        etchedBorder,
                                                        emptyBorder));

        JPanel smallButtonPanel = new JPanel();
        smallButtonPanel.setOpaque(false);
        smallButtonPanel.setLayout(new BoxLayout(smallButtonPanel, BoxLayout.X_AXIS));
        smallButtonPanel.add(deleteLabel);
        smallButtonPanel.add(editLabel);

        c.weightx = .5;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 2);
        gridbag.setConstraints(smallButtonPanel, c);
        buttonRowPanel.add(smallButtonPanel);

        jp.add(buttonRowPanel);

        panelForHeight = buttonRowPanel;

    }

    private void makeNewActivityType() {
        // Passes this frame, the master frame and type code 0 so that the creator makes a project.
        new NewDescriptorCreator(this,
                TimeTracker.getInstance().getMasterFrame(),
                        0);
    }
    private void makeNewTask() {
        // Type code 1 makes the creator produce a task.
        new NewDescriptorCreator(this,
                TimeTracker.getInstance().getMasterFrame(),
                        1);
        }

    final void editActivityDescriptor(final ActivityDescriptor ad,
                                      MouseEvent e) {

        Component theSource = (Component)e.getSource();

        // Only one mini editor exists at a time; a further click while it is open just brings it
        // to the front.
        if (lilWin == null) {
            java.awt.Point point = theSource.getLocationOnScreen();
            // The editor opens 10 pixels up and left of the click in screen coordinates: with the
            // label at (200, 300) and a click at (15, 5), it opens at (205, 295).
            int xLoc = e.getX() + point.x - 10;
            int yLoc = e.getY() + point.y - 10;

            MiniEditorManager mgr = new MiniEditorManager() {
                public boolean isDuplicateField(String s) {
                    // Duplicate checks go by the edited descriptor's type and compare nicknames,
                    // not keys.
                    if (ad.getType() == 0) {
                        return isDuplicateActivityType(s);
                    }
                    else {
                        return isDuplicateTask(s);
                    }
                }

                public void notifyMiniEditableChanged(MiniEditable me) {
                    newItemAdded();
                }
                public void notifyMiniEditableCancelled(MiniEditable me) {
                }

                public void nullMe() {
                    lilWin = null;
                }
            };

            lilWin = new MiniEditor(xLoc, yLoc,
                ad,
                "Nickname",
                "Description",
                "Edit " + ad.getKey(),
                ImageCan.miniFont,
                ImageCan.darkGreyColor,
                mgr
            );
            lilWin.setVisible(true);
        }
        lilWin.toFront();
    }

    final void deleteActivityDescriptor(final ActivityDescriptor ad) {
        // Bring up a confirm
        int type = ad.getType();
        StringBuffer sb = new StringBuffer("Permanently remove ");
        sb.append(ad.getKey());

        sb.append(" as a ");

        // The type code is used as an index into descriptorLabels, so it must be a valid index for
        // that array.
        sb.append(ActivityDescriptor.descriptorLabels[type].toLowerCase());

        if (type == 0) {
            sb.append("?\nIf this project is encountered when reading in older data,\n");
            sb.append("it will be read in as '");
            sb.append("Off-clock");
            sb.append("'.");
        }
        else {
            sb.append("?\nIf this task is encountered when reading in older data,\n");
            sb.append("it will be read in as '");
            sb.append("Not specified");
            sb.append("'.");
        }

        JOptionPane pane = new JOptionPane(sb.toString(),
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.YES_NO_OPTION);

        // The confirm dialog is modal, so getValue is read only after the user has answered or
        // closed it.
        JDialog dialog = pane.createDialog(this, "Confirm Delete");
        dialog.show();
        Object selectedValue = pane.getValue();

        // A null value means the dialog was closed without a choice, which leaves the descriptor
        // in place.
        if (selectedValue == null)
            return;

        try {
            // The cast and the removal both run inside the try, so any failure is reported through
            // ExceptionManager instead of propagating.
            int i = ((Integer) selectedValue).intValue();
            if (i == JOptionPane.YES_OPTION)
                this.removeActivityDescriptor(ad);
        } catch (Exception e_e) {
           ExceptionManager.showException("Unable to delete " + ad.getKey(), e_e);
        }
    }

    public void okButtonActionPerformed() {

        // Definitely not visible
        setVisible(false);

        // The container is updated before notify and save so that both see the edited lists.
        prefsContainer.setActivityTypes(makeActivityTypeArray(projectList));
        prefsContainer.setTasks(makeTaskArray(taskList));
        
        // Save them to disk
        manager.notifyPrefsHaveChanged();
        manager.savePrefs();

        // The frame is handed back to the manager and then disposed, after the save.
        manager.cancelFrame(this);
        this.dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        killSelf();
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
        // Before any row has been built there is no height to use, so the scroll step is left
        // unchanged.
        if (panelForHeight != null) {

            JScrollBar scrollBar = projectScroller.getVerticalScrollBar();
            // One scroll step then moves the project list by about one row height.
            scrollBar.setUnitIncrement(panelForHeight.getHeight());
        }
    }

    public Color getRowColor(ActivityDescriptor ad) {
        if (ad.getType() == 0) {
            // Post-increment walks through the colours: the first project row is white, the second
            // is rowDelineateColor, the third is white again. Any type other than 0 uses the task
            // counter.
            return rowColors[projectRowColorCount++ % 2];
        }

        return rowColors[taskRowColorCount++ % 2];
    }

    private void killSelf() {
        this.setVisible(false);
        if (lilWin != null) {
            // The open mini editor is closed too, so it does not outlive the dialog.
            lilWin.closeMe();
            lilWin = null;
        }

        this.dispose();

        manager.cancelFrame(this);
    }

    public void newItemAdded() {
        // Do nuthin' at present
    }

    public boolean isDuplicateDescriptor(String name, int descType) {
        // Code 0 checks projects; any other code checks tasks.
        if (descType == 0) {
            return isDuplicateActivityType(name);
        }
        return isDuplicateTask(name);
    }

    public boolean isDuplicateActivityType(String s) {
        return isDuplicateActivityTypeNickname(s);
    }
    /**
     * Exact, case-sensitive comparison against each key; an empty list gives false.
     */
    public boolean isDuplicateActivityTypeName(String name) {
        boolean retVal = false;
        for (int i = 0; i < projectList.size(); i++) {
            if ((((ActivityType)(projectList.get(i))).getKey()).equals(name)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    public boolean isDuplicateActivityTypeNickname(String name) {
        boolean retVal = false;
        for (int i = 0; i < projectList.size(); i++) {
            if ((((ActivityType)(projectList.get(i))).getNickName()).equals(name)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public boolean isDuplicateTask(String s) {
        return isDuplicateTaskNickname(s);
    }
    public boolean isDuplicateTaskName(String name) {
        boolean retVal = false;
        for (int i = 0; i < taskList.size(); i++) {
            if ((((Task)(taskList.get(i))).getKey()).equals(name)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    public boolean isDuplicateTaskNickname(String name) {
        boolean retVal = false;
        for (int i = 0; i < taskList.size(); i++) {
            if ((((Task)(taskList.get(i))).getNickName()).equals(name)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Copies the list in order into a new array of exact size; the elements themselves are not
     * copied.
     */
    private ActivityType[] makeActivityTypeArray(java.util.List atList) {
        ActivityType[] returnAtArray = new ActivityType[atList.size()];

        java.util.Iterator i = atList.iterator();
        int count = 0;
        while (i.hasNext()) {
            ActivityType thisType = (ActivityType)i.next();
            returnAtArray[count++] = thisType;
        }

        return returnAtArray;

    }
    private Task[] makeTaskArray(java.util.List tList) {
        Task[] returnTArray = new Task[tList.size()];

        java.util.Iterator i = tList.iterator();
        int count = 0;
        while (i.hasNext()) {
            Task thisTask = (Task)i.next();
            returnTArray[count++] = thisTask;
        }

        return returnTArray;

    }

}
