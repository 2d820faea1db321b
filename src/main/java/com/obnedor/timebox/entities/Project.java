package com.obnedor.timebox.entities;

import java.io.Serializable;

/**
 *  The object representing a particular project type.  For example, "Shopping for Food", "Exercising", etc.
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
public class Project extends ActivityDescriptor implements Serializable
{

    /**
     *  Empty default constructor.
     */
    public Project()
    {
        super();
    }

    /**
     *  Constructor setting up the key and activated-ness.
     *
     * @param typeKey the key that uniquely identifies this type
     * @param isActive true if the type is schedulable; false otherwise.
     */
    public Project(String typeKey, boolean isActive)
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
    public Project(String typeKey, boolean isActive, boolean isLocked)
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
    public Project(String typeKey, String theNN, boolean isActive)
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
    public Project(String typeKey, boolean isActive, boolean isLocked, String desc)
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
    public Project(String typeKey, String theNN, boolean isActive, String desc)
    {
        super(typeKey, theNN, isActive, desc);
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
            if (o instanceof Project)
            {
                Project at = (Project) o;
                // This reads the other object's key, nickname and description through equals, so
                // those must be non-null. Only Project instances can match, so a Task with
                // identical fields is never equal.
                if (at.getKey().equals(this.getKey())
                        && at.getNickName().equals(this.getNickName())
                        && at.getDescription().equals(getDescription())
                        && at.isActive() == isActive()
                        && at.isLocked() == isLocked()
                        && at.getType() == getType())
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
        // Hashes only fields that equals also compares, so equal projects always hash alike. key,
        // nickName and description must be non-null.
        int result = 11;
        result = 12*result + key.hashCode();
        result = 12*result + nickName.hashCode();
        // Inactive result: 19008 + 144*key + 12*nick + desc, using each string's hash and wrapping
        // silently on int overflow. With all three hashes at 0, an inactive project gives 19008.
        result = 12*result + description.hashCode();
        // Being active multiplies by 12 and adds 1; with all hashes at 0 the result becomes
        // 228097.
        if (active){result = 12 * result + 1; }

        return result;
    }

    public int getType() {
        // 0 marks projects; NewDescriptorCreator and TypePickerDialog branch on this value.
        return 0;
    }

}
