/*
 * Receives one day's parsed data as parallel arrays with one entry per activity, plus free notes;
 * getDate supplies the day for the times.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.util.Date;

public interface TimeArrayListener {
    public void setTimeArray(Date[] times);
    public void setTypeArray(Project[] types);
    public void setTaskArray(Task[] tasks);
    public void setNotesArray(String[] notes);
    public void setNotes(String notes);
    public Date getDate();
}
