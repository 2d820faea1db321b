package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every line of time logged by TimeBox falls under a Day, represented by a <code>DayEntity</code>.
 */

public class DayEntity {

	private Date date;
	private Date monday;
	private Vector activities;
	private String notes;
	private Vector dayEntityListeners = new Vector();

	/**
	 * Reuses the day already on record for today through XmlTimeReader; a new empty day is only
	 * built when no record exists.
	 */
	public static DayEntity newInstance()
	{
		if(!DayEntity.existsCurrentDay())
			return new DayEntity();
		else
			return XmlTimeReader.getCurrentDay();
	}

	/**
	 * Constructor for a DayEntity that uses today's date.
	 */
	public DayEntity() {
		// The week is fixed at construction; moving date later would not move monday.
		date = new Date(TBUtils.getCurrentTime());
		monday = makeMonday();
		activities = new Vector(5);
	}	// constructor

	/**
	 * Constructor that takes a date, then works back to the closest Monday.
	 */
	public DayEntity(Date d) {
		// Example: a Wednesday gives the Monday two days before it.
		date = d;
		monday = makeMonday();
		activities = new Vector(5);
	}	// constructor

	/**
	 * Replaces the Activity objects that make up this DayEntity and
	 * notifies the listeners of the new list.
	 */
	public void setActivities(Vector v) {
		// The Vector is kept as passed, not copied, and must hold only Activity objects or the
		// cast below fails.
		activities = v;

		// Listeners get an array of the new list, so they cannot change the stored Vector through
		// it.
		Activity[] acts = new Activity[v.size()];
		int count = 0;
		Enumeration enm = v.elements();
		while (enm.hasMoreElements())
			acts[count++] = (Activity) enm.nextElement();

		Enumeration enmL = dayEntityListeners.elements();
		while(enmL.hasMoreElements())
		{
			DayEntityListener del = (DayEntityListener)enmL.nextElement();
			del.activityListChanged(acts);
		}
	}

	/**
	* Moves an activity to the index position in the Activity list.
	* Only works if the Activity is one of the Day's Activities (i.e., if the Activity
	* belongs to this Day.
	* @param act the Activity
	* @param index the new index position
	*/
	public void moveActivityTo(Activity act, int index)
	{
		// Listeners are not notified of the move.
		if(!activities.contains(act))
			return;
		// The index counts positions after removal, so it must lie from 0 to size minus one or
		// insertElementAt throws after the activity has already been removed.
		activities.remove(act);
		activities.insertElementAt(act, index);
	}

	/**
	* If this DayEntity contains this Activity, return true; otherwise false.
	*/
	public boolean containsActivity(Activity a)
	{
		return activities.contains(a);
	}

	/**
	* Does the DayEntity have an Activity where the type is this Activity Type?
	* Returns true if it does; otherwise, false.
	*/
	public boolean containsActivityType(Project at)
	{
		boolean retVal = false;
		Activity act;
		Enumeration enm = activities.elements();
		// A null project always gives false without scanning.
		while(enm.hasMoreElements() && at != null)
		{
			act = (Activity)enm.nextElement();
			if(at.equals(act.getType()))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	* Does the DayEntity have an Activity where the task is this Task?
	* Returns true if it does; otherwise, false.
	*/
	public boolean containsTask(Task t)
	{
		boolean retVal = false;
		Activity act;
		Enumeration enm = activities.elements();
		// A null task always gives false without scanning.
		while(enm.hasMoreElements() && t != null)
		{
			act = (Activity)enm.nextElement();
			if(t.equals(act.getTask()))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	* adds a DayEntityListener that listens for Activities being bolted onto the list.
	*/
	public void addDayEntityListener(DayEntityListener del)
	{
		dayEntityListeners.add(del);
	}

	/**
	* removes a DayEntityListener that no longer wants to listen for Activities being added to the list.
	*/
	public void removeDayEntityListener(DayEntityListener del)
	{
		dayEntityListeners.remove(del);
	}

	public void setDayEntityListeners(Vector vec)
	{
		dayEntityListeners = vec;
	}

	public Vector getDayEntityListeners()
	{
		return dayEntityListeners;
	}

	/**
	 * Works back from <code>date</code> to find <code>date</code>'s closest Monday.
	 */
	private Date makeMonday() {
		int daysAgo = 0;

		// Sunday steps forward one day, so a Sunday belongs to the week of the following Monday,
		// not the preceding one; the other days step back.
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int currDay = cal.get(Calendar.DAY_OF_WEEK);

		switch (currDay) {
			case Calendar.SUNDAY: 
			daysAgo = 1;
			break;

			case Calendar.MONDAY: 
			break;

			case Calendar.TUESDAY: 
			daysAgo = -1;
			break;

			case Calendar.WEDNESDAY: 
			daysAgo = -2;
			break;

			case Calendar.THURSDAY: 
			daysAgo = -3;
			break;

			case Calendar.FRIDAY: 
			daysAgo = -4;
			break;

			case Calendar.SATURDAY: 
			daysAgo = -5;
			break;
		}

		cal.add(Calendar.DATE, daysAgo);

		return cal.getTime();

	}	// makeMonday

	/**
	* Gets the name of the XML file for this DayEntity.
	*/
	public String getFileName()
	{
		// Example: 24 May 2001 gives "2001-04-24.xml", with the month zero-based.
		return constructFileName(getDate()) + ".xml";
	}

	/**
	* Gets the name of the date in a readable format, not with numbers
	* representing the month.
	*/
	public String getReadableDate()
	{
		return convertMonthIntToMonthAbbr(constructFileName(getDate()));
	}

	/**
	* Gets the name of the Monday date in a readable format, not with numbers
	* representing the month.
	*/
	public String getReadableMonday()
	{
		return convertMonthIntToMonthAbbr(constructFileName(getMonday()));
	}

	/**
	* Returns the name of the directory of the WorkWeek folder where this
	* DayEntity will be logged.
	*/
	public String getDirectoryName()
	{
		// Every day of a week shares the folder named for that week's Monday.
		return constructFileName(getMonday()) + TimeWriter.fileSep;
	}

	/**
	* Returns the date of this Day.
	*/
	public Date getDate() {
		return date;
	}

	/**
	* Returns the Monday that represents which work week
	* this Day lies within.
	*/
	public Date getMonday() {
		return monday;
	}

	/**
	* Sets the notes for this Day.
	*/
	public void setNotes(String s)
	{
		notes = s;
		Enumeration enm = dayEntityListeners.elements();
		while(enm.hasMoreElements())
		{
			DayEntityListener del = (DayEntityListener)enm.nextElement();
			del.notesChanged();
		}
	}

	/**
	 * Returns the text from logging notes for this Day.
	 */
	public String getNotes() {
		// Never returns null; a missing note reads as "".
		return notes == null ? "" : notes.trim();
	}

	/**
	 * Returns all notes associated with this DayEntity, including the
	 * day notes itself and all Activity notes.
	 */
	public String getAllNotes()
	{
		// Parts are joined with "; " only between non-blank entries. Example: day note "a" and
		// activity notes "b", blank and "c" give "a; b; c".
		StringBuffer sb = new StringBuffer();

		sb.append(getNotes()); // the day's notes

		// the activity notes
		Iterator iter = activities.iterator();
		while(iter.hasNext())
		{
			Activity a = (Activity)iter.next();
			String note = a.getNote();
			if(note != null && !"".equals(note.trim()))
			{
				if(sb.length() > 0) sb.append("; ");
				sb.append(note);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns all Activity objects, mapped to their notes, for this Day.
	 */
	public Map getTimeNotes()
	{
		// the activity notes
		Iterator iter = activities.iterator();
		// Activities with a null or blank note are left out.
		Map retMap = new HashMap();
		while(iter.hasNext())
		{
			Activity a = (Activity)iter.next();
			String note = a.getNote();
			if(note != null && !"".equals(note.trim()))
			{
				retMap.put(a, note);
			}
		}
		return retMap;
	}

	/**
	 * Inserts this Activity into this Day, in the appropriate
	 * order, based upon which Activities are earlier and later in the
	 * Day.
	 */
	public void addActivity(Activity a) {
		// Keeps activities sorted by time. The new one goes before the first strictly later
		// activity, so one with an equal time lands after the existing ones.
		Iterator iter = activities.iterator();
		long time = a.getTime().getTime();
		int count = 0;
		while(iter.hasNext())
		{
			Activity thisAct = (Activity)iter.next();
			long thisTime = thisAct.getTime().getTime();
			if(thisTime > time)
			{
				// Listeners are notified once, on whichever path inserts the activity.
				activities.insertElementAt(a, count);
				Enumeration enm = dayEntityListeners.elements();
				while(enm.hasMoreElements())
				{
					DayEntityListener del = (DayEntityListener)enm.nextElement();
					del.activityAdded(a);
				}
				return;
			}
			count++;
		}
		// the incoming activity is the latest of the set; just add it to the end
		activities.add(a);
		Enumeration enm = dayEntityListeners.elements();
		while(enm.hasMoreElements())
		{
			DayEntityListener del = (DayEntityListener)enm.nextElement();
			del.activityAdded(a);
		}
	}

	/**
	* Convenience method to add an Activity, given the Project and Task as nicknames.
	* The appropriate Activity object will be created and added with the current time.
	* @param atNickname Nickname of the Project
	* @param tNickname Nickname of the Task
	*/
	public void addActivity(String atNickname, String tNickname)
	{
		addActivity(atNickname, tNickname, new Date(TBUtils.getCurrentTime()));
	}

	/**
	* Convenience method to add an Activity, given the Project and Task as nicknames.
	* The appropriate Activity object will be created and added.
	* @param atNickname Nickname of the Project
	* @param tNickname Nickname of the Task
	* @param d Date object of this Activity
	*/
	public void addActivity(String atNickname, String tNickname, Date d)
	{
		if (atNickname == null || tNickname == null)
			throw new NullPointerException("When adding an Activity by passing Project and Task nicknames, both need to be non-null. In this case, Project nickname = " + atNickname + "; Task nickname = " + tNickname);

		Project type = null;
		Task task = null;
		// Only active projects and tasks are searched.
		Project[] types = ActivityManager.getActiveTypes();
		Task[] tasks = ActivityManager.getActiveTasks();

		int len = types.length;
		for(short i = 0; i < len; i++)
			if(atNickname.equals(types[i].getNickName()))
			{
				type = types[i];
				break;
			}
		len = tasks.length;
		for(short i = 0; i < len; i++)
			if(tNickname.equals(tasks[i].getNickName()))
			{
				task = tasks[i];
				break;
			}

		// An unmatched nickname throws instead of adding an activity with a missing project or
		// task.
		if(type == null || task == null)
			throw new NullPointerException("When adding an Activity by passing Project and Task nicknames, both need to resolve to non-null entities. In this case, Project = " + type + "; Task = " + task);

		addActivity(new Activity(type, task, d));
	}

	/**
	* Remove this Activity from this DayEntity.
	*/
	public void removeActivity(Activity a)
	{
		activities.remove(a);
		Enumeration enm = dayEntityListeners.elements();
		while(enm.hasMoreElements())
		{
			DayEntityListener del = (DayEntityListener)enm.nextElement();
			del.activityRemoved(a);
		}
	}

	/**
	 * Returns the total number of activities in this Day.
	 */
	public int getNumberOfActivities() {
		return activities.size();
	}

	/**
	 * Returns all Activity objects for this Day.
	 */
	public Activity[] getActivities() {
		Activity[] actArray = new Activity[activities.size()];
		Enumeration e = activities.elements();
		short i = 0;
		while (e.hasMoreElements()) {
			actArray[i] = (Activity) e.nextElement();
			i++;
		}
		return actArray;
	}

	/**
	 * Returns all Activity objects for this Day in the form of a Vector.
	 */
	public Vector getActivitiesVector()
	{
		// This is the live list; changes made through it skip the time ordering and the listeners.
		return activities;
	}

	/**
	 * Returns the total minutes for all Activities from an Activity of
	 * this Type.
	 * Remember: "type" is "project" in the general sense; the index refers
	 * to the list of active types as defined in ActivityManager.
	 */
	public float getTotalMinutes(int requestedType) {
		// An index outside the active project list gives 0 instead of throwing.
		if(requestedType >= ActivityManager.getNumActiveTypes() ||
		requestedType < 0)
			return (float)0;
		String requestedTypeKey = ActivityManager.getType(requestedType).getKey();
		// A null task key means all tasks.
		return getTotalMinutes(requestedTypeKey, null);
	}

	/**
	 * Returns the total minutes for all Activities of this Type in this Day.
	 */
	public float getTotalMinutes(String requestedTypeKey, String requestedTaskKey) {

		Activity[] currActivities = getActivities();
		int currActLen = currActivities.length;

		if(currActLen == 0) return 0;

		// now to calculate minutes for each day

		// Forget using the final date; use the "now" if the user isn't off
		// the clock. We have to essentially append an "off-clock" Activity
		// to the end of the Activities so that the math will successfully
		// crunch the final Activity's time.
		Activity lastActivity = currActivities[currActLen-1];
		// Without a closing activity, the last activity would have no end time and its time would
		// be lost.
		if(!"Off-clock".equals(lastActivity.getTypeKey()))
		{
			int i = currActLen;
			Activity[] currActivities2 = new Activity[i+1];
			for(short j = 0; j < currActLen; j++)
				currActivities2[j] = currActivities[j];
			currActivities2[i] = getFinalActivity();
			currActivities = currActivities2;
		}
		currActLen = currActivities.length;
		int currActLenMinus = currActLen-1;

		long milliOne;
		long milliTwo;
		long totalMilliseconds = 0;

		for (short i = 0; i < currActLenMinus; i++) {
			Activity thisAct = currActivities[i];
			Project thisType = thisAct.getType();
			String typeKey = thisType.getKey();
			if(requestedTypeKey != null && !requestedTypeKey.equals(typeKey))
				continue;

			Task thisTask = thisAct.getTask();
			// An activity with no task counts as the default task.
			if(thisTask == null) thisTask = Task.defaultTask;
			String taskKey = thisTask.getKey();
			if(requestedTaskKey != null && !requestedTaskKey.equals(taskKey))
				continue;


			milliOne = currActivities[i].getTime().getTime();
			milliTwo = currActivities[i + 1].getTime().getTime();
			// Each activity is credited from its own time up to the next activity's time.
			totalMilliseconds += milliTwo - milliOne;

		}
		// The sum is divided as a long, so part minutes are dropped: 90,000 ms gives 1.0.
		float retVal = totalMilliseconds/(1000L*60);
		// Out-of-order times can make the sum negative; it is clamped at zero.
		if(retVal < 0) retVal = 0;
		return retVal;
	}	// getTotalMinutes

	/**
	* Gets the total minutes spent on all Activities inside this day.
	*/
	public float getTotalMinutes()
	{
		Activity[] currActivities = getActivities();

		if(currActivities.length == 0) return 0;

		float retVal = 0;

		// see comments in other getTotalMinutes method for information
		Activity lastActivity = currActivities[currActivities.length-1];
		if(!"Off-clock".equals(lastActivity.getTypeKey()))
		{
			int i = currActivities.length;
			Activity[] currActivities2 = new Activity[i+1];
			for(short j = 0; j < currActivities.length; j++)
				currActivities2[j] = currActivities[j];
			currActivities2[i] = getFinalActivity();
			currActivities = currActivities2;
		}

		long milliOne;
		long milliTwo;
		long milliOneInt;
		long milliTwoInt;
		for (short i = 0; i < currActivities.length - 1; i++) {

			milliOne = currActivities[i].getTime().getTime();
			milliTwo = currActivities[i + 1].getTime().getTime();
			// Each time is cut to whole minutes before subtracting, so 10:00:50 to 10:01:10 counts
			// 1 minute, not 0.33.
			milliOneInt = milliOne/(1000l * 60);
			milliTwoInt = milliTwo/(1000l * 60);
			Activity currA = currActivities[i];
			String typeKey = currA.getType().getKey();
			if (!"Off-clock".equals(typeKey)) {
				float mins = milliTwoInt - milliOneInt;
				retVal += mins;
			}
		}
		return retVal;
	}	// getTotalMinutes

	/**
	* Returns total minutes logged for each Activity Type and Task in this Day.
	*/
	public TimeMatrix getTotalMinutes(List requestedTypes, List requestedTasks) throws Exception {

		long milliOne;
		long milliTwo;
		Activity currA;
		String typeKey;
		String taskKey;
		long milliOneFlt;
		long milliTwoFlt;
		float mins;

		Activity[] currActivities = getActivities();
		TimeMatrix timeMatrix = new TimeMatrix();

		if(currActivities.length == 0) return timeMatrix;

		// If lists are null, they mean "all"; the null List is set to all active Entities.

		if(requestedTasks == null)
		{
			// A null list means every active task.
			Task[] tt = ActivityManager.getActiveTasks();
			int len = tt.length;
			requestedTasks = new ArrayList();
			for(int i = 0; i < len; i++)
				requestedTasks.add(tt[i]);
		}

		if(requestedTypes == null)
		{
			// A null list means every active project.
			Project[] pp = ActivityManager.getActiveTypes();
			int len = pp.length;
			requestedTypes = new ArrayList();
			for(int i = 0; i < len; i++)
				requestedTypes.add(pp[i]);
		}

		// preload the TimeMatrix with all requested Type and Task combinations

		Iterator iter = requestedTypes.iterator();
		while(iter.hasNext()){

			Project thisType = (Project)iter.next();
			Iterator iter2 = requestedTasks.iterator();
			while(iter2.hasNext())
			{
				Task thisTask = (Task)iter2.next();
				// Every requested pair starts at zero, so pairs with no logged time still appear
				// and containsEntry below works as the filter.
				timeMatrix.put(thisType.getKey(), thisTask.getKey(), new Float(0f));
			} // while
		} // while

		// Forget using the final date; use the "now" if the user isn't off
		// the clock. We have to essentially append an "off-clock" Activity
		// to the end of the Activities so that the math will successfully
		// crunch the final Activity's time.
		Activity lastActivity = currActivities[currActivities.length-1];
		if(!"Off-clock".equals(lastActivity.getTypeKey()))
		{
			int i = currActivities.length;
			Activity[] currActivities2 = new Activity[i+1];
			for(short j = 0; j < currActivities.length; j++)
				currActivities2[j] = currActivities[j];
			currActivities2[i] = getFinalActivity();
			currActivities = currActivities2;
		}

		for (short i = 0; i < currActivities.length - 1; i++) {
		
			currA = currActivities[i];
		
			// A null activity or project aborts the whole total rather than skipping it.
			if (currA == null || currA.getType() == null)
				throw (new Exception("Activity type is not recognizable"));
			
			typeKey = currA.getType().getKey();

			// skip Off-clock Activities, which do not cause cumulative time to click
			if (!"Off-clock".equals(typeKey))
			{
				taskKey = (currA.getTask() == null ? Task.defaultTask : currA.getTask()).getKey();

				// only search if the types and tasks are in the lists passed in
				if(!timeMatrix.containsEntry(typeKey, taskKey))
					continue;

				milliOne = currA.getTime().getTime();

				milliTwo = currActivities[i + 1].getTime().getTime();
				// Same whole-minute cut as above, per activity.
				milliOneFlt = milliOne/(1000l * 60);
				milliTwoFlt = milliTwo/(1000l * 60);
				Float preMins = timeMatrix.getTypeTaskMinutes(typeKey, taskKey);
				mins = preMins.floatValue();
				mins += milliTwoFlt - milliOneFlt;
				// stuff it back inside
				timeMatrix.put(typeKey, taskKey, new Float(mins));

			} // if

		} // for

		return timeMatrix;
	}	// getTotalMinutes

	/**
	* Gets the Activity object of the last Activity logged in today's file.
	*/
	public Activity getLastActivityLogged()
	{
		// Null for an empty day.
		if(activities.size() < 1)
			return null;
		return (Activity)activities.elementAt(activities.size()-1);
	}

	/**
	 * In the case where no off-clock Activity is logged, the trailing time
	 * in the day is treated as ending with an off-clock Activity. For today
	 * it is created as of this moment; for other days at 23:59 of that day.
	 * This Activity is not added to the Day.
	*/
	private Activity getFinalActivity()
	{

		Date d = new Date(TBUtils.getCurrentTime());
		String todayFile = constructFileName(d);
		String currFile = constructFileName(date);

		// Days are compared as date strings, so any time on the same calendar day counts as today.
		if(todayFile.equals(currFile))
		{
			Activity a = new Activity(Activity.offClockActivity, Task.defaultTask);
			return a;
		}
		// else...
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Seconds and milliseconds are carried over from date unchanged.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		Activity a = new Activity(Activity.offClockActivity, Task.defaultTask, cal.getTime());
		return a;

	}

	/**
	* Outputs a single XML <i>day</i> element, containing all Activities for that day
	 * and the day notes.
	*/
	public String toXml() {

		StringBuffer sb = new StringBuffer(512);

		//adds all Activities, then Notes
		Activity[] activities = getActivities();
		String lineSep = TimeWriter.lineSep;
		// Activities are written in stored order, then the notes, which are trimmed by getNotes.
		sb.append("<DayTime:Day xmlns:DayTime=\"http://www.daytime.example\">" + lineSep);
		for (int i = 0; i < activities.length; i++)
			sb.append(activities[i].toXml() + lineSep);
		sb.append("  " + "<DayTime:Notes><![CDATA[" + getNotes() + "]]></DayTime:Notes>" + lineSep);
		sb.append("</DayTime:Day>");
		return sb.toString();
	}

	/**
	 * Checks, via TimeWriter, whether a record for the current day already exists.
	 */
	public static boolean existsCurrentDay()
	{
		TimeWriter tw = new TimeWriter();
		// Builds a throwaway day for the current date only to ask TimeWriter about it.
		return tw.existsCurrentDay(new DayEntity());
	}

	/**
	 * Turns "2001-04-24" into "2001-May-24" using the zero-based month. Anything that is not three
	 * parts with a valid month index comes back unchanged.
	 */
	public static String convertMonthIntToMonthAbbr(String fileName)
	{
		StringTokenizer tok = new StringTokenizer(fileName, "-");
		if(tok.countTokens() != 3)
			return fileName;
		String year = null;
		String month = null;
		String day = null;
		int count = 0;
		while(tok.hasMoreTokens())
		{
			try{
				switch(count)
				{
					case 0:
					year = tok.nextToken();
					break;
					case 1:
					int monthInt = Integer.parseInt(tok.nextToken());
					month = monthNames[monthInt];
					break;
					case 2:
					day = tok.nextToken();
					break;
				}
			}
			catch(Exception e)
			{
			}
			count++;
		}

		if(year == null || month == null || day == null)
			return fileName;

		return year + '-' + month + '-' + day;
	}

	/**
	 * Shared across calls; Calendar is not thread-safe, hence the lock on it.
	 */
	private static Calendar calder = new GregorianCalendar();

	public static String constructReadableDateString(Date d)
	{
		// Example: 4 May 2001 gives "2001-May-4"; the day is not zero-padded.
		synchronized(calder) {
			StringBuffer sb = new StringBuffer();
			calder.setTime(d);
			sb.append(calder.get(Calendar.YEAR)); sb.append("-");
			sb.append(monthNames[calder.get(Calendar.MONTH)]); sb.append("-");
			sb.append(calder.get(Calendar.DAY_OF_MONTH));
			return sb.toString();
		}
	}

	/**
	 * Turns "2001-May-24" into "2001-04-24", the inverse of convertMonthIntToMonthAbbr. An unknown
	 * abbreviation comes back unchanged.
	 */
	public static String convertMonthAbbrToMonthInt(String fileName)
	{
		StringTokenizer tok = new StringTokenizer(fileName, "-");
		if(tok.countTokens() != 3)
			return fileName;
		String year = null;
		String month = null;
		String day = null;
		int count = 0;
		while(tok.hasMoreTokens())
		{
			try{
				switch(count)
				{
					case 0:
					year = tok.nextToken();
					break;
					case 1:
					String monthString = tok.nextToken();
					for(int i = 0; i < monthNames.length; i++)
						if(monthNames[i].equals(monthString))
						{
							month = (i < 10 ? "0" : "") + i;
							break;
						}
					break;
					case 2:
					day = tok.nextToken();
					break;
				}
			}
			catch(Exception e)
			{
			}
			count++;
		}

		if(year == null || month == null || day == null)
			return fileName;

		return year + '-' + month + '-' + day;
	}

	/**
	* From a standard Date, this method returns a data string segment
	* that contains the year, month, and day in the format YYYY-MM-DD,
	* where the month is zero-based.
	*/
	public static String constructFileName(Date d)
	{
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(Calendar.YEAR)); sb.append("-");
		int mon = cal.get(Calendar.MONTH);
		// Month and day are padded to two digits so names sort in date order within a year.
		sb.append(mon < 10 ? "0" : ""); sb.append(mon);
		sb.append("-");
		sb.append(cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "");
		sb.append(cal.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}

	/**
	* From a file pathname, determines the last segment, which is the file segment, and
	* excludes the file extension if present.
	*/
	public static Date deconstructFilePath(String filePath)
	{
		// The last of the native, "/" and "\\" separators is used, so paths in either style work
		// on any platform.
		String sepNative = System.getProperty("file.separator", "/");
		String sepUnix = "/";
		String sepWin = "\\";
		int lastSep = filePath.lastIndexOf(sepNative);
		int unixLastSep = filePath.lastIndexOf(sepUnix);
		if(unixLastSep > lastSep) lastSep = unixLastSep;
		int winLastSep = filePath.lastIndexOf(sepWin);
		if(winLastSep > lastSep) lastSep = winLastSep;
		if(lastSep != -1 && lastSep < filePath.length())
			return deconstructFileName(filePath.substring(lastSep+1));
		// else...
		return deconstructFileName(filePath);
	}

	/**
	* From a file name segment, determines the Date used to name the file itself.
	* @param fileNameTemp May be either of the following formats: "2001-05-24.xml" or "2002-07-19" (without extension).
	*/
	public static Date deconstructFileName(String fileNameTemp)
	{

		// Everything from the first dot on is dropped, so "2001-04-24.xml" and "2001-04-24" parse
		// alike.
		int whereIsDot = fileNameTemp.indexOf('.');
		String fileName = null;
		if(whereIsDot != -1)
			fileName = fileNameTemp.substring(0, whereIsDot);
		else
			fileName = fileNameTemp;

		StringTokenizer tok = new StringTokenizer(fileName, "-");
		int year = 0;
		int month = 0;
		int day = 0;
		int count = 0;
		while(tok.hasMoreTokens())
		{
			try{
				switch(count)
				{
					case 0:
					year = Integer.parseInt(tok.nextToken());
					break;
					case 1:
					month = Integer.parseInt(tok.nextToken());
					break;
					case 2:
					day = Integer.parseInt(tok.nextToken());
					break;
				}
			}
			catch(Exception e)
			{
				// A part that fails to parse is reported and left at 0.
				ExceptionManager.showException(e);
			}
			count++;
		}

		Calendar cal = new GregorianCalendar();
		// Milliseconds are cleared because set(year, ...) does not touch them, so equal names give
		// equal Dates.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		// The month is passed as stored, which matches the zero-based month that constructFileName
		// writes.
		cal.set(year, month, day, 0, 0, 0);

		return cal.getTime();

	}

	public static boolean isValidDirectoryName(String name)
	{
		// Only the count of dash-separated parts is checked; "a-b-c" passes.
		StringTokenizer tok = new StringTokenizer(name, "-");
		if(tok != null && tok.countTokens() == 3)
			return true;
		else
			return false;
	}

	/**
	 * Indexed by zero-based month, as Calendar.MONTH returns it.
	 */
	public static final String[] monthNames = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

} // class DayEntity
