/*
 * Keeps one static registry of projects and tasks, each held as an "all" array plus an "active"
 * array that keeps only the entries whose isActive() is true. setAllTypes and setAllTasks are the
 * single points where the arrays are replaced: they rebuild the active array and then notify every
 * registered ActivityListener. The add and remove methods build a new array and pass it through
 * those setters, so listeners hear of each such change. Lookups scan the "all" arrays in order and
 * return the first match by key or nickname. getXml turns a single descriptor into a day-file XML
 * element.
 */
package com.obnedor.timebox.entities;

import com.obnedor.timebox.DuplicateIdException;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.prefs.PrefsManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

// This class maintains a collection of all possible valid Activity types, and provides
// services related to that collection. See also ActivityListener

// There are global sets of all types/tasks, and "active" sets of
// types/tasks - these represent the subset of all types/tasks that are
// marked active.

public class ActivityManager implements Serializable {

	/**
	 * The starting state holds only the off-clock project and the default task, each present in
	 * both the "all" and "active" arrays.
	 */
	private static Project[] allTypes = {Activity.offClockActivity};
	private static Project[] activeTypes = {Activity.offClockActivity};
	private static Task[] allTasks = {Task.defaultTask};
	private static Task[] activeTasks = {Task.defaultTask};

	/**
	 * Notification follows registration order; Vector.add accepts the same listener twice, and
	 * remove drops only its first occurrence.
	 */
	private static Vector activityListeners = new Vector();

	//=============================== Constructors ==============================
	
	private ActivityManager () {} 
	
	//========================== Static Public Methods =============================

	public static Project[] getActiveTypesSansOffClock () {
		
        // Drops whatever sits at index 0, which is the off-clock project in the initial arrays;
        // for example, four active types give a three-element copy of indices 1 to 3. A
        // single-element array is returned itself, not emptied.
        if (activeTypes.length == 1) {
        	return activeTypes;
        }else {
            Project[] retVal = new Project[activeTypes.length - 1];
            System.arraycopy(activeTypes, 1, retVal, 0, retVal.length);
            return retVal;
        }
    }
	
	/**
	 * These getters hand out the stored arrays themselves, so writing into one changes the
	 * registry without rebuilding the active arrays or notifying listeners.
	 */
	public static Project[] getActiveTypes() {
		return activeTypes;
	}
	public static Project[] getAllTypes() {
		return allTypes;
	}
	public static Task[] getActiveTasks() {
		return activeTasks;
	}
	public static Task[] getAllTasks() {
		return allTasks;
	}

	public static void addActivityListener (ActivityListener atll) {
		activityListeners.add(atll);
	}
    
	public static void removeActivityListener (ActivityListener atll) {
		activityListeners.remove(atll);
	}

	// Intended for project manager to add/remove/edit activity types
	public static void setAllTypes (Project[] at) {
		allTypes = at;
		// The active array is rebuilt before listeners are called, so a listener that reads
		// getActiveTypes sees the new subset. Listeners are passed the full array, not the active
		// one.
		activeTypes = makeActiveActivityTypeArray(allTypes);
		Iterator iter = activityListeners.iterator();
		// Vector's Iterator is fail-fast: a listener that adds or removes listeners inside its
		// callback makes next() throw ConcurrentModificationException.
		while (iter.hasNext()) {
            ActivityListener attl = (ActivityListener) iter.next();
            attl.activityTypeListChanged(allTypes);
        }
	}

	// Intended for task manager to add/remove/edit tasks
	public static void setAllTasks (Task[] tt) {
		allTasks = tt;
		activeTasks = makeActiveTaskArray(allTasks);
		// Unlike the Iterator used for types, a Vector Enumeration is not fail-fast.
		Enumeration enumer = activityListeners.elements();

        while (enumer.hasMoreElements()) {
            ActivityListener attl = (ActivityListener) enumer.nextElement();
            attl.taskListChanged(allTasks);

        }
	}

	// Intended for editor/viewer/mini-editor to
	// notify others of activity changes
	public static void anActivityChanged (Activity a) {
		// Every setter in Activity calls this, so listeners hear of each field change on any
		// activity.
		Iterator iter = activityListeners.iterator();
		while (iter.hasNext()) {
            ActivityListener attl = (ActivityListener) iter.next();
            attl.anActivityChanged(a);
        }
	}

///////            Methods for configuring new env.   /////////
	public static void addActivityDescriptor (ActivityDescriptor ad) throws DuplicateIdException {
		// A descriptor whose type is neither PROJECT nor TASK, such as ALL, is silently ignored.
		switch (ad.getType()) {
        case ActivityDescriptor.PROJECT:
            addActivityType((Project) ad);
            break;
        case ActivityDescriptor.TASK:
            addTask((Task) ad);
            break;
        }
	}

	public static void addActivityType (Project at) throws DuplicateIdException {
	
		// Only the new key is checked, against both existing keys and nicknames. With an existing
		// project whose nickname is "Alpha", adding a project keyed "Alpha" throws, while a new
		// nickname that clashes goes unchecked.
		if (isDuplicateTypeKeyOrNickName(at.getKey())) {
			throw new DuplicateIdException("Project " + at.getKey() + " already exists.");
		}
		// The new project is appended, so existing entries keep their indices.
		Project[] newAtArray = new Project[allTypes.length + 1];
		System.arraycopy(allTypes, 0, newAtArray, 0, allTypes.length);
		newAtArray[allTypes.length] = at;
		
		setAllTypes(newAtArray);
	}

	public static void addTask (Task t) throws DuplicateIdException {
		
		if (isDuplicateTaskKeyOrNickName(t.getKey())) {
			throw new DuplicateIdException("Task " + t.getKey() + " already exists.");
		}
		Task[] newArray = new Task[allTasks.length + 1];
		System.arraycopy(allTasks, 0, newArray, 0, allTasks.length);
		newArray[allTasks.length] = t;
		
		setAllTasks(newArray);
	}


    public static boolean removeActivityDescriptor (ActivityDescriptor ad) {
        // Starts as true, so a descriptor of any other type reports success without changing
        // anything.
        boolean retVal = true;
        switch (ad.getType()) {
        case ActivityDescriptor.PROJECT:
            retVal = removeActivityType((Project) ad);
            break;
        case ActivityDescriptor.TASK:
            retVal = removeTask((Task) ad);
            break;
        }
        return retVal;
    }

	private static boolean removeTask (Task t) {
		int len = allTasks.length;
		if (len == 0) {
			return false;
		}
		// The new array is sized for exactly one removal. Matching uses equals, which in
		// ActivityDescriptor compares key, nickname, description, active, locked and type, so a
		// descriptor edited since it was stored will not match.
		Task newArray[] = new Task[len - 1];
		int successes = 0;
		int newCount = 0;
		for (int i = 0; i < len; i++) {
			if (allTasks[i].equals(t)) {
				successes++;
			} else if (newCount < newArray.length) {
				newArray[newCount++] = allTasks[i];
			}
		}
		// The registry changes only when exactly one entry matched; zero or several matches leave
		// it as it was and return false.
		if (successes != 1) {
			return false;
		}
		setAllTasks(newArray);
		return true;
	}


	public static boolean removeActivityType (Project at) {

		boolean retVal = false;
		int typeLen = allTypes.length;
		// Sized for exactly one removal; the loop below mirrors removeTask.
		Project newAtArray[] = new Project[typeLen - 1];
		int successes = 0;
		int newCount = 0;

		for (int i = 0; i < typeLen; i++) {
			Project thisType = allTypes[i];
			if (thisType.equals(at)) {
				successes++;
			} else if (newCount < newAtArray.length) {
				newAtArray[newCount++] = thisType;
			}
		}
		// Exactly one equal entry is needed before the shorter array is installed and listeners
		// are told.
		if (successes == 1) {
			setAllTypes(newAtArray);
			retVal = true;
		}
	
		return retVal;
	}
	
	/**
	 * The index is into the full array, not the active one, and an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Project getType (int i) {
		return allTypes[i];
	}

	public static Task getTask (int i) {
		return allTasks[i];
	}

	public static int getNumTypes () {
		return allTypes.length;
	}
	
    public static int getNumTasks () {
		return allTasks.length;
	}

    public static int getNumActiveTypes () {
		return activeTypes.length;
	}
	
    public static int getNumActiveTasks () {
	
		return activeTasks.length;
	}

	// NickNames are able to change, if settings or configurations are changed.
    public static void resetTypeNames() {
        // Reloads from preferences through setAllTypes, so the active array is rebuilt and
        // listeners are notified.
        setAllTypes(PrefsManager.prefs.getActivityTypes());
    }

    public static void resetTaskNames() {
        setAllTasks(PrefsManager.prefs.getTasks());
    }

    public static Project[] makeActiveActivityTypeArray(Project[] atList) {

        // Two passes: a buffer as long as the input collects the active entries, then a copy trims
        // it. Five types with two active give a two-element array in input order.
        Project[] bigAtArray = new Project[atList.length];
        int count = 0;
        for (int i = 0; i < atList.length; i++) {
            Project thisType = atList[i];
            if (thisType.isActive()) {
                bigAtArray[count++] = thisType;
            }
        }
        Project returnAtArray[] = new Project[count];
        System.arraycopy(bigAtArray, 0, returnAtArray, 0, count);
    
        return returnAtArray;
    }


    public static Task[] makeActiveTaskArray(Task[] tList) {

        Task[] bigTArray = new Task[tList.length];
        int count = 0;
        for (int i = 0; i < tList.length; i++) {
            Task thisTask = tList[i];
            if (thisTask.isActive()) {
                bigTArray[count++] = thisTask;
            }
        }
        Task returnTArray[] = new Task[count];
        System.arraycopy(bigTArray, 0, returnTArray, 0, count);
        
        return returnTArray;
    }

    public static Project getActivityTypeForKey(String key) {

        // Returns the first project whose key equals the argument, or null when none does,
        // including when key is null.
        Project chosenType = null;
        for (int i = 0; i < ActivityManager.getNumTypes(); i++) {
            if (allTypes[i].getKey().equals(key)) {
                chosenType = allTypes[i];
                break;
            }
        }
        return chosenType;
    }

    public static Task getTaskForKey(String key) {
    

        Task chosenTask = null;
        int len = ActivityManager.getNumTasks();
        for (int i = 0; i < len; i++) {
            if (allTasks[i].getKey().equals(key)) {
                chosenTask = allTasks[i];
                break;
            }
        }
        return chosenTask;
    }

    public static String getActivityTypeNickNameForKey(String key) {
    
        Project chosenType = null;
        int len = ActivityManager.getNumTypes();
        for (int i = 0; i < len; i++) {
            if (allTypes[i].getKey().equals(key)) {
                chosenType = allTypes[i];
                break;
            }
        }
        if (chosenType != null) {
            return chosenType.getNickName();
        }else {
            return null;
        }
    }

    /**
     * Nicknames are not kept unique by addActivityType, so when two entries share one, the earlier
     * one wins.
     */
    public static Project getActivityTypeForNickName(String nn) {
    
        Project chosenType = null;
        int len = ActivityManager.getNumTypes();
        for (int i = 0; i < len; i++) {
            if (allTypes[i].getNickName().equals(nn)) {
                chosenType = allTypes[i];
                break;
            }
        }
        return chosenType;
    }

    public static String getTaskNickNameForKey(String key) {


        Task chosenTask = null;
        int len = ActivityManager.getNumTasks();
        for (int i = 0; i < len; i++) {
            if (allTasks[i].getKey().equals(key)) {
                chosenTask = allTasks[i];
                break;
            }
        }
        if (chosenTask != null) {
            return chosenTask.getNickName();
        }else {
            return null;
        }
    }

    public static Task getTaskForNickName(String nn) {


        Task chosenTask = null;
        int len = ActivityManager.getNumTasks();
        for (int i = 0; i < len; i++) {
            if (allTasks[i].getNickName().equals(nn)) {
                chosenTask = allTasks[i];
                break;
            }
        }
        return chosenTask;
    }

    public static String getActivityTypeKeyForNickName(String nn) {

        Project chosenType = null;
        for (int i = 0; i < ActivityManager.getNumTypes(); i++) {
            if (allTypes[i].getNickName().equals(nn)) {
                chosenType = allTypes[i];
                break;
            }
        }
        if (chosenType != null) {
            return chosenType.getKey();
        }else {
            return null;
        }
    }

    /**
     * Used by addActivityType; a string counts as taken if it equals any project's key or any
     * project's nickname.
     */
    public static boolean isDuplicateTypeKeyOrNickName(String s) {
    
        boolean retVal = false;
        int len = ActivityManager.getNumTypes();
        for (int i = 0; i < len; i++)  {
            Project thisType = allTypes[i];
            if (thisType.getKey().equals(s) || thisType.getNickName().equals(s)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public static boolean isDuplicateTaskKeyOrNickName(String s) {
    
        boolean retVal = false;
        int len = ActivityManager.getNumTasks();
        for (int i = 0; i < len; i++)  {
            Task thisTask = allTasks[i];
            if (thisTask.getKey().equals(s) || thisTask.getNickName().equals(s)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Unlike isDuplicateTypeKeyOrNickName, this looks at keys only.
     */
    public static boolean isDuplicateTypeKey(String key) {
    
        boolean retVal = false;
        int len = ActivityManager.getNumTypes();
        for (int i = 0; i < len; i++)  {
            if (allTypes[i].getKey().equals(key)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public static boolean isDuplicateTaskKey(String key) {
    
        boolean retVal = false;
        int len = ActivityManager.getNumTasks();
        for (int i = 0; i < len; i++)  {
            if (allTasks[i].getKey().equals(key)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public static boolean isDuplicateTypeNickName(String nn) {
    
        boolean retVal = false;
        for (int i = 0; i < ActivityManager.getNumTypes(); i++)  {
            if (allTypes[i].getNickName().equals(nn)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
	
	public static String makeCdata(String s) {
		// The argument is placed inside the section unchanged; callers here pass it through
		// TBUtils.passEncode first.
		return "<![CDATA[" + s + "]]>";
	}

	public static String getXml (ActivityDescriptor ad) {
		StringBuffer sb = new StringBuffer();
		
		int type = ad.getType();
		
		// Only PROJECT gets Activity_type tags; any other type value, ALL included, is written
		// with Task tags.
		if (type == ActivityDescriptor.PROJECT) {
			sb.append("\t<DayTime:Activity_type key=\"");
		}
		else {
			sb.append("\t<DayTime:Task key=\"");
		}
		
		// Keys go through TBUtils.passEncode here, while Activity.toXml encodes its key attributes
		// with XmlEntityEncoder.
		sb.append (TBUtils.passEncode(ad.getKey()));
		sb.append ("\" active=\"");
		sb.append (ad.isActive() ? "true" : "false");
		sb.append ("\" locked=\"");
		sb.append (ad.isLocked() ? "true" : "false");
	    
        // Nickname and description become child elements wrapped in CDATA, while key, active and
        // locked stay attributes on the opening tag.
        sb.append("\">\n\t\t<DayTime:Nickname>");
        sb.append(makeCdata(TBUtils.passEncode(ad.getNickName())));
        sb.append("</DayTime:Nickname>\n\t\t<DayTime:Description>");
        sb.append(makeCdata(TBUtils.passEncode(ad.getDescription())));
		
        if (type == ActivityDescriptor.PROJECT) {
	        sb.append("</DayTime:Description>\n\t</DayTime:Activity_type>\n");
        }
        else {
            sb.append("</DayTime:Description>\n\t</DayTime:Task>\n");
		
        }
		return sb.toString();
	}
}
