package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityListener;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.DayEntityListener;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * activityList holds display order and activityMap links each activity to its widget; every add,
 * move or remove must update both and the panel's children so all three stay in the same order.
 */
public class TimeEditPanel extends JPanel implements TimeEditManager,
	DayEntityListener, ActivityListener
{

	private Map activityMap = new HashMap(); // map belonging to
	// this day object
	private List activityList = new ArrayList();//list belonging to this day
	//object
	private RefreshableOwner owner;//who owns this panel

	/**
	 * Create a TimeEditPanel to enable editing of a list of objects,
	 */
	public TimeEditPanel(RefreshableOwner refreshableOwner)
	{
		super();
		owner = refreshableOwner;
		// Registers for activity-manager and today's day events so the panel follows changes made
		// elsewhere.
		ActivityManager.addActivityListener(this);

		TimeTracker tt = TimeTracker.getInstance();
		DayEntity de = tt.getToday();
		de.addDayEntityListener(this);

		setLayout(new RowLayout(1, false));
		setBackground(Color.white);
		setOpaque(true);
	}//end default constructor

	public void setActivities(Activity[] activities)
	{
		clearAll();//get rid of old entries in this map/list
		for (int i = 0; i < activities.length; i++)
		{
			Activity thisAct = activities[i];
			// Duplicate activities in the array are skipped; only the first occurrence gets a
			// widget.
			if (!activityMap.containsKey(thisAct))
				addActivity(activities[i]);
		}//end for loop

		//reorder them if they're out of sequence
		if (!testSequence())
		{
			// The list is not re-sorted here; instead every widget is told to editActivity.
			Iterator iter = activityList.iterator();
			ActivityWidget actW;
			while (iter.hasNext())
			{
				actW = (ActivityWidget) activityMap.get(iter.next());
				actW.editActivity();
			}//end while loop

			return;
		}//endif
	}//end method setActivities

	public void clearAll()
	{
		activityMap.clear();
		activityList.clear();
		removeAll();
	}//end method clearAll

	public void addActivity(Activity act)
	{
		ActivityWidget aw = new ActivityWidget(act, this);
		activityList.add(act);
		activityMap.put(act, aw);
		add(aw);
		// A y of twice the panel height lies past the bottom, so the view scrolls toward the
		// newest widget.
		scrollRectToVisible(new Rectangle(0, getHeight() * 2, 1, aw.getHeight()));
	}//end method addActivity

	public void addActivity(Activity act, int index)
	{
		ActivityWidget aw = new ActivityWidget(act, this);
		// The same index goes to the list and the container so screen order matches list order.
		activityList.add(index, act);
		activityMap.put(act, aw);
		add(aw, index);
		scrollRectToVisible(new Rectangle(0, getHeight() * 2, 1, aw.getHeight()));
	}//end method addActivity

	/**
	 * True for an empty or one-element list; times come from the widgets, not the activities, and
	 * equal times count as in order. Example: 9:00, 9:00, 8:30 fails at the third entry.
	 */
	public boolean testSequence()
	{
		boolean retVal = true;
		Date currTime = null;

		Iterator iter = activityList.iterator();
		ActivityWidget thisAw;
		Date thisTime;
		Activity thisAct;
		while (iter.hasNext())
		{
			thisAct = (Activity) iter.next();
			thisAw = (ActivityWidget) activityMap.get(thisAct);
			thisTime = thisAw.getTime();
			if ((currTime != null) && (thisTime.compareTo(currTime) < 0))
			{
				retVal = false;
				break;
			}
			else
				currTime = thisTime;
		}//end while loop

		return retVal;
	}//end method testSequence

	public void refreshScreen()
	{
		owner.refreshMe(this);
	}//end method refreshScreen

	public void notesChanged() { }

	/**
	 * Remove an Activity from the activity list and activity map.
	 *
	 * @param act
	 */
	public void activityRemoved(Activity act)
	{
		ActivityWidget aw = (ActivityWidget) activityMap.get(act);

		// The widget leaves the screen first, then both bookkeeping entries, then the owner
		// re-lays out the panel.
		remove(aw);
		activityMap.remove(act);
		activityList.remove(act);

		owner.refreshMe(this);
	}//end method activityRemoved

	/**
	 * Add an activity to the <code>activityMap</code> and the
	 * <code>activityList</code>. Each of these Map/List combinations must
	 * be in the same time order.
	 *
	 * @param act
	 */
	public void activityAdded(Activity act)
	{
		//make a time comparison
		long time = act.getTime().getTime();
		long thisTime;
		int len = activityList.size();
		boolean added = false;
		// Inserts before the first activity whose time is equal or later, so a tie goes ahead of
		// existing entries. Example: 9:00, 10:00, 11:00 plus a new 10:00 lands at index 1; if
		// nothing is later it is appended.
		for (int i = 0; i < len; i++)
		{
			Activity thisAct = (Activity) activityList.get(i);
			thisTime = thisAct.getTime().getTime();
			if (!added && (thisTime >= time))
			{
				addActivity(act, i);
				added = true;
				break;
			}//endif
		}//end for loop

		if (!added)
			addActivity(act);

		owner.refreshMe(this);
	}//end method activityAdded(Activity act)

	public void activityListChanged(Activity[] act)
	{
		setActivities(act);
		owner.refreshMe(this);
	}//end method activityListChanged

	/**
	 * Set the activity types of all ActivityWidgets to the currently active
	 * types
	 *
	 * @param acts
	 */
	public void activityTypeListChanged(Project[] acts)
	{
		Activity thisKey;
		ActivityWidget aw;
		Iterator iter = activityList.iterator();
		while (iter.hasNext())
		{
			thisKey = (Activity) iter.next();
			aw = (ActivityWidget) activityMap.get(thisKey);
			// Each widget gets the manager's current active types; the acts argument is not read.
			aw.renewActivityTypes(ActivityManager.getActiveTypes());
		}//end while loop
	}//end method activityTypeListChanged

	public void anActivityChanged(Activity activity)
	{
		// Only activities shown in this panel trigger a revert and refresh.
		if (activityList.contains(activity))
		{
			ActivityWidget aw = (ActivityWidget) activityMap.get(activity);
			aw.revertValues();
			owner.refreshMe(this);
		}//endif
	}//end method anActivityChanged

	public void taskListChanged(Task[] tasks)
	{
		Iterator iter = activityList.iterator();
		Activity thisKey;
		ActivityWidget aw;
		while (iter.hasNext())
		{
			thisKey = (Activity) iter.next();
			aw = (ActivityWidget) activityMap.get(thisKey);
			// Each widget gets the manager's current active tasks; the tasks argument is not read.
			aw.renewTasks(ActivityManager.getActiveTasks());
		}//end while loop
	}//end method taskListChanged

	/**
	 * Remove an Activity from today's DayEntity.
	 *
	 * @param act
	 */
	public void removeActivity(Activity act)
	{
		TimeTracker tt = TimeTracker.getInstance();
		// Only today's DayEntity is changed here; the panel's list, map and widget are removed in
		// activityRemoved.
		tt.getToday().removeActivity(act);
	}//end method removeActivity


	public void moveActivityForward(Activity act)
	{
		// Forward means one position toward the end of the list.
		moveActivity(act, 1);
	}//end method moveActivityForward

	public void moveActivityBack(Activity act)
	{
		moveActivity(act, -1);
	}//end method moveActivityBack

	private void moveActivity(Activity act, int byHowMuch)
	{
		int actsLen = activityList.size();
		int actLoc = activityList.indexOf(act);
		// Moves past either end are ignored. Example: with 3 entries, index 2 plus 1 gives 3,
		// which is rejected.
		if (isWithinRange(actsLen, actLoc, byHowMuch))
		{
			Activity swappedAct = (Activity) activityList.get(actLoc + byHowMuch);
			activityList.set(actLoc + byHowMuch, act);
			activityList.set(actLoc, swappedAct);
			// A container has no swap, so all children are removed and re-added in the new list
			// order.
			removeAll();
			Iterator iter = activityList.iterator();
			ActivityWidget thisAw;
			while (iter.hasNext())
			{
				thisAw = (ActivityWidget) (activityMap.get(iter.next()));
				add(thisAw);
			}//end while loop
			owner.refreshMe(this);
		}//endif
	}//end method moveActivity

	/**
	 * Test whether <code>location</code> plus <code>movement</code> is a
	 * valid index in a list of <code>numElements</code> elements.
	 *
	 * @param numElements
	 * @param location
	 * @param movement
	 */
	private boolean isWithinRange(int numElements, int location, int movement)
	{
		// Valid targets are 0 to numElements - 1; an activity not in the list has location -1, so
		// only a forward move to index 0 passes.
		if ((location + movement < 0) || (location + movement > numElements - 1))
			return false;
		else
			return true;
	}//end method isWithinRange
}//end class TimeEditPanel
