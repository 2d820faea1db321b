package com.obnedor.timebox.entities;

/**
* Interface that listens for changes on the DayEntity, like activities being added.
*/

public interface DayEntityListener
{
	public void activityRemoved(Activity act);
	public void activityAdded(Activity act);
	/**
	 * Receives the whole new list after a replacement.
	 */
	public void activityListChanged(Activity[] act);
	public void notesChanged();
}
