package com.obnedor.timebox;

/**
 * Describes the communication strategy between an Activity Type creator and an ActivitiesFrame.
 */
public interface ActivitiesHandler {

    /** 
     * Process a new Activity Type.
     * @param newActivityType the new ActivityType to be processed.
     */
   public void addActivityType(ActivityType newActivityType);
   /** 
    * Returns `true` if the passed-in String is a duplicate ActivityType.
    * @param newType the Activity Type key to check.
    */
   public boolean isDuplicateActivityType(String newType);
}
