/*
 * Holds one parsed version of a day as parallel arrays, where index i of the time, project, task
 * and special-note arrays describes the same activity, plus the day's free-text notes.
 * mergeBuckets in MergeManager reads two of these per day through size and the indexed getters.
 */
package com.obnedor.timebox.merge;

import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.util.Date;

public class MergeTimeBucket {

	private Date[] timeArray;
	private Project[] projectArray;
	private Task[] taskArray;
	private String[] specNoteArray;
	private String notes;

	public MergeTimeBucket(Date[] times, Project[] types, Task[] tasks,
			String[] spNotes, String notes) {
		this.timeArray = times;
		this.projectArray = types;
		this.taskArray = tasks;
		this.specNoteArray = spNotes;
		// Null notes are stored as "", so getNotes never returns null.
		this.notes = notes == null ? "" : notes;
	}

	public Date[] getTimeArray() {
		return timeArray;
	}

	public Project[] getProjectArray() {
		return projectArray;
	}

	public Task[] getTaskArray() {
		return taskArray;
	}

	public String[] getSpecNoteArray() {
		return specNoteArray;
	}

	public Date getTime(int index) {
		return timeArray[index];
	}

	public Project getProject(int index) {
		return projectArray[index];
	}

	public Task getTask(int index) {
		return taskArray[index];
	}

	public String getSpecNote(int index) {
		return specNoteArray[index];
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * The size comes from the time array alone, so the other three arrays must be at least this
	 * long for the indexed getters and toString.
	 */
	public int size() {
		return timeArray.length;
	}

	/**
	 * Uses Date.equals, so only an exact match to the millisecond counts.
	 */
	public boolean containsTime(Date d) {
		int len = timeArray.length;
		boolean retVal = false;
		for (int i = 0; i < len; i++) {
			if (d.equals(timeArray[i])) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("MERGETIMEBUCKET: ");
		int len = timeArray.length;
		for (int i = 0; i < len; i++) {
			sb.append(timeArray[i].toString());
			sb.append("=");
			sb.append(projectArray[i].toString());
			sb.append(":");
			sb.append(taskArray[i].toString());
			sb.append(": ");
			sb.append(specNoteArray[i].toString());
			sb.append("; ");
		}
		sb.append("Notes=");
		sb.append(notes);
		return sb.toString();
	}
}
