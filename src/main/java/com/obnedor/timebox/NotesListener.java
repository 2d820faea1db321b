/*
 * Callback through which NotesDialog delivers the notes text when OK is pressed.
 */
package com.obnedor.timebox;

public interface NotesListener
{
	public void notifyOfNewNotes(String notes);
}
