package com.obnedor.timebox.entities;

/**
 * An interface that is implemented in an object that gets notified when the user puts
 * in notes.
 */
public interface NotesListener
{
    /**
     *  The method that implementers must be sure to provide in order to get
     * notes from the user.
     */
    public void notifyOfNewNotes(String s);
}
