/*
 * Callback contract through which ActivityManager announces replaced type and task lists and edits
 * to a single Activity.
 */
package com.obnedor.timebox;

public interface ActivityListener {
    public void activeActivityTypeListChanged(ActivityType[] activeTypes);
    public void allActivityTypeListChanged(ActivityType[] allTypes);
    public void activeTaskListChanged(Task[] activeTasks);
    public void allTaskListChanged(Task[] allTasks);
    public void anActivityChanged(Activity a);
    }
