package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/** A class to hold information about a particular Activity for a parent object
 * to query about.
 *
 */
public class PastActivityWidget extends JPanel
implements com.obnedor.timebox.TimeElementListener {
	
	/** Construct a PastActivityWidget */
	public PastActivityWidget (Activity act, TimeEditManager tem) {
		super ();
		GridBagLayout gbl = new GridBagLayout ();
		GridBagConstraints gbc = new GridBagConstraints ();
		setLayout (gbl);
		
		activity = act;
		manager = tem;
		
		JPanel topPanel = new JPanel ();
		topPanel.setLayout (new BoxLayout (topPanel, BoxLayout.X_AXIS));
		
		// Set look and feel of this widget;
		setBackground (Color.white);
		// Not opaque, so the white background set above is not painted by this panel.
		setOpaque (false);
		setForeground (ImageCan.darkGreyColor);
		
		// Set the click JLabel
		setClickLabel ();
		
		// Make the menu for clicking
		popupMenu.setFont (ImageCan.miniFont);
		
		deleteItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				deleteActivity ();
			}
		});
		revertItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				revertValues ();
			}
		});
		
		backItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				moveActivityBack ();
			}
		});
		
		forwardItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				moveActivityForward ();
			}
		});
		
		popupMenu.add (deleteItem);
		popupMenu.add (revertItem);
		popupMenu.add (new JSeparator ());
		popupMenu.add (backItem);
		popupMenu.add (forwardItem);
		
		// Get the valid Projects & Tasks
		Project [] projects = makeProjects (act);
		Task [] tasks = makeTasks (act);
		
		// Set the ActivityEditor
		activityEditor = new ActivityEditor (projects, tasks);
		activityEditor.setValues (activity);
		activityEditor.setOpaque (true);
		// Editor changes come back through timeElementChanged and are passed on to this widget's
		// listeners.
		activityEditor.addTimeElementListener (this);
		
		// Set the note field
		noteField.setFont (ImageCan.standardFont);
		noteField.setText (activity.getNote ());
		noteField.addKeyListener (new KeyAdapter () {
			public void keyTyped (KeyEvent e) {
				// keyTyped runs before the typed character reaches the field, so listeners that
				// read getNote during this call get the text without it.
				notifyTimeElementListeners ();
			}
		});
		
		// Add the components
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		// clickLabel exists only because setClickLabel ran above.
		gbl.setConstraints (clickLabel, gbc);
		add (clickLabel);
		
		gbc.gridx = 1;
		gbl.setConstraints (activityEditor, gbc);
		add (activityEditor);
		
		// gbc is reused, so fill BOTH carries over; the note spans both columns on row 1.
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = 1;
		gbl.setConstraints (noteField, gbc);
		add (noteField);
		
		// gridwidth 2 carries over, so the 4-pixel strut spans row 2 as spacing below the note.
		gbc.gridy = 2;
		Component c = javax.swing.Box.createVerticalStrut (4);
		gbl.setConstraints (c, gbc);
		add (c);
	}
	
	private Task [] makeTasks (Activity act) {
		Task [] tt = ActivityManager.getActiveTasks ();
		Task t = act.getTask ();
		// A Task that is no longer active is appended so the editor can still show and select the
		// Activity's own. With three active Tasks the result has four, with the Activity's Task at
		// index 3.
		if (!contains (tt, t)) {
			int len = tt.length;
			Task [] temp = new Task [len + 1];
			System.arraycopy (tt, 0, temp, 0, len);
			temp [len] = t;
			tt = temp;
		}
		return tt;
	}
	
	/**
	 * @param act the Activity being edited
	 * @return list of Projects to display, including the Activity's own Project
	 */
	private Project [] makeProjects (Activity act) {
		Project [] pp = ActivityManager.getActiveTypes ();
		Project p = act.getType ();
		// As in makeTasks, the Activity's own Project is appended when it is not among the active
		// ones.
		if (!contains (pp, p)) {
			int len = pp.length;
			Project [] temp = new Project [len + 1];
			System.arraycopy (pp, 0, temp, 0, len);
			temp [len] = p;
			pp = temp;
		}
		return pp;
	}
	
	private boolean contains (ActivityDescriptor [] descriptors, ActivityDescriptor ad) {
		// A null descriptor or a null list counts as not contained.
		if (ad == null || descriptors == null) return false;
		boolean b = false;
		int len = descriptors.length;
		for (int i=0;!b && i<len;i++) {
			// Matching uses ad's equals, and the loop stops at the first match.
			if (ad.equals (descriptors [i])) b = true;
		}
		return b;
	}
	
	/** Adds the specified time element listener to receive element
	 * events from this element.
	 */
	public void addTimeElementListener (com.obnedor.timebox.TimeElementListener l) {
		timeElementListeners.addElement (l);
	}
	
	/**
	 * Removes the specified time element listener.  If l is not on
	 * the list of listeners, or null, no exception is thrown and no
	 * action is performed.
	 */
	public void removeTimeElementListener (com.obnedor.timebox.TimeElementListener l) {
		timeElementListeners.removeElement (l);
	}
	
	/** Notifies all registered listeners about the event. */
	public void notifyTimeElementListeners () {
		java.util.Enumeration enumer = timeElementListeners.elements ();
		while (enumer.hasMoreElements ()) {
			com.obnedor.timebox.TimeElementListener tel =
			(com.obnedor.timebox.TimeElementListener) enumer.nextElement ();
			tel.timeElementChanged ();
		}
	}
	
	/** Called when another time element changes.
	 * It only notifies its own listeners of this change.
	 */
	public void timeElementChanged () {
		notifyTimeElementListeners ();
	}
	
	public void setClickLabel () {
		clickLabel = new JLabel (" \u00bb ");
		clickLabel.setFont (com.obnedor.timebox.ImageCan.monospaceFont);
		clickLabel.setForeground (com.obnedor.timebox.ImageCan.darkGreyColor);
		clickLabel.setBackground (Color.white);
		clickLabel.setOpaque (true);
		
		clickLabel.addMouseListener (new MouseAdapter () {
			public void mousePressed (MouseEvent e) {
				popupMenu.show (clickLabel, clickLabel.getX () + 8, clickLabel.getY () + 4);
			}
			
			public void mouseEntered (MouseEvent me) {
				clickLabel.setForeground (com.obnedor.timebox.ImageCan.activeColor);
			}
			
			public void mouseExited (MouseEvent me) {
				clickLabel.setForeground (com.obnedor.timebox.ImageCan.darkGreyColor);
			}
		});
	}
	
	/**
	 * @return The time currently set in the editor.
	 */
	public java.util.Date getTime () {
		return activityEditor.getTime ();
	}
	
	/**
	 * @return The Activity Type currently set in the editor.
	 */
	public Project getActivityType () {
		return activityEditor.getActivityType ();
	}
	
	/**
	 * @return The Task currently set in the editor.
	 */
	public Task getTask () {
		return activityEditor.getTask ();
	}
	
	/**
	 * @return The note currently set
	 */
	public String getNote () {
		return noteField.getText ();
	}
	
	/**
	 * Sets the fields to the intrinsic values of the Activity
	 */
	void revertValues () {
		// Both the editor and noteField are reset from the Activity.
		activityEditor.setValues (activity);
		noteField.setText (activity.getNote ());
	}
	
	/**
	 * Renews the Project list with the given Projects.
	 * @param acts Projects to set in JComboBox
	 */
	public void renewActivityTypes (Project [] acts) {
		activityEditor.setActivityTypes (acts);
		// Reselects the Activity's stored Project after the list is replaced, which drops any
		// unsaved choice in the editor.
		activityEditor.setActivityType (activity.getType ());
	}
	
	/**
	 * Renews the Task list with the given Tasks.
	 * @param tasks Tasks to set in JComboBox
	 */
	public void renewTasks (Task [] tasks) {
		activityEditor.setTasks (tasks);
		// Reselects the Activity's stored Task after the list is replaced.
		activityEditor.setTask (activity.getTask ());
	}
	
	public void moveActivityBack () {
		manager.moveActivityBack (activity);
	}
	
	public void moveActivityForward () {
		manager.moveActivityForward (activity);
	}
	
	/**
	 * Asks for confirmation, then has the manager remove this Activity.
	 */
	void deleteActivity () {
		JOptionPane pane =
		new JOptionPane ("Delete this occurance of '" + activity.getTypeNickName () + "'?",
		JOptionPane.QUESTION_MESSAGE,
		JOptionPane.YES_NO_OPTION);
		JDialog dialog = pane.createDialog (this, "Confirm Delete");
		// The option-pane dialog is modal, so this blocks until the user answers.
		dialog.show ();
		
		Object selectedValue = pane.getValue ();
		
		// null means the window was closed without a choice.
		if (selectedValue == null) return;
		
		try {
			int i = ( (Integer) selectedValue).intValue ();
			// Only Yes deletes. A failed cast or a failing removal is reported through
			// ExceptionManager.
			if (i == JOptionPane.YES_OPTION) {
				manager.removeActivity (activity);
			}
		} catch (Exception e) {
			com.obnedor.exception.ExceptionManager.showException (
			"Unable to delete " + activity.getTypeNickName (), e);
		}
	}
	
	/////// JMenuItems for the JPopupMenu /////////////////////
	protected JPopupMenu popupMenu = new JPopupMenu ();
	
	protected JMenuItem deleteItem = new JMenuItem ("Delete"),
	revertItem = new JMenuItem ("Revert"),
	backItem = new JMenuItem ("Move Back"),
	forwardItem = new JMenuItem ("Move Forward");
	
	protected Activity activity; // The Activity shown
	protected ActivityEditor activityEditor; // Editor for the activity
	protected JTextField noteField = new JTextField ();
	protected JLabel clickLabel;
	protected boolean justLabel = true;
	
	protected TimeEditManager manager;
	private Vector timeElementListeners = new Vector ();
	
}
