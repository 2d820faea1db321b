/*
 * Edits a list of activities: checks time order, removes one, moves one a step either way, and
 * refreshes the screen.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.entities.Activity;

/**
 * Interface implemented by TimeEditPanel
 */
public interface TimeEditManager
{
	public boolean testSequence();
	public void removeActivity(Activity act);
	public void refreshScreen();
	public void moveActivityForward(Activity act);
	public void moveActivityBack(Activity act);
}//end interface TimeEditManager
