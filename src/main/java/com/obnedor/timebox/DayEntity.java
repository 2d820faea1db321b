package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A representative object for an entire day 
 */
public class DayEntity {
    /* Class members */
    private Date date;
    private Date monday;
    private Vector activities;		// vector of activities
    private String notes;			// notes string
    private Vector dayEntityListeners = new Vector();

    /* Constructor (svc) */
    public static DayEntity newInstance() {
        /* If there is a current day entity from today, use it (it will be 
         * constructed from today's file */
        if(!DayEntity.existsCurrentDay()) {
            /* If there is not a current day, instantiate a new day entity (
              * using today's date) */
            return new DayEntity();
        } else {
            // When today's file exists, the day is loaded through XmlTimeReader instead of
            // starting empty.
            return XmlTimeReader.getCurrentDay();
        }
    }
    
    /* Constructor */
    public DayEntity() {
    	date = new Date();
        // monday is derived from date, so date must be set first.
        monday = makeMonday();
        activities = new Vector(5);
    }

    /* Constructor */
    public DayEntity(Date d) {
    	date = d;
        // Same order as the no-argument constructor: date before makeMonday.
        monday = makeMonday();
    	activities = new Vector(5);
    }

    /* Methods */
    public void setActivities(Vector v) {
        // The vector is kept, not copied, so later changes to it alter this day. Listeners receive
        // an array snapshot of it.
        this.activities = v;
        
        // Calculate
        Activity[] acts = new Activity[v.size()];
        int count=0;
        for(Enumeration enumeration = v.elements(); enumeration.hasMoreElements();)
            acts[count++] = (Activity) enumeration.nextElement();
        
        // Notify
        for(Enumeration enumL = dayEntityListeners.elements(); enumL.hasMoreElements();) {
            DayEntityListener del = (DayEntityListener)enumL.nextElement();
            del.activityListChanged(acts);
        }
    }
    
    public boolean containsActivity(Activity a) {
        return activities.contains(a);
    }
    
    public boolean containsActivityType(ActivityType at) {
        boolean retVal = false;
        
        // A null type never matches, and the loop stops before touching the vector.
        for(Enumeration enumeration = activities.elements(); enumeration.hasMoreElements() && at != null;) {
            Activity act = (Activity)enumeration.nextElement();
            if(at.equals(act.getType())) {
                retVal = true;
                break;
            }
        }
        
        return retVal;
    }
    
    public boolean containsTask(Task t) {
        boolean retVal = false;
        
        for(Enumeration enumeration = activities.elements(); enumeration.hasMoreElements() && t != null;) {
            Activity act = (Activity)enumeration.nextElement();
            if(t.equals(act.getTask())) {
                retVal = true;
                break;
            }
        }
        
        return retVal;
    }
    
    public void addDayEntityListener(DayEntityListener del) {
        dayEntityListeners.add(del);
    }
    
    public void removeDayEntityListener(DayEntityListener del) {
        dayEntityListeners.remove(del);
    }

    public void setDayEntityListeners(Vector vec) {
        this.dayEntityListeners = vec;
    }
    
    /**
     * The live vector is returned; changing it changes who is notified.
     */
    public Vector getDayEntityListeners() {
        return dayEntityListeners;
    }
    
    /**
     * Gives the Monday that names this day's week directory; the time of day is carried over from
     * date.
     */
    private Date makeMonday() {
    	int daysAgo=0;
    	Calendar cal = new GregorianCalendar();
    	cal.setTime(date);
    	int currDay = cal.get(Calendar.DAY_OF_WEEK);
    	switch(currDay) {
    		case Calendar.SUNDAY: 		daysAgo = 1; break;
    		case Calendar.MONDAY:		daysAgo = 0; break;
    		case Calendar.TUESDAY: 		daysAgo = -1; break;
    		case Calendar.WEDNESDAY:	daysAgo = -2; break;
    		case Calendar.THURSDAY:		daysAgo = -3; break;
    		case Calendar.FRIDAY: 		daysAgo = -4; break;
    		case Calendar.SATURDAY: 	daysAgo = -5; break;
    	}
    	
    	// A negative count moves backwards in the calendar.
    	cal.add(Calendar.DATE, daysAgo);
    	return cal.getTime();
    }
    
    public String getFileName() {
        return DayEntity.constructFileName(this.getDate()) + ".xml";
    }

    public String getReadableDate() {
        return DayEntity.convertMonthIntToMonthAbbr(DayEntity.constructFileName(this.getDate()));
    }
    
    /**
     * Days are grouped under a directory named after their week's Monday, in the same format as
     * the file name.
     */
    public String getDirectoryName() {
        return DayEntity.constructFileName(this.getMonday()) + TimeWriter.fileSep;
    }
    
	public Date getDate() {
		return date;
	}

	public Date getMonday() {
		return monday;
	}



    /* notes methods */
    public void setNotes(String s) {
        this.notes = s;
        
        for(Enumeration enumeration = dayEntityListeners.elements(); enumeration.hasMoreElements();) {
            DayEntityListener del = (DayEntityListener) enumeration.nextElement();
            del.notesChanged();
        }
    }

    public String getNotes() {
        // Never null; always trimmed.
        return (notes == null) ? "" : notes.trim();
    }
    
    public String getAllNotes() {
        // Day notes come first, then each non-blank activity note, joined by "; ". For example,
        // notes "x" with activity notes "a", " " and "b" give "x; a; b".
        StringBuffer sb = new StringBuffer();
        sb.append(this.getNotes());
        Iterator iter = activities.iterator();
        while(iter.hasNext()) {
            Activity a = (Activity) iter.next();
            String note = a.getNote();
            if(note != null && !"".equals(note.trim())) {
                // The separator is added only once something is in the buffer, so an empty day
                // note adds no leading "; ".
                if(sb.length() > 0)
                    sb.append("; ");
                sb.append(note);
            }
        }
        
        return sb.toString();
    }
    
    public Map getTimeNotes() {
        Iterator iter = activities.iterator();
        // Keyed by Activity in a HashMap, so iteration order is not the day's order.
        Map retMap = new HashMap();
        while (iter.hasNext()) {
            Activity a = (Activity) iter.next();
            String note = a.getNote();
            if(note != null && !"".equals(note.trim())) {
                retMap.put(a, note);
            }
        }
        
        return retMap;
    }
    
    /* Activity methods */
    public void addActivity(Activity a) {
        activities.add(a);
        
        for(Enumeration enumeration = dayEntityListeners.elements(); enumeration.hasMoreElements();) {
            DayEntityListener del = (DayEntityListener)enumeration.nextElement();
            del.activityAdded(a);
        }
    }

    // Convenience methods
    // automatically resolves nicknames to objects
    public void addActivity(String atNickname, String tNickname) {
        this.addActivity(atNickname, tNickname, new Date());
    }
    
    public void addActivity(String atNickname, String tNickname, Date d) {
        // Only active types and tasks are searched. A null nickname, or one that resolves to
        // nothing, throws NullPointerException and nothing is added.
        if(atNickname != null && tNickname != null) {
            ActivityType type = null;
            Task task = null;
            
            // Resolve types and tasks
            ActivityType[] types = ActivityManager.getActiveTypes();
            Task[] tasks = ActivityManager.getActiveTasks();
            int len = types.length;
            for(short i=0; i<len; i++) {
                if(atNickname.equals(types[i].getNickName())) {
                   type = types[i];
                   break;
                }
            }
            len = tasks.length;
            for(short i=0; i<len; i++) {
                if(tNickname.equals(tasks[i].getNickName())) {
                   task = tasks[i];
                   break;
                }
            }
            
            // Did we resolve correctly?
            if(type != null && task != null) {
                this.addActivity(new Activity(type, task, d));
            } else {
                throw new NullPointerException("When adding an Activity by passing ActivityType and Task nicknames, both need to resolve to non-null entities. " +
                    "In this case, ActivityType = " + type + "; " +
                    "Task = " + task);
            }
            
        } else {
            throw new NullPointerException("When adding an Activity by passing ActivityType and Task nicknames, both need to be non-null. " +
                    "In this case, ActivityType nickname = " + atNickname + "; " +
                    "Task nickname = " + tNickname);
        }
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
        
        for(Enumeration enumeration = dayEntityListeners.elements(); enumeration.hasMoreElements();) {
            DayEntityListener del = (DayEntityListener)enumeration.nextElement();
            del.activityRemoved(a);
        }
    }

    public int getNumberOfActivities() {
        return activities.size();
    }

    public Activity[] getActivities() {
        // A new array on each call, in insertion order; changing it leaves the vector alone.
        Activity[] actArray = new Activity[activities.size()];
        Enumeration e = activities.elements();

        short i = 0;
        while (e.hasMoreElements()) {
            actArray[i] = (Activity) e.nextElement();
            ++i;
        }

        return actArray;
    }
    
    /**
     * Returns the live vector, not a copy.
     */
    public Vector getActivitiesVector() {
        return activities;
    }

    /*
     * Get the total minutes of the requested type
     * 
     * INPUT: number of requested activitytype
     * OUTPUT: total minutes (0 if the number is out of range)
     */
    public int getTotalMinutes(int requestedType) {
    	// Index into the active types in ActivityManager's order; outside 0 to
    	// getNumActiveTypes()-1 the result is 0.
    	if(requestedType >= ActivityManager.getNumActiveTypes() || requestedType < 0)
            return 0;
            
        // Delegates with a null task key, so all tasks of that type count.
        String requestedTypeKey = ActivityManager.getType(requestedType).getKey();
        return this.getTotalMinutes(requestedTypeKey, null);
    }
    
    /*
     * Get the total minutes of the requested type and / or task
     * 
     * INPUT: request type key
     *        optional request task key
     * 
     * OUTPUT: total minutes for requested type and / or task
     */
    public int getTotalMinutes(String requestedTypeKey, String requestedTaskKey) {
    	// Convenience vars
    	Activity[] currActivities = this.getActivities();
        // The array is a snapshot, so the closing activity never enters the activities vector.
        int currActLen = currActivities.length;
        
        // Handle case where there are no activities
        if(currActLen == 0)
        	return 0;
        	
        // Handle final Activity
        Activity lastActivity = currActivities[currActLen - 1];
        // An activity lasts until the next one starts. Unless the day ends Off-clock, a closing
        // activity from getFinalActivity is appended so the last one gets a duration.
        if(!"Off-clock".equals(lastActivity.getTypeKey())) {
        	Activity[] currActivities2 = new Activity[currActLen + 1];
        	for(short i = 0; i < currActLen; i++)
        		currActivities2[i] = currActivities[i];
        	
        	// Construct the final activity
        	currActivities2[currActivities2.length - 1] = this.getFinalActivity();
        	
        	// Now substitute for currActivities
        	currActivities = currActivities2;
        }
        
        // Update convenience vars
        currActLen = currActivities.length;
    
        // Loop through all activities, updating the stats
        long totalMilliseconds = 0;
        boolean errorShown = false;
        // Null keys mean no filter; with both null every interval is summed, Off-clock ones
        // included.
        for(short i = 0; i < currActLen - 1; i++) {
            /* Activity type */
        	/* Retrieve this activity so we have its type and task */
        	Activity thisAct = currActivities[i];
        	ActivityType thisType = thisAct.getType();
        	String typeKey = thisType.getKey();
        	if(requestedTypeKey != null && !requestedTypeKey.equals(typeKey))
        		continue;
        	
        	/* Add the time to this type (and task, if non-null ) */
        	Task thisTask = thisAct.getTask();
        	// If we can't get the task (e.g. bad nickyname), make it the defaultTask
        	if(thisTask == null) {
        		// Activities without a task count under Task.defaultTask for the task filter.
        		thisTask = Task.defaultTask;
        	}
        	String taskKey = thisTask.getKey();
        	
        	if(requestedTaskKey != null && !requestedTaskKey.equals(taskKey))
        		continue;
            	
            /* add the time to total time */
            long milliOne = currActivities[i].getTime().getTime();
            long milliTwo = currActivities[i + 1].getTime().getTime();

            totalMilliseconds += milliTwo - milliOne;
        }

        // Milliseconds are summed first and truncated once: two 90-second intervals give 180000
        // ms, which is 3 minutes.
        return (int)(totalMilliseconds / (1000 * 60));
    }
    
    public int getTotalMinutes() {
        // Convenience vers
        Activity[] currActivities = this.getActivities();
        
        // Handle case where there are no activities
        if(currActivities.length == 0)
            return 0;
            
        int retVal = 0;
        
        // Handle final Activity
        Activity lastActivity = currActivities[currActivities.length - 1];
        // Same closing-activity rule as the keyed overload.
        if(!"Off-clock".equals(lastActivity.getTypeKey())) {
            Activity[] currActivities2 = new Activity[currActivities.length + 1];
            for(short i = 0; i < currActivities.length; i++)
                currActivities2[i] = currActivities[i];
            
            // Construct the final activity
            currActivities2[currActivities2.length - 1] = this.getFinalActivity();
            
            // Now substitute for currActivities
            currActivities = currActivities2;
        }
    
        // Loop through all activities
        for(short i = 0; i < currActivities.length - 1; i++) {     	
            /* add the time to total time */
            long milliOne = currActivities[i].getTime().getTime();
            long milliTwo = currActivities[i + 1].getTime().getTime();

            // Each timestamp is floored to whole minutes before subtracting, so 10:00:50 to
            // 10:01:10 counts as 1 minute and 10:00:10 to 10:00:50 as 0.
            int milliOneInt = (int) (milliOne / (1000L * 60));
            int milliTwoInt = (int) (milliTwo / (1000L * 60));

            Activity currA = currActivities[i];
            String typeKey = currA.getType().getKey();
            if(!"Off-clock".equals(typeKey)) {
                int mins = (milliTwoInt - milliOneInt);
                retVal += mins;
            }
        }
        
        return retVal;
    }
    
    /* 
     * Update the stats array to reflect the current analyzable set.
     * 
     * INPUT: requestedTypes - List of ActivityTypes w/in this 
     * 		DayEntity model 
     * 
     * OUTPUT: TimeMatrix containing totals for all requested 
     * 		ActivityTypes / Tasks 
     */
    public TimeMatrix getTotalMinutes(java.util.List requestedTypes, java.util.List requestedTasks) throws Exception {
        // Convenience vars
    	Activity[] currActivities = this.getActivities();
        
        // Handle case where there are no activities
        if(currActivities.length == 0)
        	return null;
        
        // Null-valued params mean select all Types / Tasks
        if(requestedTasks == null) {
        	// No activities yields null, not an empty matrix. Null lists mean all active tasks and
        	// types.
        	Task[] tt = ActivityManager.getActiveTasks();
        	int len = tt.length;
        	requestedTasks = new java.util.ArrayList();
        	for(int i=0; i<len; i++)
        		requestedTasks.add(tt[i]);
        }
        if(requestedTypes == null) {
        	ActivityType[] pp = ActivityManager.getActiveTypes();
        	int len = pp.length;
        	requestedTypes = new java.util.ArrayList();
        	for(int i=0; i<len; i++)
        		requestedTypes.add(pp[i]);
        }
                
        TimeMatrix ttotMatrix = new TimeMatrix();
        
        /* Iterate through all requested activity types, initializing values */
        Iterator iter = requestedTypes.iterator();
        while (iter.hasNext()) {
        	ActivityType thisType = (ActivityType)iter.next();
        	/* add this type / task to the top level hash map, with a corresponding zero
        	 * value */
        	 
        	Iterator iter2 = requestedTasks.iterator();
        	while(iter2.hasNext()) {
        		Task thisTask = (Task)iter2.next();
        		// Every requested type/task pair starts at zero; containsEntry below then limits
        		// accumulation to exactly these pairs.
        		ttotMatrix.put(thisType.getKey(), thisTask.getKey(), new Float(0));
        	}
        }
    
        /* If the last subtask entry is not "Off-clock", then add a new one */
        Activity lastActivity = currActivities[currActivities.length - 1];
        if(!"Off-clock".equals(lastActivity.getTypeKey())) {
        	Activity[] currActivities2 = new Activity[currActivities.length + 1];
        	for(short i = 0; i < currActivities.length; i++)
        		currActivities2[i] = currActivities[i];
        	
        	// Construct the final activity
        	currActivities2[currActivities2.length - 1] = this.getFinalActivity();
        	
        	// Now substitute for currActivities
        	currActivities = currActivities2;
        }
        
        /* Now loop through all activities, updating the ttot table with the 
         * current times */
        for(short i = 0; i < currActivities.length - 1; i++) {
        	 
            /* Get the current activity type from the current subtask */
            Activity currA = currActivities[i];
            // An activity with no type aborts the whole tally with an Exception.
            if(currA == null || currA.getType() == null)
                throw new Exception("Activity type is not recognizable");
            String typeKey = currA.getType().getKey();
            if(!"Off-clock".equals(typeKey)) {
                String taskKey = (currA.getTask() == null ? Task.defaultTask : currA.getTask()).getKey();
                /* If this combination is not in the TimeMatrix's requested 
                 * list, don't add it */
                if(ttotMatrix.containsEntry(typeKey, taskKey)) {
                    
                    long milliOne = currA.getTime().getTime();
                    long milliTwo = currActivities[i + 1].getTime().getTime();
                    // Long division floors to whole minutes before the float conversion, so
                    // sub-minute parts are dropped per timestamp, as in getTotalMinutes().
                    float milliOneFlt = (float) (milliOne / (1000L * 60));
                    float milliTwoFlt = (float) (milliTwo / (1000L * 60));
                    Float preMins = ttotMatrix.getTypeTaskMinutes(typeKey, taskKey);
                    float mins = preMins.floatValue();
                    mins += (milliTwoFlt - milliOneFlt);
                    ttotMatrix.put(typeKey, taskKey, new Float(mins));
                }
            }
        }

        return ttotMatrix;
    }

public Activity getLastActivityLogged() {
        // Returns null on an empty day; otherwise the most recently added activity.
        if(activities.size() < 1)
            return null;
            
        return (Activity)activities.elementAt(activities.size() - 1);
    }

    /*
     * Construct an Activity corresponding to the end of the DayEntity
     *
     * OUTPUT: Activity instance corresponding to: 
     *             If current date is in DayEntity, return "Off Clock @ Now"
     *             Else, return "Off Clock @ 23:59"
     */
    private Activity getFinalActivity() {
    	/* Current date */
    	Date d = new Date();
    	
    	/* Check to see if this DayEntity has the same date */
    	String todayFile = constructFileName(d);
    	// Today is decided by file name, so any time on the same calendar date counts as today.
    	String currFile = constructFileName(date);
    	if(todayFile.equals(currFile)) {
    		/* This DayEntity is the representation of today,
    		 * so check out as of right now */
    		Activity a = new Activity(Activity.offClockActivity, Task.defaultTask);
    		return a;
    	} else {
    		/* This DayEntity object is some day besides today,
    		 * so return an activity with the time set to 23:59 */
    		Calendar cal = new GregorianCalendar();
    		cal.setTime(date);
    		cal.set(Calendar.HOUR_OF_DAY, 23);
    		// Only hour and minute are set; seconds and milliseconds come from date unchanged.
    		cal.set(Calendar.MINUTE, 59);
    		Activity a = new Activity(Activity.offClockActivity, Task.defaultTask, cal.getTime());
    		return a;
    	}
    }
    
    public String toXml() {
    	StringBuffer sb = new StringBuffer(512);

        Activity[] activities = this.getActivities();
        String lineSep = TimeWriter.lineSep;
        
        sb.append("<DayTime:Day xmlns:DayTime=\"http://www.timekeeper.example\">" + lineSep);                       // <day>
        for (int i = 0; i < activities.length; i++) {                                      // individual activities
            sb.append(activities[i].toXml() + lineSep);                                    // individual activity
        }
        // Notes go in a CDATA section, trimmed, and empty when unset.
        sb.append("  <DayTime:Notes><![CDATA[" + this.getNotes() + "]]></DayTime:Notes>" + lineSep);          // notes
        sb.append("</DayTime:Day>");                                                         // </day>
        
        return sb.toString();
    }
    
    public static boolean existsCurrentDay() {
        TimeWriter tw = new TimeWriter();
        // Checks for today's day file using a fresh DayEntity stamped with the current time.
        return tw.existsCurrentDay(new DayEntity());
    }
    
    public static String convertMonthIntToMonthAbbr(String fileName) {
        StringTokenizer tok = new StringTokenizer(fileName, "-");
        // Anything but exactly three dash-separated fields is returned as given.
        if (tok.countTokens() != 3) return fileName;

        String year = null;
        String month = null;
        String day = null;
        int count = 0;
        while (tok.hasMoreTokens()) {
            try {
                switch (count) {
                    case 0:
                        year = tok.nextToken();
                        break;
                    case 1:
                        int monthInt = Integer.parseInt(tok.nextToken());
                        // A middle field of 00 becomes "Jan" and 11 becomes "Dec". A non-numeric
                        // or out-of-range month leaves month null, so the input is returned
                        // unchanged.
                        month = DayEntity.monthNames[monthInt];
                        break;
                    case 2:
                        day = tok.nextToken();
                        break;
                }
            } catch (Exception e) {
            }

            ++count;
        }

        // Did the timewriter timestamp parse as we expect?
        if ((year == null) || (month == null) || (day == null)) return fileName;

        return year + "-" + month + "-" + day;
    }
    
    public static String convertMonthAbbrToMonthInt(String fileName) {
        StringTokenizer tok = new StringTokenizer(fileName, "-");
        if (tok.countTokens() != 3) return fileName;

        String year = null;
        String month = null;
        String day = null;
        int count = 0;
        while (tok.hasMoreTokens()) {
            try {
                switch (count) {
                    case 0:
                        year = tok.nextToken();
                        break;
                    case 1:
                        String monthString = tok.nextToken();
                        for(int i=0; i<DayEntity.monthNames.length; i++) {
                            if(DayEntity.monthNames[i].equals(monthString)){
                                // Inverse of convertMonthIntToMonthAbbr: "Jan" gives "00" and
                                // "Dec" gives "11". An unknown abbreviation returns the input
                                // unchanged.
                                month = ((i<10) ? "0" : "") + i;
                                break;
                            }
                        }
                        break;
                    case 2:
                        day = tok.nextToken();
                        break;
                }
            } catch (Exception e) {
            }

            ++count;
        }

        // Did the timewriter timestamp parse as we expect?
        if ((year == null) || (month == null) || (day == null)) return fileName;

        return year + "-" + month + "-" + day;
    }
    
    public static String constructFileName(Date d) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        StringBuffer sb = new StringBuffer();
        
        sb.append(cal.get(Calendar.YEAR));
        sb.append("-");
        // Calendar.MONTH is zero-based and written that way: January is 00 and December 11. The
        // day is padded to two digits and the year is not. deconstructFileName and monthNames
        // depend on this.
        int mon = cal.get(Calendar.MONTH);
        sb.append((mon < 10) ? "0" : "");
        sb.append(mon);
        sb.append("-");
        sb.append((cal.get(Calendar.DATE) < 10) ? "0" : "");
        sb.append(cal.get(Calendar.DATE));
        
        return sb.toString();
    }
    
    public static Date deconstructFilePath(String filePath) {
    	String sep = System.getProperty("file.separator", "/");
    	// Only the part after the last file.separator is parsed; the rest of the path is ignored.
    	int lastSep = filePath.lastIndexOf(sep);
    	if(lastSep == -1 || lastSep >= filePath.length()) {
    		// No OS-specific separator found, so treat the whole path
    		// as the filename
    		return deconstructFileName(filePath);
    	} else {
    		// This is a recognized OS-specific path, so strip out the path part of the filepath
    		return deconstructFileName(filePath.substring(lastSep+1));
    	}
    }
        
    public static Date deconstructFileName(String fileNameTemp) {
    	/* Strip everything from the dot onward, if it's there */
        String fileName = null;
    	// Everything from the first dot onward is dropped, so "name.xml" parses like "name".
    	int whereIsDot = fileNameTemp.indexOf('.');
    	if (whereIsDot != -1) {
            fileName = fileNameTemp.substring(0, whereIsDot);
        }
        else {
            fileName = fileNameTemp;
        }

        StringTokenizer tok = new StringTokenizer(fileName, "-");
        int year = 0;
        int month = 0;
        int day = 0;
        int count = 0;
        while(tok.hasMoreTokens()) {
            // A field that fails to parse is reported and stays 0. count still advances, so later
            // fields keep their positions.
            try {
                switch(count) {
                    case 0: year = Integer.parseInt(tok.nextToken());  break;
                    case 1: month = Integer.parseInt(tok.nextToken());  break;
                    case 2: day = Integer.parseInt(tok.nextToken());  break;
                }
            } catch(Exception e) {
            ExceptionManager.showException(e);}
            
            ++count;
        }

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, 0);
        // The month goes to Calendar unchanged, matching the zero-based month constructFileName
        // writes. The result is midnight with milliseconds cleared. Calendar is lenient by
        // default, so out-of-range fields roll over instead of failing.
        cal.set(year, month, day, 0, 0, 0);

        return cal.getTime();
    }
    
    public static boolean isValidDirectoryName(String name) {
        StringTokenizer tok = new StringTokenizer(name, "-");
        // Only the count of dash-separated fields is checked, not that they are numbers.
        if(tok == null || tok.countTokens() != 3)
            return false;
        
        return true;
    }
    
    /* Constants */
    public final static String[] monthNames = new String[]{
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    };
 }
