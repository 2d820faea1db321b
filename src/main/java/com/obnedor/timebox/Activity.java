/*
 * Holds one timestamped entry of a day's report. Each entry records when it began, its project (an
 * ActivityType), its Task and an optional free-text note. Every setter assigns its fields and then
 * calls ActivityManager.anActivityChanged, so registered ActivityListeners hear about each edit;
 * the NotesListener callback goes through the same path. Entries order themselves by the
 * hour-and-minute form of their time and serialise to a DayTime:Activity XML element.
 */
package com.obnedor.timebox;

import java.text.DateFormat;
import java.util.Date;

/**
 * Represents one activity block in the DayTime report.
 * As it stands, each line (Activity object) concerns one of the following:
 * <ul>
 * <li>a single activity type that the user was working on up until the next activity,</li>
 * <li>a single activity type that the user was doing that has yet to end,</li>
 * <li>a single activity type used only for "off-clock" time.
 * </ul>
 */
public class Activity implements Comparable, NotesListener {
	// public static stuff
    public static final String OFF_CLOCK_KEY = "Off-clock";
    public static final String DEFAULT_CATEGORY = "-default-";

    /**
     * Single shared off-clock project, created active and locked; ActivityManager seeds its type
     * lists with this instance at index 0.
     */
    public static final ActivityType offClockActivity = new ActivityType(OFF_CLOCK_KEY, true, true, "Represents an activity not associated with work");

    // instance fields
    private Date time;
    private ActivityType type;
    private Task task;
    private String note;

    /**
     * Stamps the entry with the current time at construction.
     */
    public Activity(ActivityType type, Task task) {
        this.type = type;
        this.task = task;
        time = new Date();
    }

    public Activity(ActivityType type, Task task, Date date) {
        this.type = type;
        this.task = task;
        time = date;
    }

    public Activity(ActivityType type, Task task, Date date, String note) {
        this.type = type;
        this.task = task;
        time = date;
        this.note = note;
    }

    /**
     * Assigns all four fields before one notification, so listeners never see a half-updated entry
     * and receive one event instead of four.
     */
    public void setTimeAndTypeAndTaskAndNote(Date d, ActivityType at, Task t, String s) {
        time = d;
        type = at;
        task = t;
        note = s;
        ActivityManager.anActivityChanged(this);
    }

    public void setTimeAndTypeAndTask(Date d, ActivityType at, Task t) {
        time = d;
        type = at;
        task = t;
        ActivityManager.anActivityChanged(this);
    }

    public void setTypeAndTask(ActivityType at, Task t) {
        type = at;
        task = t;
        ActivityManager.anActivityChanged(this);
    }

    public void setNote(String s) {
        note = s;
        ActivityManager.anActivityChanged(this);
    }

    /**
     * NotesListener callback; it goes through setNote so the new note also triggers the change
     * notification.
     */
    public void notifyOfNewNotes(String s) {
        setNote(s);
    }

    public String getNote() {
        return note;
    }


    public void setTime(Date d) {
        time = d;
        ActivityManager.anActivityChanged(this);
    }

    public Date getTime() {
        return time;
    }

    /**
     * Formats with the default locale's short date and time style that DateFormat.getInstance
     * supplies.
     */
    public String getTimeString() {
        DateFormat df = DateFormat.getInstance();
        return df.format(getTime());
    }

    public void setType(ActivityType at) {
        type = at;
        ActivityManager.anActivityChanged(this);
    }

    public ActivityType getType() {
        return type;
    }

    /**
     * This and the other type and task accessors below return null instead of throwing when the
     * field is unset.
     */
    public String getTypeDesc() {
    	if (type == null) return null;
        return type.getDescription();
    }

    public String getTypeNickName() {
    	if (type == null) return null;
    	return type.getNickName();
    	}

    public String getTypeKey() {
    	if (type == null) return null;
    	return type.getKey();
    	}

    public void setTask(Task t) {
        task = t;
        ActivityManager.anActivityChanged(this);
    }

    public Task getTask() {
        return task;
    }

    public String getTaskDescription() {
    	if (task == null) return null;
        return task.getDescription();
    }

    public String getTaskNickName() {
    	if (task == null) return null;
        return task.getNickName();
    }

    public String getTaskKey() {
    	if (task == null) return null;
    	return task.getKey();
    	}


    /**
     * Builds one indented element. Its attributes carry the type key, the task key, the note
     * passed through TBUtils.passEncode (only when it is non-null) and stamp in milliseconds since
     * the epoch. The element text is the locale-formatted time. Type and task must be non-null, or
     * getKey throws.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer(96);

        sb.append("  <DayTime:Activity type=\"");
        sb.append(getType().getKey());
        sb.append("\" task=\"");
        sb.append(getTask().getKey());
        if (getNote() != null) {
            sb.append("\" note=\"");
            sb.append(TBUtils.passEncode(getNote()));
			}
        sb.append("\" stamp=\"");
        sb.append(time.getTime());
        sb.append("\">" + getTimeString());
        sb.append("</DayTime:Activity>");

        return sb.toString();
        }


    /**
     * Compares the values TBUtils.hourAndMinute returns for the two times: an earlier value here
     * gives -1, a later one 1 and an equal one 0. Any argument that is not an Activity compares as
     * equal.
     */
    public int compareTo(Object o) {
        if (o instanceof Activity) {
            Activity thisAct = (Activity) o;
            Date yourTime = TBUtils.hourAndMinute(thisAct.getTime());
            Date myTime = TBUtils.hourAndMinute(this.getTime());

            if (yourTime.getTime() > myTime.getTime()) {
                return -1;
            } else if (yourTime.getTime() < myTime.getTime()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

	/**
	 * Requires time, type and task to be non-null; a null note prints as an empty string.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("ACTIVITY: ");
		sb.append(time.toString());
		sb.append(" = ");
		sb.append(type.toString());
		sb.append(":");
		sb.append(task.toString());
		sb.append(":");
		sb.append(note == null ? "" : note);
		return sb.toString();
		}


}
