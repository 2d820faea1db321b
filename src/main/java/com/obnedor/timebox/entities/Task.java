package com.obnedor.timebox.entities;

/**
 *  The object representing a particular task type.  For example, "Shopping for Food", "Exercising", etc.
 * This class knows not only its own key, nickname, and description, but whether or not it is active,
 * and whether or not it is locked.
 * <br>
 * <br>
 * Active activityTypes can be scheduled for the current day, or any day thereafter.  Inactive ones cannot be.
 * <br>
 * <br>
 * Locked activityTypes cannot be removed from the system, but also can be inactivated if necessary. That is, the locked
 * status is separate from the active status.  You might want to scratch an activity type from your to-do list
 * without allowing the type to be blown away, if later you decide to change your mind.
 */
public class Task extends ActivityDescriptor
{

    /**
     *  Empty default constructor.
     */
    public Task()
    {
        super();
    }

    /**
     *  Constructor setting up the key and activated-ness.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param isActive true if the type is schedulable; false otherwise.
     */
    public Task(String typeKey, boolean isActive)
    {
        super(typeKey, isActive);
    }

    /**
     *  Constructor setting up the key, activated-ness, and lockedness.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param isActive true if the type is schedulable; false otherwise.
     * @param isLocked true if the type cannot be removed; false otherwise.
     */
    public Task(String typeKey, boolean isActive, boolean isLocked)
    {
        super(typeKey, isActive, isLocked);
    }


    /**
     *  Constructor setting up the key, nickname, and activated-ness.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param theNN the nickname that the user sees for this type
     * @param isActive true if the type is schedulable; false otherwise.
     */
    public Task(String typeKey, String theNN, boolean isActive)
    {
        super(typeKey, theNN, isActive);
    }

    /**
     *  Constructor setting up the key, activated-ness, lockedness, and description.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param isActive true if the type is schedulable; false otherwise.
     * @param isLocked true if the type cannot be removed; false otherwise.
     * @param desc a user-provided description for this type, so that the nickname doesn't have to do too much work.
     */
    public Task(String typeKey, boolean isActive, boolean isLocked, String desc)
    {
        super(typeKey, isActive, isLocked, desc);
    }


    /**
     *  Constructor setting up the key, nickname, activated-ness, and description.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param theNN the nickname that the user sees for this type
     * @param isActive true if the type is schedulable; false otherwise.
     * @param desc a user-provided description for this type, so that the nickname doesn't have to do too much work.
     */
    public Task(String typeKey, String theNN, boolean isActive, String desc)
    {
        super(typeKey, theNN, isActive, desc);
    }


    /**
     *  Normal constructor, setting up the key, nickname, activated-ness, lockedness, and description all at once.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param theNN the nickname that the user sees for this type
     * @param isActive true if the type is schedulable; false otherwise.
     * @param isLocked true if the type cannot be removed; false otherwise.
     * @param desc a user-provided description for this type, so that the nickname doesn't have to do too much work.
     */
    public Task(String typeKey, String theNN, boolean isActive, boolean isLocked, String desc)
    {
        // Key, nickname, activity and description go through the superclass, and lockedness is
        // applied afterwards. This is how defaultTask ends up locked.
        super(typeKey, theNN, isActive, desc);
        this.setLocked(isLocked);
    }


    /**
     *  Is this activity the same as another?  Check the key, nickname, description, activated-ness,
     * lockedness, and type.  If all of these are the same, the activities can be considered the same.
     *
     * @param o the object we are comparing this activity to.
     */
    public boolean equals (Object o)
    {
        boolean retVal = false;
        if (o != null)
            if (o instanceof Task)
            {
                Task t = (Task) o;
                // The other task's key, nickname and description must be non-null. Only Task
                // instances can match, so a Project with identical fields is never equal.
                if (t.getKey().equals(this.getKey())
                        && t.getNickName().equals(this.getNickName())
                        && t.getDescription().equals(getDescription())
                        && t.isActive() == isActive()
                        && t.isLocked() == isLocked()
                        && t.getType() == getType())
                    retVal = true;
            }
        return retVal;
    }


    /**
     *  Calculates a hashcode based on this activity's key, nickname, description, and activated-ness.
     *
     * @return the hashcode described above.
     */
    public int hashCode()
    {
        // Same formula as Project.hashCode, so a Task and a Project with identical fields collide
        // in hash tables while staying unequal. key, nickName and description must be non-null.
        int result = 11;
        result = 12*result + key.hashCode();
        result = 12*result + nickName.hashCode();
        result = 12*result + description.hashCode();
        // Being active multiplies by 12 and adds 1. With all string hashes at 0, the result is
        // 228097 when active and 19008 when inactive.
        if (active){result = 12 * result + 1; }

        return result;
    }

    public int getType() {
        // 1 marks tasks; any non-zero type is treated as a task by the dialogs here.
        return 1;
    }

    /**
     * Key and nickname share one text, so defaultTask shows the same string it is keyed by.
     */
    public static final String DEFAULT_KEY = "Not specified";
    public static final String DEFAULT_NN = "Not specified";
    /**
     * A single shared instance, created at class load, active and locked. TypePickerDialog uses
     * its key for every activity it starts, and a change to this object is seen by every user of
     * it.
     */
    public static final Task defaultTask = new Task(DEFAULT_KEY, DEFAULT_NN, true, true, "Standard default tasks, when tasks are not being assigned.");

}
