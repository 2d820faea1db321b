/*
 * Dialog for switching the current activity, with a project column and a task column of radio
 * buttons rebuilt from ActivityManager whenever it reports that the active project or task list
 * changed. Clicking a project records its name in currType and enables OK, and clicking a task
 * records currTask. OK hides the dialog and passes both names to the TimeTracker given through
 * setManager, so setManager must be called before OK is pressed. The New Project and New Task
 * buttons open NewDescriptorCreator with this dialog as its DescriptorManager. readyToShow resets
 * the selection before each display.
 */
package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.DuplicateIdException;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeOutOfOrderException;
import com.obnedor.timebox.TimeTracker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class DescriptorPickerDialog extends JDialog implements ActivityListener, DescriptorManager {

    private boolean typesSet = false;
    /**
     * Cap on the dialog height in pixels; longer lists scroll instead of growing the dialog.
     */
    private final int maxHeight = 250;
    /**
     * Base height in pixels, to which 16 pixels per row are added.
     */
    private final int origHeight = 110;

    private int height = 100;
    private int width = 380;
    /**
     * levels only ever grows, being raised when a rebuild has more buttons and never lowered, so
     * the dialog does not shrink when a list gets shorter.
     */
    private int levels = 1;	//Max(maxTypes, maxTasks)

    public DescriptorPickerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        ActivityManager.addActivityListener(this);
        initComponents();
        this.setTitle("Switch Activity");
        this.setLocation(80,80);
        // initComponents must run first, because setTypes and setTasks remove the old panels from
        // the super panels and reset the scroller views that it creates.
        setTypes();
        setTasks();
    }

    /* ActivityListener implementation */
    public void activityTypeListChanged(Project[] activeTypes) {
        setTypes();
    }

    public void anActivityChanged(Activity activity) {
    }

    public void taskListChanged(Task[] tasks) {
        setTasks();
    }

    /* DescriptorManager implementation */
    public boolean isDuplicateDescriptor(String shortCode, int type) {
        // 0 = project, otherwise task
        if( type == ActivityDescriptor.PROJECT) {
            // Projects are checked against the type keys and tasks against the task keys, so the
            // same short code may exist once in each.
            return ActivityManager.isDuplicateTypeKey(shortCode);
        } else {
            return ActivityManager.isDuplicateTaskKey(shortCode);
        }
    }

    /**
     * The descriptor must be a Project when its type is 0 and a Task otherwise, or the cast
     * fails. Prefs are saved after every addition that is not a duplicate.
     */
    public void addDescriptor(ActivityDescriptor ad) {
        int type = ad.getType();
        try {
            if(type == ActivityDescriptor.PROJECT) {
                ActivityManager.addActivityType((Project)ad);
            } else {
                ActivityManager.addTask((Task)ad);
            }
            TimeTracker.getInstance().getPrefsManager().savePrefs();
        } catch (DuplicateIdException die) {
            JOptionPane.showMessageDialog(this, "Could not add new " + (type == ActivityDescriptor.PROJECT ? "project" : "task") + "; the name already exists.",
                    "Could not add", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initComponents() {
        JPanel mainPanel = new JPanel();
        // One row of two equal columns, with projects on the left and tasks on the right.
        mainPanel.setLayout(new GridLayout(1,2));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        projectPanel = new JPanel();
        projectSuperPanel = new JPanel();
        newProjectButton = new JButton("New Project...");
        newProjectButton.setFont(ImageCan.standardFont);
        newProjectButton.setForeground(ImageCan.darkGreyColor);
        taskPanel = new JPanel();
        taskSuperPanel = new JPanel();
        newTaskButton = new JButton("New Task...");
        newTaskButton.setFont(ImageCan.standardFont);
        newTaskButton.setForeground(ImageCan.darkGreyColor);
        cancelPanel = new JPanel();
        cancelButton = new JButton("Cancel");
        okPanel = new JPanel();
        okButton = new JButton("  OK  ");

        // The default close action is turned off so that closing goes through closeDialog, which
        // hides the dialog rather than disposing it and leaves it reusable.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // projectPanel is replaced on every setTypes call, so that method points the scroller at
        // the new panel with setViewportView.
        projectScroller = new JScrollPane(projectPanel);
        projectScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
       	// A starting scroll step; setVisible replaces it with the height of a radio button.
       	projectScroller.getVerticalScrollBar().setUnitIncrement(12);

        newProjectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newProject();
            }
        });

        projectSuperPanel.setLayout(new java.awt.BorderLayout());

        projectSuperPanel.setBorder(new javax.swing.border.TitledBorder(
            new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), "Project:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION, ImageCan.miniFont));
        projectSuperPanel.add(projectScroller, java.awt.BorderLayout.CENTER);
        projectSuperPanel.add(newProjectButton, java.awt.BorderLayout.SOUTH);
        mainPanel.add(projectSuperPanel);

        // setTasks later sets this scroller's view to the task panel.
        taskScroller = new JScrollPane(projectPanel);
        taskScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
       	taskScroller.getVerticalScrollBar().setUnitIncrement(12);

        newTaskButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newTask();
            }
        });

        taskSuperPanel.setLayout(new java.awt.BorderLayout());

        taskSuperPanel.setBorder(new javax.swing.border.TitledBorder(
                new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), "Task:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, ImageCan.miniFont));
        taskSuperPanel.add(taskScroller, java.awt.BorderLayout.CENTER);
        taskSuperPanel.add(newTaskButton, java.awt.BorderLayout.SOUTH);
        mainPanel.add(taskSuperPanel);

        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardButtonConform(okButton);

        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        // OK stays disabled until a project button is clicked, and clearStuff disables it again
        // before each showing.
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);


        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        getRootPane().setDefaultButton(okButton);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // The dialog is hidden first, so a TimeOutOfOrderException is reported through
        // ExceptionManager while the dialog stays closed.
        killWindow();
        try {
            getManager().notifyOfNewActivity(currType, currTask);
        } catch (TimeOutOfOrderException e) {
            ExceptionManager.showException(e.getMessage());
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        killWindow();
    }

    public void newProject() {
        // The creator is not kept here; 0 requests a project, following the type convention tested
        // in isDuplicateDescriptor.
        NewDescriptorCreator ndc = new NewDescriptorCreator(
            this, this, 0);
    }

    public void newTask() {
        // 1 requests a task.
        NewDescriptorCreator ndc = new NewDescriptorCreator(
            this, this, 1);
    }

    public void setTypes() {
        // The old panel and group are dropped so that buttons for removed projects do not linger,
        // and a fresh ButtonGroup keeps the new buttons mutually exclusive.
        projectSuperPanel.remove(projectPanel);
        projectPanel = null;
        projectPanel = new JPanel();
        projectGroup = null;
        projectGroup = new ButtonGroup();
        // Zero rows and one column stack any number of buttons vertically.
        projectPanel.setLayout( new GridLayout(0, 1) );

        int currItem = 0;
        // The count and the array come from separate calls, and the loop relies on the count being
        // no larger than the array length.
        int len = ActivityManager.getNumActiveTypes();
        Project[] types = ActivityManager.getActiveTypes();
        Project thisType;
        for(;currItem < len; currItem++) {
            final JRadioButton thisButton;
            thisType = types[currItem];
            thisButton = new JRadioButton( thisType.toString() );
            thisButton.setToolTipText(thisType.getDescription());
            thisButton.setFont( ImageCan.standardFont );
            projectGroup.add( thisButton );
            projectPanel.add( thisButton );
            thisButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The button text is the project name, so setType reads the name back from the
                    // clicked source.
                    setType((JRadioButton)e.getSource());
                    enableOkButton(true);
                }
            });
            // Ends as the last button added; setVisible uses its height as the scroll step.
            radioForProjectHeight = thisButton;
        }
        if (levels < currItem) {
            levels = currItem;
        }
        // invisible member of the group, selected to clear the project choice
        hiddenProjectRadioButton.setVisible(false);
        // It is added again on each rebuild because projectGroup has just been replaced.
        projectGroup.add(hiddenProjectRadioButton);

        // With 5 levels this gives 110 + 16*6 = 206 pixels; 8 levels give 110 + 144 = 254, which
        // is capped to 250.
        height = origHeight + 16*(levels+1);
        if(height > maxHeight){
            height = maxHeight;
        }
        // width never changes, so only the height follows the list sizes.
        setSize(width, height);

        projectScroller.setViewportView( projectPanel );
        repaint();
    }

    public void setTasks() {
        taskSuperPanel.remove(taskPanel);
        taskPanel = null;
        taskPanel = new JPanel();
        taskGroup = null;
        taskGroup = new ButtonGroup();
        taskPanel.setLayout( new GridLayout(0, 1) );

        int currItem = 0;
        JRadioButton thisButton;
        Task thisTask;
        Task[] tasks = ActivityManager.getActiveTasks();
        int len = tasks.length;

        for(;currItem < len; currItem++) {
            thisTask = tasks[currItem];
            // The first task starts selected and currTask is set to match, so a task is chosen
            // even if the user never clicks one.
            thisButton = new JRadioButton( thisTask.toString(),
                (currItem == 0) );
            if (currItem ==0) currTask = thisTask.toString();
            thisButton.setToolTipText(thisTask.getDescription());
            thisButton.setFont( ImageCan.standardFont );
            taskGroup.add( thisButton );
            taskPanel.add( thisButton );
            thisButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setTask((JRadioButton)e.getSource());
                }
            });
            radioForTaskHeight = thisButton;
        }
        // levels is shared with setTypes, so the height fits the longest column seen across all
        // rebuilds so far.
        if (levels < currItem) {
            levels = currItem;
        }

        height = origHeight + 16*(levels+1);
        if(height > maxHeight){
            height = maxHeight;
        }
        setSize(width, height);

        taskScroller.setViewportView( taskPanel );
        repaint();
    }

    /**
     * Last buttons created by setTypes and setTasks; setVisible reads their heights to set the
     * scroll step.
     */
    private JRadioButton radioForProjectHeight;
    private JRadioButton radioForTaskHeight;

    /**
     * Each showing starts from a reset state: no visible project chosen, the first task selected
     * and OK disabled.
     */
    public void readyToShow() {
        clearStuff();
        setVisible(true);
    }

	public void setVisible(boolean b) {
       super.setVisible(b);
       if(b){
           // The scroll step is set to the height of one radio button so that each scroll click
           // moves one row, and a column with no buttons keeps its step.
           if (radioForProjectHeight != null) {
               JScrollBar scrollBar = projectScroller.getVerticalScrollBar();
               scrollBar.setUnitIncrement(radioForProjectHeight.getHeight());
           }
           if (radioForTaskHeight != null) {
               JScrollBar scrollBar = taskScroller.getVerticalScrollBar();
               scrollBar.setUnitIncrement(radioForTaskHeight.getHeight());
           }
       }
	}

    private void clearStuff() {
        enableOkButton(false);
        Enumeration e = projectGroup.getElements();
        JRadioButton currButton;
        int count = 0;

        Project[] types = ActivityManager.getActiveTypes();
        int numTypes = types.length;
        // Buttons are relabelled in group order from the current active list, stopping after the
        // last active project, so the hidden button added last to the group is not relabelled
        // while the list matches the buttons.
        while(count < numTypes && e.hasMoreElements()){
           	currButton = (JRadioButton)(e.nextElement());
           	   	currButton.setText(types[count].toString());
           	count++;
            if(count > numTypes-1) break;

       	}
        // Selecting the hidden button clears any visible project selection, because a ButtonGroup
        // keeps only one button selected.
        hiddenProjectRadioButton.setSelected(true);

        e = taskGroup.getElements();
        count = 0;

       	Task[] tasks = ActivityManager.getActiveTasks();
        int numTasks = tasks.length;
        while(e.hasMoreElements()){
            currButton = (JRadioButton)(e.nextElement());
            // Only the first button is selected, matching the default that setTasks sets.
            if(count == 0){
               	currButton.setSelected(true);
            } else {
               	currButton.setSelected(false);
            }
            currButton.setText(tasks[count].toString());
           	count++;
            // The break stops relabelling once every active task has been covered.
            if(count > numTasks-1) break;
        }
    }

    private void setType(JRadioButton source){
        String name = source.getText();
        currType = name;
        // An off-clock project disables every task and forces the first task as currTask; any
        // other project enables all tasks again and lets currTask follow the selected button.
        boolean isOffClock = Activity.offClockActivity.equals(
                ActivityManager.getActivityTypeForNickName(name));
        //loop thru all tasks & enable/disable 'em;
        final Enumeration elements = taskGroup.getElements();
        JRadioButton currButton;
        int count = 0;
        while(elements.hasMoreElements()){
           	currButton = (JRadioButton)(elements.nextElement());
            if(isOffClock){
                //disable all tasks
                currButton.setEnabled(false);
                // count only advances on this branch, so only the first button in group order is
                // chosen.
                if(count++ == 0){
                    setTask(currButton);
                }
            } else {
                //enable all tasks
                currButton.setEnabled(true);
                if(currButton.isSelected()){
                    setTask(currButton);
                }
            }
       	}
    }

    private void setTask(JRadioButton source){
        currTask = source.getText();
    }

    public void setManager(TimeTracker manager){
        this.manager = manager;
    }

    public TimeTracker getManager(){
        return manager;
    }

    private void killWindow(){
        setVisible(false);
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        killWindow();
    }

    private void enableOkButton(boolean enable){
        okButton.setEnabled(enable);
    }

    private JPanel projectSuperPanel;
    private JPanel projectPanel;
    private ButtonGroup projectGroup = new ButtonGroup();
    private JButton newProjectButton;
    private JScrollPane projectScroller;

    private JPanel taskSuperPanel;
    private JPanel taskPanel;
    private ButtonGroup taskGroup = new ButtonGroup();
    private JButton newTaskButton;
    private JScrollPane taskScroller;

    private JPanel okPanel;
    private JButton okButton;
    private JPanel cancelPanel;
    private JButton cancelButton;
    /**
     * Created once and added to each rebuilt projectGroup, but never placed in a panel, so it can
     * be selected in code yet never seen or clicked.
     */
    private JRadioButton hiddenProjectRadioButton = new JRadioButton();

    private TimeTracker manager;
    /**
     * Names of the chosen project and task, as shown on the radio buttons, which OK passes to
     * notifyOfNewActivity.
     */
    private String currType;
    private String currTask;

}
