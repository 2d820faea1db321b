/*
 * Base for the two descriptor kinds, projects and tasks, holding a key, a display nickname, a
 * description and active and locked flags. Subclasses report their kind through getType, which
 * equals, clone and ActivityManager use to tell them apart. The MiniEditable methods expose the
 * nickname as the editable field and the description as the editable area, and toString shows the
 * nickname.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.MiniEditable;

public abstract class ActivityDescriptor implements MiniEditable {
	protected String key = "";
	protected String nickName = "";
	protected String description = "";
	protected boolean active;
	protected boolean locked;

	/**
	 * Kind codes returned by getType; they also index descriptorLabels and descriptorLabelsPlural,
	 * so TASK (1) gives Task and Tasks.
	 */
	public static final int PROJECT = 0;
	public static final int TASK = 1;
	public static final int ALL = 2;
	public static final String[] descriptorLabels = {"Project", "Task", "Project and Task"};
	public static final String[] descriptorLabelsPlural = {"Projects", "Tasks", "Projects and Tasks"};

	public ActivityDescriptor() {}

	/**
	 * Constructors without a nickname argument copy the key into the nickname; those without a
	 * description keep the empty string from the field initializer.
	 */
	public ActivityDescriptor(String key, boolean active) {
		this.key = key;
		nickName = key;
		this.active = active;
		description = "";
	}

	public ActivityDescriptor(String key, boolean active, boolean locked) {
		this.key = key;
		nickName = key;
		this.active = active;
		this.locked = locked;
	}

	public ActivityDescriptor(String key, String nn, boolean active) {
		this.key = key;
		nickName = nn;
		this.active = active;
	}

	public ActivityDescriptor(String key, boolean active, boolean locked, String desc) {
		this.key = key;
		nickName = key;
		this.active = active;
		description = desc;
		this.locked = locked;
	}

	public ActivityDescriptor(String key, String nn, boolean active, String desc) {
		this.key = key;
		nickName = nn;
		this.active = active;
		description = desc;
	}

	public void setKey(String s) {
		key = s;
	}

	public String getKey() {
		return key;
	}

	public void setNickName(String s) {
		nickName = s;
	}

	public String getNickName() {
		return nickName;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getDescription() {
		return description;
	}

	public void setActive(boolean b) {
		active = b;
	}

	public boolean isActive() {
		return active;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public boolean isLocked() {
		return locked;
	}

	public String toString() {
		return getNickName();
	}

	/**
	 * Equal only when every field and getType match, so two descriptors that differ only in their
	 * locked flag are unequal.
	 */
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof ActivityDescriptor) {
			ActivityDescriptor ad = (ActivityDescriptor) o;
			if (ad.getKey().equals(getKey()) && ad.getNickName().equals(getNickName()) &&
				ad.getDescription().equals(getDescription()) &&
				ad.isActive() == isActive() && ad.isLocked() == isLocked() && ad.getType() == getType()) {
				retVal = true;
				}
			}
		return retVal;
		}



	// MiniEditable methods
	public void setField(String s) {
		this.setNickName(s);
		}

	public String getField() {
		return this.getNickName();
		}

	public void setArea(String s) {
		this.setDescription(s);
		}

	public String getArea() {
		return getDescription();
		}


	public abstract int getType();

    /**
     * getType must return PROJECT or TASK, which picks ActivityType or Task as the new instance.
     * The strings are rebuilt from their bytes so the copy shares no String instances with this
     * one.
     */
    public Object clone() {
    	// returns an identical Object of the same class, but a different instance
    	ActivityDescriptor ad = null;
    	if (getType() == this.PROJECT) {
    		ad = new ActivityType();
    		} else if (getType() == this.TASK) {
    			ad = new Task();
    			}

    	// do this so that it's guaranteed to be a different string, not just reference the same string
    	ad.setKey(new String(getKey().getBytes().clone()));
    	ad.setNickName(new String(getNickName().getBytes().clone()));
    	ad.setDescription(new String(getDescription().getBytes().clone()));
    	ad.setActive(isActive());
    	ad.setLocked(isLocked());
    	return ad;
    	}

}
