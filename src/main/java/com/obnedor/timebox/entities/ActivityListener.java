package com.obnedor.timebox.entities;

/**
 * ActivityManager calls these methods directly, one listener after another, on the thread that
 * made the change.
 */
public interface ActivityListener {

	// Activity changed to new type and/or time.
	public void anActivityChanged(Activity a);

	public void taskListChanged(Task[] newTasks);

	public void activityTypeListChanged(Project[] newTypes);
}
