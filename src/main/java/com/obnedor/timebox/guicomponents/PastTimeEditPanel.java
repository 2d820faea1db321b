package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeElementListener;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityListener;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.DayEntityListener;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The major GUI component for editing the activities associated with a day entry.
 * It is outfitted with a series of PastActivityWidget components that represent
 * each of the individual activities belonging to a DayEntity instance.
 */
public class PastTimeEditPanel extends JPanel 
                               implements TimeEditManager, DayEntityListener, ActivityListener, TimeElementListener {
  /**
   * Maps each shown Activity to its PastActivityWidget, looked up by the same Activity objects
   * held in activityList.
   */
  private Map activityMap = new HashMap();
  /**
   * Order of the activities, matching the order of their widgets in this panel.
   */
  private List activityList = new ArrayList();       // Keeping track of who is who
  private JTextArea notesText = new NotesTextArea(6,38);  // Note panel for notes
  private JScrollPane notesPanel = new JScrollPane();// contains notesText
  private String fontName = ImageCan.standardFont.getFamily(); // Font for pane
  private JLabel instructionsLabel = new JLabel("<html><font face='" + fontName + "' color='#999999' size='-1'>" +
  																								  "Use the <i>New Activity</i> button above to add a new activity.<br>" +
  																								  "Enter notes in the <i>Notes</i> textarea, or in the text box<br>" +
  																								  "below a particular activity. Click <i>Save</i> when done."); 
  private RefreshableOwner owner;   // The parent GUI component
  private DayEntity dayEntity;      // The day entity we are editing
  private Vector timeElementListeners = new Vector();
  private Insets insets = new Insets(10, 6, 0, 0);
    
  /**
   * Creates a new PastTimeEditPanel instance.
   */
  public PastTimeEditPanel(RefreshableOwner refreshable, DayEntity day) {
  	super();
  	owner = refreshable;
  	dayEntity = day;
  	instructionsLabel.setForeground(ImageCan.lightGreyColor);
  	instructionsLabel.setFont(ImageCan.standardFont);
    instructionsLabel.setBorder(new EmptyBorder(10,3,0,0));
    setBackground(Color.white);

    // Components are kept in a fixed order: activity widgets, then the notes panel, then the
    // instructions label last. removeNotes and addBlankActivity depend on this order.
    setLayout(new RowLayout(1));

    // keyTyped fires once per typed character, so listeners hear of every edit to the notes.
    notesText.addKeyListener( new KeyAdapter() { // Notify listeners when notes change
    	public void keyTyped(KeyEvent e) {
    		notifyTimeElementListeners();
    	}
    });
    notesText.setFont(ImageCan.standardFont);
    notesPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),"Notes",
                                          TitledBorder.LEFT, TitledBorder.TOP,
                                          ImageCan.miniFont)); 
    notesPanel.setViewportView(notesText); // Stick the text in the scrolling panel
    notesPanel.setOpaque(false);  // Transparent
    // Place the activities...
    setActivities(day.getActivities());
    // Put in the notes...
    setNotes(day.getNotes());
  }

  /**
   * Sets the list of activities, adding them in succession.
   */
  public void setActivities(Activity[] activities) {
    // clearAll also removes the notes panel and the instructions label, so both are added back
    // below, after all widgets.
    clearAll();                                // Do the updating by a fresh start
  	int len = activities.length;
  	for (int i=0; i<len; i++) {                // Get each of the activities
    	Activity thisAct = activities[i];      // Check if this one is unique
      // The panel was just cleared, so this only skips an Activity repeated within the same array.
      // The first occurrence keeps its place.
      if (!activityMap.containsKey(thisAct)) {
        addActivity(activities[i]);
      }
    }
    addNotes();
    addInstructions();
  }
  
  public void addTimeElementListener(TimeElementListener el) {
  	timeElementListeners.add(el);
  }
  public void removeTimeElementListener(TimeElementListener el) {
  	timeElementListeners.remove(el);
  }
  public void notifyTimeElementListeners() {
  	Enumeration enumer = timeElementListeners.elements();
  	while (enumer.hasMoreElements()) {
  		TimeElementListener tel = (TimeElementListener)enumer.nextElement();
  		tel.timeElementChanged();
  	}
  }

  /**
   * Here when the time of an activity has changed.
   */
  public void timeElementChanged() {
  	// Widgets report to this panel, which passes the event on to its own listeners.
  	notifyTimeElementListeners();
  }
  
  /**
   * Sticks in the instructions label.
   */
  public void addInstructions() {
  	add(instructionsLabel);
  }
  public void removeInstructions() {
  	remove(instructionsLabel);
  }

  /**
   * Adds in the notes panel.
   */
  public void addNotes() {
  	add(notesPanel);
  }
  
  public void removeNotes() {
  	if (notesPanel != null) {   // There's something to remove
    	// Only removes the notes panel while it is the last component, so removeInstructions must
    	// run first.
    	if (getComponent(countComponents()-1) == notesPanel)
    		remove(notesPanel);
    }
  }

  /**
   * Sets the notes panel to the given value.
   */
  public void setNotes(String notes) {
  	notesText.setText(notes);
  }

  /**
   * Removes everything from the panel
   */
  public void clearAll() {
  	activityMap.clear();
  	activityList.clear();
  	removeAll();
  }
  
  /**
   * Called to signal this panel to refresh its components.
   */
  public void refreshScreen() {
    owner.refreshMe(this);
  }
  
  /**
   * Checks that the activities are in chronological sequence. If so, copies the
   * widget values into the activities and the notes into the day entity, and
   * returns true.
   */
  public boolean okToSave() {
  	// Nothing is copied when the sequence test fails, so a refused save leaves the activities and
  	// notes untouched.
  	if (testSequence()) {     // We can get the change values out of the activities
      Iterator iter = activityList.iterator();
    	while (iter.hasNext()) {          // Go through each activity in order
  	    Activity thisAct = (Activity)iter.next();
        PastActivityWidget thisAw = (PastActivityWidget)activityMap.get(thisAct);
        thisAct.setTimeAndTypeAndTaskAndNote(thisAw.getTime(), thisAw.getActivityType(), 
                                             thisAw.getTask(), thisAw.getNote());
      }
  	  dayEntity.setNotes(notesText.getText()); // And lastly update our notes
  	  return true;
  	}
    return false; // Not OK to save
  }
  
  /**
   * Adds a widget for the given activity to this panel.
   */
  private void addActivity(Activity act) {
  	PastActivityWidget paw = new PastActivityWidget(act,this);
  	activityList.add(act);
  	activityMap.put(act,paw);
    // The panel hears the widget's time changes and forwards them through timeElementChanged.
    paw.addTimeElementListener(this);
    add(paw);
  }
  
  /**
   * Adds a new blank activity to our DayEntity, using the time of the last
   * activity or else the day's date. Adds it at the end despite time.
   */
  public void addBlankActivity() {
  	Date d = null;
  	int numComps = countComponents();     // How many things do we have?
  	// Given the order widgets, notes, instructions, more than two components means at least one
  	// widget.
  	if (numComps > 2) {                   // Something more than notes and instructions
      // Index numComps - 3 is the last widget. With 2 widgets there are 4 components and index 1
      // is the second widget.
      PastActivityWidget lastPaw = (PastActivityWidget)getComponent(numComps - 3); // Get one before notes
      d = lastPaw.getTime();  // Use the time from the previous one
    } else {
	  d = dayEntity.getDate(); // Use the day-of date
    }
    Activity act = new Activity(ActivityManager.getType(0),
                                Task.defaultTask, d);
    System.out.println("Adding a blank activity: " + act);
    // No widget is added here. Widgets are only created in addActivity, which activityAdded and
    // setActivities call.
    dayEntity.addActivity(act);          // Add to the DayEntity
    notifyTimeElementListeners();        // Tells editor something has changed
  }

	/**
	 * Tests whether the widgets belonging to each activity are in chronological sequence.
	 * Returns true if they are and false if not.
	 */	
	public boolean testSequence() {
    boolean retVal = true;   // Chronologically sequenced
    Date currTime = null;
    // Go through each Activity and make sure none has an earlier time than the one before
    Iterator iter = activityList.iterator();
    while (iter.hasNext()) {                 // Go through each in order
	  Activity thisAct = (Activity)iter.next();
	  PastActivityWidget thisAw = (PastActivityWidget)activityMap.get(thisAct);

      // Uses the times shown in the widgets, not the values stored in the activities, since those
      // are only copied on save.
      Date thisTime = thisAw.getTime();      // Grab this time
      // Equal times pass, and only a strictly earlier time fails. An empty or single-entry list
      // counts as in sequence.
      if (currTime != null && thisTime.compareTo(currTime) < 0) { // Oops, not in sequence
        retVal = false;
        break;
      }
      currTime = thisTime;                   // For the next pass
    }
    return retVal;
  }
	
	/**
	 * Called when an activity has been removed. Removes its widget and
	 * refreshes ourselves.
	 */	
  public void activityRemoved(Activity act) {
  	PastActivityWidget aw = (PastActivityWidget)activityMap.get(act);
  	// Unregisters first so the detached widget no longer forwards time changes to this panel.
  	aw.removeTimeElementListener(this);
    remove(aw);
  	activityMap.remove(act);
  	activityList.remove(act);
    owner.refreshMe(this);
  }

	/**
	 * Called when an activity has been added.
	 */	
  public void activityAdded(Activity act) {
  	// Instructions must come off first, because removeNotes only removes the notes panel when it
  	// is the last component.
  	removeInstructions();
  	removeNotes();          // Get rid of the notes text panel
    addActivity(act);       // Add the new one
  	// Re-adding notes and then instructions puts both back after the new widget.
  	addNotes();             // And replace it
  	addInstructions();
    owner.refreshMe(this);
  }
  
	/**
	 * Fired when the activity list itself has been changed. This resets our entire list.
	 */	
  public void activityListChanged(Activity[] activities) {
  	setActivities(activities);
    owner.refreshMe(this);
  }
  
  public void taskListChanged(Task[] tasks) {
    // Each widget gets the new task list so its choices stay current.
    Iterator iter = activityList.iterator();  
    while (iter.hasNext()) {
      Activity thisKey = (Activity)iter.next();  // First grab the next activity
      PastActivityWidget aw = (PastActivityWidget)activityMap.get(thisKey);
      aw.renewTasks(tasks);
    }
  }
  public void activityTypeListChanged(Project[] acts) {
    // Each widget gets the new activity type list so its choices stay current.
    Iterator iter = activityList.iterator();  
    while (iter.hasNext()) {
      Activity thisKey = (Activity)iter.next();  // First grab the next activity
      PastActivityWidget aw = (PastActivityWidget)activityMap.get(thisKey);
      aw.renewActivityTypes(acts);
    }
  }
  public void notesChanged() {
  	// Replaces whatever is in the text area, including unsaved typing, with the day entity's
  	// notes.
  	notesText.setText(dayEntity.getNotes());
  }
  
  public void anActivityChanged(Activity act) {
  	// Ignores activities that have no widget in this panel.
  	if (activityList.contains(act)) {          // One of ours?
  	  PastActivityWidget paw = (PastActivityWidget)activityMap.get(act);
      paw.revertValues();
      owner.refreshMe(this);
    }
  }
	/**
	 * Removes an activity and refreshes ourselves.
	 * We initiate only - a callback informs subscribers.
	 */	
  public void removeActivity(Activity act) {   
  	// The widget is removed later, in activityRemoved, not here.
  	dayEntity.removeActivity(act);            // Just request the remove
  	notifyTimeElementListeners();
  }

  /**
   * Moves this activity forward in the activity list.
   */ 
  public void moveActivityForward(Activity act) {
  	moveActivity(act,1);
  }
  
  /**
   * Moves this activity back in the activity list.
   */ 
  public void moveActivityBack(Activity act) {
  	moveActivity(act,-1);
  }

  /**
  	* Moves the activity by a increment that can be either positive or negative.
  	*/
  private void moveActivity(Activity act, int byHowMuch) {
  	int actsLen = activityList.size();              // Number of activities we have
  	int actLoc = activityList.indexOf(act);         // Current location for moved activity
  	// The target index must lie in 0 to size-1; otherwise nothing happens.
  	if (isWithinRange(actsLen, actLoc, byHowMuch)) {   // Ok to move it
  	  // Tell the dayEntity that we are moving
  	  dayEntity.moveActivityTo(act, actLoc + byHowMuch);
  	  notifyTimeElementListeners();                // Any editing manager should know about this

  	  // Swaps the two entries, so moving B by +1 in [A, B, C] gives [A, C, B].
  	  Activity swappedAct = (Activity)activityList.get(actLoc + byHowMuch);
  	  activityList.set(actLoc + byHowMuch, act);
  	  activityList.set(actLoc, swappedAct);        // We have to switch places with the other one
	  // Widgets are reused from activityMap and re-added in the new list order, with notes and
	  // instructions last to keep the component order.
	  removeAll();                              // Remove everything - we need to rebuild the list
  	  Iterator iter = activityList.iterator();
  	  while (iter.hasNext()) {                  // Rebuild it
  	  	PastActivityWidget thisPaw = (PastActivityWidget)activityMap.get(iter.next());
  	  	add(thisPaw);
  	  }
  	  addNotes();
  	  addInstructions();
 	  owner.refreshMe(this);
  	}
  }
  
  /**
   * Is this a legal place to move the activity? Returns true or false
   * based on input.
   */
  private boolean isWithinRange(int numElements, int location, int movement) {
  	// Example: with 3 elements, location 2 and movement +1 give 3, past the last index 2, so the
  	// result is false.
  	if (location + movement >= 0 && (location + movement) <= (numElements -1))
  	  return true;
  	return false;
  }
 
  /**
   * Fixed insets of 10 at the top and 6 on the left. The same Insets object is returned on each
   * call.
   */
  public Insets getInsets() {
    return insets;
  }
}
