package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.DuplicateIdException;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeOutOfOrderException;
import com.obnedor.timebox.TimeTracker;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Lists the active projects as radio buttons, and also serves as the DescriptorManager for
 * projects created from here.
 */
public class TypePickerDialog extends JDialog implements ActivityListener, DescriptorManager {

    /** Creates new form TypePickerDialog */
    public TypePickerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        ActivityManager.addActivityListener(this);
        initComponents();        
        setTitle("Switch Activity");
        setLocation(80, 80);
        // Must follow initComponents, because setTypes uses buttonSuperPanel and typeScroller.
        setTypes();
    }

    public void activityTypeListChanged(Project [] activeTypes)
    {
        setTypes();
    }

    public void anActivityChanged(Activity a)
    {

    }

    public void taskListChanged(Task [] tasks)
    {
    }


    public boolean isDuplicateDescriptor(String name, int type)
    {
        // Only projects are checked for duplicate names here; task names always pass. A task clash
        // can surface only as DuplicateIdException in addDescriptor.
        if (type == ActivityDescriptor.PROJECT)
            return ActivityManager.isDuplicateTypeKey(name);
        else
            return false;
    }

    public void addDescriptor(ActivityDescriptor ad)
    {
        int type = ad.getType();
        try
        {
            // Type 0 is cast to Project and any other value to Task, so getType must agree with
            // the class.
            if (type == ActivityDescriptor.PROJECT)
                ActivityManager.addActivityType((Project)ad);
            else
                ActivityManager.addTask((Task) ad);

            // Preferences are saved only after a successful add; a duplicate leaves them
            // untouched.
            TimeTracker.getInstance().getPrefsManager().savePrefs();

        }
        catch (DuplicateIdException die)
        {
            JOptionPane.showMessageDialog(this, "Could not add new " + (type == ActivityDescriptor.PROJECT ? "project" : "task") + "; the name already exists.",
                    "Could not add", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     *  Draw and configure GUI stuff.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        jPanel2 = new JPanel();
        buttonSuperPanel = new JPanel();
        cancelPanel = new JPanel();
        cancelButton = new JButton();
        newPanel = new JPanel();
        newButton = new JButton();
        okPanel = new JPanel();
        okButton = new JButton();
        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog (evt);
            }
        });        
        typeScroller = new JScrollPane(buttonPanel);
        // The scrollbar is always shown, so the content width doesn't change when the list
        // outgrows maxHeight.
        typeScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Placeholder step, replaced by a radio button's real height each time the dialog is
        // shown.
        typeScroller.getVerticalScrollBar().setUnitIncrement(12);
        
        buttonSuperPanel.setLayout(new BorderLayout());
        buttonSuperPanel.add(typeScroller, BorderLayout.CENTER);
        getContentPane().add(buttonSuperPanel, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new GridLayout(1,2));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        cancelPanel.add(cancelButton);

        jPanel2.add(cancelPanel);

        newButton.setText("New...");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newActivityType();
            }
        });

        newPanel.add(newButton);

        jPanel2.add(newPanel);

        okButton.setText("  OK  ");
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        okPanel.add(okButton);

        jPanel2.add(okPanel);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        getRootPane().setDefaultButton(okButton);
    }

    /**
     *  The user has asked to switch activity types.  After hiding the window, notify the manager
     *  of the new activity.
     *
     *  @param evt      the ActionEvent that invoked this method.  Needed to comply with listener practices, but otherwise discarded.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {

        // currType is the label of the last clicked button. clearStuff keeps the old value but
        // disables OK until a new click. The task is always the default task.
        killWindow();

        try
        {
            // setManager must have been called before OK is used.
            manager.notifyOfNewActivity(currType, Task.defaultTask.getKey());
        }
        catch (TimeOutOfOrderException e)
        {
            ExceptionManager.showException(e.getMessage());
        }
    }

    /**
     *  The user doesn't want to switch activities after all.  Hide the window.
     * @param evt   the ActionEvent that invoked this method.  Needed to comply with listener practices, but otherwise discarded.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        killWindow();
    }

    /**
     *  Create a new activity type.   Show a dialog for the user to specify the type info.
     */
    public void newActivityType()
    {
        // The creator is non-modal, so this returns at once. A saved project arrives later through
        // addDescriptor.
        new NewDescriptorCreator(this, this, ActivityDescriptor.PROJECT);
    }

    /**
     *  Rebuild the radio buttons for the active projects.
     */
    public void setTypes() {

        buttonSuperPanel.remove(buttonPanel);
        buttonPanel = null;
        buttonPanel = new JPanel();
        group = null;
        // A new group on every rebuild keeps old, discarded buttons out of the exclusive
        // selection.
        group = new ButtonGroup();
        buttonPanel.setLayout(new GridLayout(0, 1));

        // add one radio button per active project, in the order they are returned
        int i;
        // The loop is bounded by getNumActiveTypes, not by types.length, so that count must not
        // exceed the array length.
        final int len = ActivityManager.getNumActiveTypes();
        Project [] types = ActivityManager.getActiveTypes();

        for (i = 0; i < len; ++i) {
            Project thisType = types[i];
            JRadioButton thisButton = new JRadioButton(thisType.toString());
            thisButton.setToolTipText(thisType.getDescription());
            thisButton.setFont(ImageCan.standardFont);
            group.add(thisButton);
            buttonPanel.add(thisButton);
            thisButton.addActionListener(new ActionListener()
            {
                public void actionPerformed (ActionEvent  e)
                {
                    setType((JRadioButton)e.getSource());
                    enableOkButton(true);
                }
            }
            );

            // Ends up as the last button; setVisible uses its height as the scroll step. It stays
            // null when there are no active projects.
            radioForHeight = thisButton;
        }

        // The hidden button is in the group but not in the panel. Selecting it deselects every
        // visible button, since a ButtonGroup allows only one selection. The same instance joins
        // each new group.
        hiddenRadioButton.setVisible(false);
        group.add(hiddenRadioButton);
        // i equals the number of buttons after the loop. For example, 3 projects give 110 + 16*4 =
        // 174, and none gives 126. From 8 projects on (254) the height is capped at 250.
        height = 100 + 10 + (16 *(i + 1)) ;
        if (height > maxHeight)
            height = maxHeight;
        setSize(width, height);

        typeScroller.setViewportView(buttonPanel);

        repaint();
    }

    // this takes the radio button array and configures it properly
    public void readyToShow()
    {
        clearStuff();
        setVisible(true);
    }

    public void setVisible(boolean b)
    {
        // Shown first, because a button's height is 0 until the dialog has been laid out.
        super.setVisible(b);

        if (b)
            if (radioForHeight != null)
            {
                JScrollBar scrollBar = typeScroller.getVerticalScrollBar();
                scrollBar.setUnitIncrement(radioForHeight.getHeight());
            }
    }

    /**
     *  Turn off the OK button, rename the radio buttons, and select the button that
     * can't be seen.
     */
    private void clearStuff() {
        enableOkButton(false);
        
        // untoggle any selections the user may have made earlier
        Enumeration e = group.getElements();
        int count = 0;
        Project [] types = ActivityManager.getActiveTypes();
        int numTypes = types.length;
        // Stops at whichever runs out first, buttons or active types.
        while (e.hasMoreElements() && count < numTypes)
        {
            JRadioButton currButton = (JRadioButton) e.nextElement();
            currButton.setText(types[count].toString());
            ++count;
        }

        // Clears any visible selection left from an earlier showing.
        hiddenRadioButton.setSelected(true);
        
    }

    /**
     *  Remember which project the user most recently picked.
     *
     * @param source The JRadioButton where the user most recently clicked
     */
    private void setType(JRadioButton source)
    {
        // The label text, which is the project's toString, is what notifyOfNewActivity later
        // receives.
        currType = source.getText();
    }

    public void setManager(TimeTracker tt) {
        manager = tt;
    }

    public TimeTracker getManager() {
        return manager;
    }

    /**
     *  Make the window disappear.
     */
    private void killWindow() {
        setVisible(false);
    }

    private void closeDialog (WindowEvent  evt)
    {
        killWindow();
    }

    /**
     * A commodity method - if b is true, then this member's ok button will be enabled.
     *
     * @param b true if ok button should be enabled.
     */
    private void enableOkButton(boolean b)
    {
        okButton.setEnabled(b);
    }

    private JPanel buttonPanel;
    private JPanel jPanel2;
    private JPanel cancelPanel;
    private JButton cancelButton;
    private JPanel newPanel;
    private JButton newButton;
    private JPanel okPanel;
    private JButton okButton;

    private boolean typesSet = false;
    private JRadioButton radioForHeight;

    private final int maxHeight = 250;
    private final int origHeight = 100;
    private int height = origHeight;
    private int width = 260;

    private JPanel buttonSuperPanel;
    private JScrollPane typeScroller;

    private ButtonGroup group = new ButtonGroup();
    private JRadioButton hiddenRadioButton = new JRadioButton();

    private TimeTracker manager;
    private String currType;
}
