package com.obnedor.timebox.guicomponents;

/**
 * Implement this interface in order to use the functionality of
 *	DroppableItemTextButton.
 */

public interface DroppableITBListener
{
	/**
	 * Handle the dropping of an object.
	 */
	public void itemDropped(Object o);
}
