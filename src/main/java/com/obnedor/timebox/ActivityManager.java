/*
 * Keeps the program-wide registry of projects (ActivityTypes) and Tasks in static arrays, each as
 * a full list plus a derived list of the active ones, and fans change events out to registered
 * ActivityListeners. Each list change made here passes through setAllTypes or setAllTasks, which
 * rebuild the active list first and then tell each listener about the active list and then the
 * full one. The add and remove methods build a new array and hand it to these. Activity setters
 * call anActivityChanged to broadcast single-entry edits. The rest are linear lookups by key or
 * nickname and XML output for descriptors.
 */
package com.obnedor.timebox;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ActivityManager implements Serializable {
    /**
     * Until set, the type lists hold only the off-clock project and the task lists only
     * Task.defaultTask.
     */
    private static ActivityType[] allTypes = {Activity.offClockActivity};
    private static ActivityType[] activeTypes = {Activity.offClockActivity};
    private static Task[] allTasks = {Task.defaultTask};
    private static Task[] activeTasks = {Task.defaultTask};

    /**
     * Listeners in registration order; a listener added twice is called twice per event.
     */
    private static Vector activityListeners = new Vector();

    private ActivityManager() {
    	}

    /**
     * Returns a copy without element 0 of activeTypes, the slot the off-clock project holds in the
     * initial lists, so [Off-clock, A, B] gives [A, B]. When only one type is active, the stored
     * array itself is returned with that element included.
     */
    public static ActivityType[] getActiveTypesSansOffClock() {
        if (activeTypes.length == 1) return activeTypes;
        ActivityType retVal[] = new ActivityType[activeTypes.length-1];
        System.arraycopy(activeTypes, 1, retVal, 0, retVal.length);
        return retVal;
    }

    /**
     * These getters hand out the stored arrays themselves, so writing into them alters the
     * registry without any listener being told.
     */
    public static ActivityType[] getActiveTypes() {
        return activeTypes;
    }

    public static ActivityType[] getAllTypes() {
        return allTypes;
    }

    public static Task[] getActiveTasks() {
        return activeTasks;
    }

    public static Task[] getAllTasks() {
        return allTasks;
    }

    public static void addActivityListener(ActivityListener atll) {
        activityListeners.add(atll);
    }

    public static void removeActivityListener(ActivityListener atll) {
        activityListeners.remove(atll);
        }

    /**
     * Replaces the full list, recomputes the active list from it, then tells every listener about
     * the active list before the full one.
     */
    public static void setAllTypes(ActivityType[] at) {
        allTypes = at;
        activeTypes = makeActiveActivityTypeArray(allTypes);

        Iterator iter = activityListeners.iterator();
        while (iter.hasNext()) {
            ActivityListener attl = (ActivityListener) iter.next();
            attl.activeActivityTypeListChanged(activeTypes);
            attl.allActivityTypeListChanged(allTypes);
        }
    }

    public static void setAllTasks(Task[] tt) {
        allTasks = tt;
        activeTasks = makeActiveTaskArray(allTasks);

        Enumeration enumeration = activityListeners.elements();
        while (enumeration.hasMoreElements()) {
            ActivityListener attl = (ActivityListener) enumeration.nextElement();
            attl.activeTaskListChanged(activeTasks);
            attl.allTaskListChanged(allTasks);
            }
    }

    public static void anActivityChanged(Activity a) {
        Iterator iter = activityListeners.iterator();
        while (iter.hasNext()) {
            ActivityListener attl = (ActivityListener) iter.next();
            attl.anActivityChanged(a);
        }
    }

    /**
     * Appends by copying into an array one longer, then routes through setAllTypes so the active
     * list and the listeners are updated; duplicates are not checked here.
     */
    public static void addActivityType(ActivityType at) {
        ActivityType[] newAtArray = new ActivityType[allTypes.length+1];
        System.arraycopy(allTypes, 0, newAtArray, 0, allTypes.length);
        newAtArray[allTypes.length] = at;
        setAllTypes(newAtArray);
    }

    public static void addTask(Task t) {
        Task[] newArray = new Task[allTasks.length+1];
        System.arraycopy(allTasks, 0, newArray, 0, allTasks.length);
        newArray[allTasks.length] = t;
        setAllTasks(newArray);
    }

    /**
     * Only projects are removed; for any other kind nothing changes and true is returned.
     */
    public static boolean removeActivityDescriptor(ActivityDescriptor ad) {
    	if (ad.getType() == ad.PROJECT) {
    		return removeActivityType((ActivityType) ad);
    		}
    	return true;
    	}

    /**
     * Copies every type not equal to at into an array one shorter; the bound check keeps a missing
     * at from overflowing it. The change is applied only when exactly one element matched, so
     * [Off-clock, A, B] with at equal to A becomes [Off-clock, B]. No match, or two matches,
     * leaves the lists untouched and returns false.
     */
    public static boolean removeActivityType(ActivityType at) {
        // return true if it worked, false if it didn't
        int typeLen = allTypes.length;
        ActivityType[] newAtArray = new ActivityType[typeLen-1];

        int successes = 0;
        int newCount  = 0;
        for (int i=0; i<typeLen; i++) {
            ActivityType thisType = allTypes[i];
            if (thisType.equals(at)) {
                successes += 1;
            } else if (newCount < newAtArray.length) {
                newAtArray[newCount++] = thisType;
                }
            }

        if (successes == 1) {
            setAllTypes(newAtArray);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Index-based access; an index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
     */
    public static ActivityType getType(int i) {
        return allTypes[i];
        }

    public static Task getTask(int i) {
        return allTasks[i];
        }

    public static int getNumTypes() {
        return allTypes.length;
        }

    public static int getNumTasks() {
        return allTasks.length;
        }

    public static int getNumActiveTypes() {
        return activeTypes.length;
        }

    public static int getNumActiveTasks() {
        return activeTasks.length;
        }

    /**
     * Reloads the list from PrefsManager.prefs, with the same listener notifications as any other
     * replacement.
     */
    public static void resetTypeNames() {
        setAllTypes(PrefsManager.prefs.getActivityTypes());
        }

    public static void resetTaskNames() {
        setAllTasks(PrefsManager.prefs.getTasks());
        }

    /**
     * Filters in two passes: it copies active entries into a full-size scratch array, then trims
     * to the count. An input with no active entries yields an empty array.
     */
    public static ActivityType[] makeActiveActivityTypeArray(ActivityType[] atList) {
        ActivityType[] bigAtArray = new ActivityType[atList.length];
        int count = 0;
        for (int i=0; i<atList.length; i++) {
            ActivityType thisType = atList[i];
            if (thisType.isActive()) {
                bigAtArray[count++] = thisType;
                }
            }

        ActivityType returnAtArray[] = new ActivityType[count];
        System.arraycopy(bigAtArray, 0, returnAtArray, 0, count);
        return returnAtArray;
        }

    public static Task[] makeActiveTaskArray(Task[] tList) {
        Task[] bigTArray = new Task[tList.length];
        int count = 0;
        for (int i=0; i<tList.length; i++) {
            Task thisTask = tList[i];
            if (thisTask.isActive()) {
                bigTArray[count++] = thisTask;
                }
            }

        Task[] returnTArray = new Task[count];
        System.arraycopy(bigTArray, 0, returnTArray, 0, count);
        return returnTArray;
        }

	/**
	 * This and the lookups below scan the full list, inactive entries included, and return the
	 * first exact, case-sensitive match, or null when nothing matches.
	 */
	public static ActivityType getActivityTypeForKey(String key) {
		ActivityType chosenType = null;
		for (int i=0; i<getNumTypes(); i++) {
			if (allTypes[i].getKey().equals(key)) {
				chosenType = allTypes[i];
				break;
			}
		}
		return chosenType;
	}

	public static Task getTaskForKey(String key) {
		Task chosenTask = null;
		int len = getNumTasks();
		for (int i=0; i<len; i++) {
			if (allTasks[i].getKey().equals(key)) {
				chosenTask = allTasks[i];
				break;
			}
		}
		return chosenTask;
	}
    
    public static String getActivityTypeNickNameForKey(String key) {
        ActivityType chosenType = null;
        int len = getNumTypes();
        for (int i=0; i<len; i++) {
            if (allTypes[i].getKey().equals(key)) {
                chosenType = allTypes[i];
                break;
                }
            }
        if (chosenType != null) {
            return chosenType.getNickName();
            }
        return null;
        }
        
    public static ActivityType getActivityTypeForNickName(String nn) {
        ActivityType chosenType = null;
        int len = getNumTypes();
        for (int i=0; i<len; i++) {
            if (allTypes[i].getNickName().equals(nn)) {
                chosenType = allTypes[i];
                break;
                }
            }
        return chosenType;
        }
        
    
    public static String getTaskNickNameForKey(String key) {
        Task chosenTask = null;
        int len = getNumTasks();
        for (int i=0; i<len; i++) {
            if (allTasks[i].getKey().equals(key)) {
                chosenTask = allTasks[i];
                break;
                }
            }
        if (chosenTask != null) {
            return chosenTask.getNickName();
            }
        return null;
        }

    public static Task getTaskForNickName(String nn) {
        Task chosenTask = null;
        int len = getNumTasks();
        for (int i=0; i<len; i++) {
            if (allTasks[i].getNickName().equals(nn)) {
                chosenTask = allTasks[i];
                break;
                }
            }
        return chosenTask;
        }
        

	public static String getActivityTypeKeyForNickName(String nn) {
		ActivityType chosenType = null;
		for (int i=0; i<getNumTypes(); i++) {
			if (allTypes[i].getNickName().equals(nn)) {
				chosenType = allTypes[i];
				break;
			}
		}
		if (chosenType != null) {
			return chosenType.getKey();
		}
		return null;
	}

    
    /**
     * True when any type, active or not, already uses the key; the other duplicate checks scan the
     * same way.
     */
    public static boolean isDuplicateTypeKey(String key) {
        boolean retVal = false;
        int len = getNumTypes();
        for (int i=0; i<len; i++) {
            if (allTypes[i].getKey().equals(key)) {
                retVal = true;
                break;
                }
            }

        return retVal;
    }

    public static boolean isDuplicateTaskKey(String key) {
        boolean retVal = false;
        int len = getNumTasks();
        for (int i=0; i<len; i++) {
            if (allTasks[i].getKey().equals(key)) {
                retVal = true;
                break;
                }
            }

        return retVal;
    }

    public static boolean isDuplicateTypeNickName(String nn) {
        boolean retVal = false;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getNickName().equals(nn)) {
                retVal = true;
                break;
                }
            }

        return retVal;
    }

    /**
     * Wraps the text in a CDATA section without escaping its contents.
     */
    public static String makeCdata(String s) {
        return ("<![CDATA["+s+"]]>");
        }

    /**
     * Emits a tab-indented Activity_type element for PROJECT and a Task element for every other
     * kind. The passEncoded key and the active and locked flags are attributes, and the
     * passEncoded nickname and description are each wrapped in CDATA.
     */
    public static String getXml(ActivityDescriptor ad) {
        StringBuffer sb = new StringBuffer();
        int type = ad.getType();
        if (type == ad.PROJECT) {
            sb.append("\t<DayTime:Activity_type key=\"");
            } else {
                sb.append("\t<DayTime:Task key=\"");
                }
        sb.append(TBUtils.passEncode(ad.getKey()));
        sb.append("\" active=\"");
        sb.append(ad.isActive() ? "true" : "false");
        sb.append("\" locked=\"");
        sb.append(ad.isLocked() ? "true" : "false");
        sb.append("\">\n\t\t<DayTime:Nickname>");
        sb.append(makeCdata(TBUtils.passEncode(ad.getNickName())));
        sb.append("</DayTime:Nickname>\n\t\t<DayTime:Description>");
        sb.append(makeCdata(TBUtils.passEncode(ad.getDescription())));
        if (type == ad.PROJECT) {
            sb.append("</DayTime:Description>\n\t</DayTime:Activity_type>\n");
            } else {
                sb.append("</DayTime:Description>\n\t</DayTime:Task>\n");
                }
        return sb.toString();
        }



}
