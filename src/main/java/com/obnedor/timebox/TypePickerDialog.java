/*
 * Shows the active activity types as radio buttons in a scrolling list; choosing one and pressing
 * OK hides the dialog and asks the TimeTracker given to setManager to start a new activity of that
 * type with the default task. The dialog registers as an ActivityListener when it is built, so the
 * list is rebuilt through setTypes whenever the active types change. It also acts as the
 * DescriptorManager for the "New..." creator, adding the new descriptors and saving preferences.
 * setManager must be called before OK is pressed, because the OK handler calls manager directly,
 * and readyToShow resets the buttons before each showing.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * Dialog that lets the user switch to another active activity type.
 */

public class TypePickerDialog extends JDialog implements 
		ActivityListener, DescriptorManager {

    //~ Constructors ///////////////////////////////////////////////////////////
    
    /**
     * Does the steps necessary to build up the GUI for the dialog.
     * @param parent The top-level frame to control this dialog
     * @param modal should this control all other windows until it is closed?
     */
    public TypePickerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        // instantly put on listener list
        ActivityManager.addActivityListener(this);
        
        // Must run before setTypes, which removes buttonPanel from buttonSuperPanel and reuses
        // typeScroller, both created here.
        initComponents();

        setTitle("Switch Activity");
        setLocation(80, 80);
        // Builds the first set of radio buttons and sizes the dialog to fit them.
        setTypes();
    }
    
    
    //~ Methods ////////////////////////////////////////////////////////////////
    
    // implement the ActivityListener stuff
	public void activeActivityTypeListChanged(ActivityType[] activeTypes) {
		// Rebuilds from ActivityManager's current list, not from the array passed in.
		setTypes();
	}
	
	/**
	 * These notifications leave the list of active types unchanged, so the dialog ignores them.
	 */
	public void allActivityTypeListChanged(ActivityType[] activeTypes) {}

	public void anActivityChanged(Activity a) {}

	public void activeTaskListChanged(Task[] tasks) {}
	
	public void allTaskListChanged(Task[] tasks) {}
    
    // implement the DescriptorManager methods
    public boolean isDuplicateDescriptor(String name, int type) {
        // 0 denotes an activity type descriptor
        if (type == 0) {
            // Only type code 0, activity types, is checked; every other code reports no duplicate.
            return ActivityManager.isDuplicateTypeKey(name);
        }
        return false;
    }
    
    /*
	 * Interface neccessary for DescriptorManager
	 */
	public void addDescriptor(ActivityDescriptor ad) {
		// Code 0 is cast to ActivityType and any other code to Task, so the object's class must
		// match its type code.
		int type = ad.getType();
		if (type == 0) {
			ActivityManager.addActivityType((ActivityType)ad);
		} else {
			ActivityManager.addTask((Task)ad);
		}
		// Saves preferences right away, so a new type or task persists without a separate save.
		TimeTracker.getInstance().getPrefsManager().savePrefs();
	}
	
    

    /**
     * Does the work of filling the panel in with the default stuff.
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
		
		// A window-frame close goes through closeDialog, which only hides the dialog; the instance
		// and its listener registration stay for reuse.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        // This first buttonPanel is a placeholder; setTypes replaces it and installs the new panel
        // as the viewport view.
        typeScroller = new JScrollPane(buttonPanel);
        typeScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // 12 pixels is the starting step; setVisible replaces it with the measured height of one
        // radio button.
        typeScroller.getVerticalScrollBar().setUnitIncrement(12);

        buttonSuperPanel.setLayout(new BorderLayout());
		
		buttonSuperPanel.add(typeScroller, BorderLayout.CENTER);
        getContentPane().add(buttonSuperPanel, BorderLayout.CENTER);

        jPanel2.setLayout(new GridLayout(1, 2));
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        cancelPanel.add(cancelButton);
        
        jPanel2.add(cancelPanel);
        
        newButton.setText("New...");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newActivityType();
            }
        });
        
        newPanel.add(newButton);
        
        jPanel2.add(newPanel);
        
        okButton.setText("  OK  ");
        // Stays disabled until a radio button is clicked, so OK can only send a type name that was
        // chosen.
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        okPanel.add(okButton);
		
        jPanel2.add(okPanel);
		
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
		
		// Enter triggers OK, but only while the button is enabled.
		getRootPane().setDefaultButton(okButton);
        
    } 
    
    /**
     * The user has made a choice.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The dialog is hidden first; if the notification fails, only the exception message
		// appears and the dialog stays closed.
		killWindow();
		try {
        	// currType is the chosen button's label; the new activity always gets the default
        	// task's key.
        	manager.notifyOfNewActivity(currType, Task.defaultTask.getKey());
		} catch (TimeOutOfOrderException e) {
			ExceptionManager.showException(e.getMessage());
		}
    } 

    /**
     * The user has changed his/her mind
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		killWindow();
    } 
    
    /**
     * Opens the creator for a new activity type.
     */
    public void newActivityType() {
        // Type code 0 matches the activity-type branch of isDuplicateDescriptor and addDescriptor
        // in this dialog.
        new NewDescriptorCreator(this, this, 0);
    }

    /**
     * Burns the existing panels and places the correct ones in.
     */
    public void setTypes() {
    	// The old panel and ButtonGroup are dropped together, so old buttons are neither shown nor
    	// part of the new group.
    	buttonSuperPanel.remove(buttonPanel);
    	buttonPanel = null;
    	buttonPanel = new JPanel();
		group = null;
		group = new ButtonGroup();
        buttonPanel.setLayout(new java.awt.GridLayout(0, 1));
        // The count comes from getNumActiveTypes while the names come from getActiveTypes; the
        // loop indexes the array by that count.
        int len = ActivityManager.getNumActiveTypes();
        ActivityType[] types = ActivityManager.getActiveTypes();
        
        int i;
        for (i = 0; i < len; i++) {
			ActivityType thisType = types[i];
            JRadioButton thisButton = new JRadioButton(thisType.toString());
            thisButton.setToolTipText(thisType.getDescription());
            thisButton.setFont(ImageCan.standardFont);
            group.add(thisButton);
            buttonPanel.add(thisButton);
            thisButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selection is stored as the button text, which is the type's toString.
                    setType( (JRadioButton) e.getSource());
                    enableOkButton(true);
                }
            });
			// After the loop this holds the last button, used in setVisible as a sample row
			// height.
			radioForHeight = thisButton;
        }
		// The hidden button joins the group so clearStuff can select it, which clears every
		// visible choice, because a ButtonGroup allows one selection.
		hiddenRadioButton.setVisible(false);
		group.add(hiddenRadioButton);
        // After the loop i equals the number of types; 5 types give 110 + 16 * 6 = 206 pixels, and
        // 9 give 270, which is capped at 250.
        height = 110 + 16 * (i + 1);
		if (height > maxHeight) {
			height = maxHeight;
		}
        setSize(width, height);
		typeScroller.setViewportView(buttonPanel);
		repaint();
    } 
    
    public void readyToShow() {
        // Clears the previous choice before showing, so a stale selection cannot be confirmed.
        clearStuff();
        setVisible(true);
    }
	
	public void setVisible(boolean b) {
		super.setVisible(b);
		// A button's height is only known once it has been laid out, so it is read after the
		// dialog is shown; one scroll step then moves one row.
		if ((b == true) && 
			(radioForHeight != null)) {
			JScrollBar scrollBar = typeScroller.getVerticalScrollBar();
			scrollBar.setUnitIncrement(radioForHeight.getHeight());
		}
	}
    
    private void clearStuff() {
        enableOkButton(false);
        
        // The group returns buttons in the order they were added: the visible ones, then the
        // hidden button last.
        Enumeration e = group.getElements();
        
        int count = 0;
        ActivityType[] types = ActivityManager.getActiveTypes();
        int numTypes = types.length;
        
        // Only the first numTypes buttons are relabelled with the current type names, so the
        // hidden button keeps its empty text.
        while ((count < numTypes) && e.hasMoreElements()) {
        	JRadioButton currButton = (JRadioButton)e.nextElement();
            currButton.setText(types[count].toString());
            count++;

            if (count > (numTypes - 1)) {
                break;
            }
        }
        
        // Leaves no visible button selected; currType keeps its old value, but OK stays disabled
        // until a new click.
        hiddenRadioButton.setSelected(true);
    }
    
    private void setType(JRadioButton source) {
        currType = source.getText();
    }

    
    //~ Getters and Setters ////////////////////////////////////////////////////

    /**
     * Setter for the master program (TimeTracker) to take care of some actions.
     * @param tt TimeTracker running the show
     */
    public void setManager(TimeTracker tt) {
        manager = tt;
    }

    /**
     * Getter for the master program (TimeTracker) to retrieve the current manager.
     * @return TimeTracker currently running
     */
    public TimeTracker getManager() {
        return manager;
    }

    /**
     * Closes the window by hiding it.
     */
    private void killWindow() {
        setVisible(false);
    } 

    /**
     * Closes the window in response to a window-closing event.
     * @param evt the WindowEvent that triggered the close
     */
    final void closeDialog(WindowEvent evt) {
   		// Called from the window listener set up in initComponents.
   		killWindow();
   	}

    
    private void enableOkButton(boolean b) {
        okButton.setEnabled(b);
    }
    
 
    //~ Instance variables /////////////////////////////////////////////////////

	private JPanel buttonPanel;
	private JPanel buttonSuperPanel;
	private JScrollPane typeScroller;
	private JRadioButton radioForHeight;
    private JButton cancelButton;
    private JPanel cancelPanel;
    private JPanel jPanel2;
    private JButton newButton;
    private JPanel newPanel;
    private JButton okButton;
    private JPanel okPanel;

    private ButtonGroup group = new ButtonGroup();
    private JRadioButton hiddenRadioButton = new JRadioButton();

    private TimeTracker manager;

    /**
     * Null until a radio button is clicked; set by setType.
     */
    private String currType;

	private boolean typesSet = false;
   
	/**
	 * Pixel cap on the dialog height computed in setTypes.
	 */
	private final int maxHeight = 250;
	private final int origHeight = 100;

    private int height = origHeight;
    private int width = 260;

}
