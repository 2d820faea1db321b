package com.obnedor.timebox;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Keeps the list of ActivityTypes and notifies ActivityListeners of changes.
 */
public class ActivityTypeManager implements Serializable {

    //======== Class Methods ========
    /** Adds passed-in ActivityListener.
    *   @param l the listner to be added
    */
    public static void addActivityListener(ActivityListener l) {
        // All manager state is static and shared across the program. A listener stays registered
        // until it is removed.
        activityListeners.add(l);
    }

    /** Removes passed-in ActivityListener.
    *   @param l the listner to be removed
    */
    public static void removeActivityListener(ActivityListener l) {
        activityListeners.remove(l);
    }

    /** Tell listeners that a new list of ActivityType's is available. 
    *   @param atArray types of activities in array 
    */
    public static void setAllTypes(ActivityType[] atArray) {
        // The array is stored as passed, not copied. The active subset is rebuilt from it before
        // any listener is called.
        allTypes = atArray;
        activeTypes = makeActiveActivityTypeArray(allTypes);

        ActivityListener at;
        Iterator ai = activityListeners.iterator();
        while (ai.hasNext()) {
            at = (ActivityListener) ai.next();
            // Each listener receives the active list first, then the full list.
            at.activeActivityTypeListChanged(activeTypes);
            at.allActivityTypeListChanged(allTypes);
        }
    } // end setAllTypes()

    /** Tell listeners that an Activity changed
    *   @param act the activity that changed
    */
    public static void anActivityChanged(Activity act) {
        ActivityListener at;
        Iterator ai = activityListeners.iterator();
        while (ai.hasNext()) {
            at = (ActivityListener) ai.next();
            at.anActivityChanged(act);
        }
    } // end anActivityChanged()

    /** Adds a new ActivityType to the list and refreshes
    *   @param at activity type to add
    */
    public static void addActivityType(ActivityType at) {
        // Builds an array one longer and appends at the end. Three types become four, with the new
        // one at index 3.
        ActivityType[] atArray = new ActivityType[allTypes.length+1];
        System.arraycopy(allTypes, 0, atArray, 0, allTypes.length);
        atArray[allTypes.length] = at;
        setAllTypes(atArray);
    } // end addActivityType()

    /** Gets all ActivityType's.
    *   @return array of activity types
    */
    public static ActivityType[] getAllTypes() {
        // Returns the stored array itself, so changes to its elements are seen by the manager.
        return allTypes;
    } // end getAllTypes()

    /** Gets an ActivityType by index
    *   @param ndx the index of the activity type to get
    *   @return the activity type at that index
    */
    public static ActivityType getType(int ndx) {
        // An index outside 0 to getNumTypes()-1 throws ArrayIndexOutOfBoundsException.
        return allTypes[ndx];
    } // end getType()

    /** Gets the number of Activity Type's */
    public static int getNumTypes() {
        return allTypes.length;
    } // end getNumTypes()

    /** Gets the number of active Activity Type's */
    public static int getNumActiveTypes() {
        return activeTypes.length;
    } // end getNumActiveTypes()

    /** Refreshes the names of all the Activity Type's from prefs */
    public static void resetTypeNames() {
        // Replaces the whole list with the types currently in the preferences and notifies every
        // listener.
        setAllTypes(PrefsManager.prefs.getActivityTypes());
    } // end resetTypeNames()

    /** Makes a subset array of all activity types that are active
    *   @param atArray array of all activity types 
    *   @return array of active activity types
    */
    public static ActivityType[] makeActiveActivityTypeArray(ActivityType[] atArray) {
        // The scratch array is sized for the case where every type is active. The active ones are
        // then copied into an array of exactly the counted size. For five types with the second
        // and fourth active, the result holds those two in their original order.
        ActivityType actAr[] = new ActivityType[atArray.length];
        int size = 0;

        for (int i=0; i<atArray.length; i++) {
            ActivityType at = atArray[i];
            if (at.isActive()) {
                actAr[size++] = at;
            }
        }

        ActivityType[] activeArray = new ActivityType[size];
        System.arraycopy(actAr, 0, activeArray, 0, size);

        return activeArray;
    } // end makeActiveActivityTypeArray()

    /** Return a particular ActivityType that has a given ActivityType key 
    *   @param key of the activity type we're looking for
    *   @return if one exists, the activity type that holds this key
    */
    public static ActivityType getActivityTypeForKey(String key) {
        // Returns the first type whose key matches, or null when none does. A null key never
        // matches.
        ActivityType type=null;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getKey().equals(key)) {
                type = allTypes[i];
                break;
            }
        }
        return type;
    } // end getActivityTypeForKey()

    /** Return a particular ActivityType nickname that has a given ActivityType key name 
    *   @param key of the activity we are looking for 
    *   @return if the activity exists, the nickname for this activity
    */
    public static String getActivityTypeNickNameForKey(String key) {
        ActivityType type=null;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getKey().equals(key)) {
                type = allTypes[i];
                break;
            }
        }
        if (type != null) {
            return type.getNickName();
        } // end if
        return null;
    } // end getActivityTypeNickNameForKey()

    /** Return a particular ActivityType that has a given nickname 
    *   @param nickName nickname of the activity type to look for
    *   @return if the activity type exists, the activity type for this nickname
    */
    public static ActivityType getActivityTypeForNickName(String nickName) {
        // Nicknames are not required to be unique here, so the first match in array order wins.
        ActivityType type=null;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getNickName().equals(nickName)) {
                type = allTypes[i];
                break;
            }
        }
        return type;
    } // end getActivityTypeForNickName()

    /** Return a particular ActivityType key that has a given ActivityType nickname 
    *   @param nickName nickname of the activity type to look for
    *   @return if an activity type for this nickname exists, the key for this activity
    */
    public static String getActivityTypeKeyForNickName(String nickName) {
        ActivityType type=null;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getNickName().equals(nickName)) {
                type = allTypes[i];
                break;
            }
        }
        if (type != null) {
            return type.getKey();
        } // end if
        return null;
    } // end getActivityTypeKeyForNickName()

    /** Returns `true` if the passed-in String is already used as a
    *   Activity Type Key.
    *   @param key given activity type key
    *   @return `true` if there is already an Activity Type with this key
    */
    public static boolean isDuplicateKey(String key) {
        // Same key scan as getActivityTypeForKey, reduced to a yes or no answer.
        boolean isDuplicate = false;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getKey().equals(key)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    } // end isDuplicateKey()

    /** Returns `true` if the passed-in String is already used as a
    *   Activity Type Nickname.
    *   @param nickName name to query
    *   @return `true` if there is already an Activity Type with this nickname
    */
    public static boolean isDuplicateNickName(String nickName) {
        boolean isDuplicate = false;
        for (int i=0; i<getNumTypes(); i++) {
            if (allTypes[i].getNickName().equals(nickName)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    } // end isDuplicateNickName()

    //======= Class Variables ========
    /** Contains list of all activity types. */
    private static ActivityType[] allTypes = {Activity.offClockActivity};
    /** Contains list of activity types that are active. */
    public static ActivityType[] activeTypes = {Activity.offClockActivity};
    /** Contains the ActivityListeners */
    private static List activityListeners = new Vector();

} // end ActivityTypeManager
