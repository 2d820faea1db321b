package com.obnedor.timebox.entities;

import com.obnedor.timebox.TBUtils;
import com.obnedor.util.XmlEntityEncoder;

import java.text.DateFormat;
import java.util.Date;

// An Activity is a slice of time, upon which an Activity Type and a Task have been set.
public class Activity implements Comparable, NotesListener {

    /**
     * Key of the offClockActivity project below; ActivityManager starts its project lists with
     * that project at index 0.
     */
    public static final String OFF_CLOCK_KEY = "Off-clock";
    public static final String DEFAULT_CATEGORY = "-default-";

    /** Used to indicate when it's not "time to work now" */
    public static final Project offClockActivity = 
    	new Project (OFF_CLOCK_KEY, true, true, "Represents an activity not associated with work");

    /**
     * One encoder is shared by every instance and used only by toXml.
     */
    private static XmlEntityEncoder xmlEncoder = new XmlEntityEncoder();

    private Date time;
    private Project type;
    private Task task;
    private String note;

    //======================= constructors ======================
    
	public Activity (Project type, Task task) {
		
		this.type = type;
		this.task = task;
		// Without an explicit time, the activity is stamped with TBUtils.getCurrentTime() when it
		// is constructed.
		this.time = new Date(TBUtils.getCurrentTime());
	}

	public Activity (Project type, Task task, Date time) {
		
		this.type = type;
		this.task = task;
		this.time = time;
	}

	public Activity (Project type, Task task, Date time, String note) {
		
		this.type = type;
		this.task = task;
		this.time = time;
		this.note = note;
	}


//==================== public methods =======================

    public void setTimeAndTypeAndTaskAndNote (Date time, Project type, Task task, String note) {
        this.time = time;
        this.type = type;
        this.task = task;
        this.note = note;
        // Listeners are notified only after every field is assigned, so they see the complete new
        // state, and they get one notification per call.
        ActivityManager.anActivityChanged(this);
    }
       
    public void setTimeAndTypeAndTask (Date time, Project type, Task task) {
        this.time = time;
        this.type = type;
        this.task = task;
        ActivityManager.anActivityChanged(this);
    }
       
    public void setTypeAndTask (Project type, Task task) {
        this.type = type;
        this.task = task;
        ActivityManager.anActivityChanged(this);
    }
       
    public void setNote (String note) {
        this.note = note;
        ActivityManager.anActivityChanged(this);
    }
   
    public void notifyOfNewNotes (String newNotes) {
    	// Notes edits go through setNote, so they notify ActivityManager listeners as well.
    	this.setNote(newNotes);
    }
    
    public String getNote () {
        return note;
    }

    public void setTime (Date time) {
        this.time = time;
        ActivityManager.anActivityChanged(this);
    }
    
    public Date getTime () {
        return time;
    }

    // Returns the time as a short localized date and time string.
    public String getTimeString() {
    	
    	DateFormat df = DateFormat.getInstance();
    	return df.format(getTime());
    }

    public void setType (Project type) {
    	
        this.type = type;
        ActivityManager.anActivityChanged(this);
    }
    
    public Project getType () {
        return type;
    }
    
    public String getTypeDesc () {
        // A null project gives null here rather than an exception; the task getters below behave
        // the same way for a null task.
        if (type == null) {
            return null;
        }else {
            return type.getDescription();
        }
    }

    public String getTypeNickName () {
        if (type == null) {
            return null;
        }else {
            return type.getNickName();
        }
    }

    public String getTypeKey () {
        if (type == null) {
            return null;
        }else {
            return type.getKey();
        }
    }

    public void setTask (Task task) {
        this.task = task;
        ActivityManager.anActivityChanged(this);
    }
    
    public Task getTask () {
        return task;
    }

    public String getTaskDescription() {
        if (task == null) {
            return null;
        }else {
            return task.getDescription();
        }
    }

    public String getTaskNickName() {
        if (task == null) {
            return null;
        }else {
            return task.getNickName();
        }
    }

    public String getTaskKey() {
        if (task == null) {
            return null;
        }else {
            return task.getKey();
        }
    }

/**
 * Returns an xml representation of this object, suitable for insertion
 * into an xml day file.
 * <br>
 * @return String a chunk of xml in the <code>DayTime</code> format.
 */
	public String toXml () {

		StringBuffer sb = new StringBuffer(96);
	
		sb.append("  <DayTime:Activity type=\"");
		// Unlike the null-tolerant getters, toXml needs both the project and the task to be
		// non-null.
		sb.append(xmlEncoder.encodeEntities(getType().getKey()));
	    sb.append("\" task=\"");
		sb.append(xmlEncoder.encodeEntities(getTask().getKey()));
		// With a null note the note attribute is left out entirely. The note is encoded with
		// TBUtils.passEncode, not with the entity encoder used for the keys.
		if (getNote() != null) {
		    sb.append ("\" note=\"");
            sb.append(TBUtils.passEncode(getNote()));
		}
		sb.append("\" stamp=\"");
		// The stamp attribute holds milliseconds since the epoch, while the element text holds the
		// localized display string.
		sb.append(time.getTime());
		sb.append ("\">");
		sb.append (getTimeString());
		sb.append ("</DayTime:Activity>");
		
		return sb.toString();
	}

    /**
     * Supports sorting instances in a list - based on their time of day. This method
     * only supports comparing to other <code>Activity</code> instances. Attempts to
     * compare to any other object will be ignored (returns 0).
     *
     * @return int -1 = parameter is later than this object, 1 = this object's time
     *            is later, 0 = both objects occur at the same time.
     */
    public int compareTo (Object obj) {
        if (obj instanceof Activity) {
            Activity thisAct = (Activity) obj;
            // Ordering uses the times as reduced by TBUtils.hourAndMinute, not the full Date
            // values.
            Date yourTime = TBUtils.hourAndMinute(thisAct.getTime());
            Date myTime = TBUtils.hourAndMinute(this.getTime());
            // The long values are compared directly instead of subtracted and cast to int, so
            // large differences cannot overflow the result.
            if (yourTime.getTime() > myTime.getTime()) {
                return -1;
            }
            else if (yourTime.getTime() < myTime.getTime()) {
            	return 1;
            } 
            return 0;
        }
        else {
            return 0;
        }
    }

    public String toString() {
    	
    	StringBuffer sb = new StringBuffer("ACTIVITY: ");
    	sb.append(time.toString());
    	sb.append(" = ");
    	// This needs a non-null project and task; a null note is written as an empty string.
    	sb.append(type.toString());
    	sb.append(":");
    	sb.append(task.toString());
    	sb.append(":");
    	sb.append ((note == null) ? "" : note);
    	return sb.toString();

    }
}
