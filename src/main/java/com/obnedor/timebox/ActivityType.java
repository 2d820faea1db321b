/*
 * Concrete project kind of descriptor. Its constructors pass straight to ActivityDescriptor,
 * getType reports PROJECT, and equals and hashCode compare by key, nickname, description and
 * flags.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.ActivityDescriptor;

import java.io.Serializable;

/**
 * Represents a project with which Activities can be associated.
 */

public class ActivityType extends ActivityDescriptor implements Serializable {
	public ActivityType() {}

	public ActivityType(String key, boolean active) {
		super(key, active);
		}

	public ActivityType(String key, boolean active, boolean locked) {
		super(key, active, locked);
		}

	public ActivityType(String key, String nn, boolean active) {
		super(key, nn, active);
		}

	public ActivityType(String key, boolean active, boolean locked, String desc) {
		super(key, active, locked, desc);
		}

	public ActivityType(String key, String nn, boolean active, String desc) {
		super(key, nn, active, desc);
		}

	public boolean equals(Object o) {
		boolean retVal = false;
		// Matches by class-name suffix rather than instanceof, so a Task is never equal to a
		// project.
		if ( (o != null) && o.getClass().toString().endsWith(".ActivityType")) {
			ActivityType at = (ActivityType) o;
			if (	at.getKey().equals(getKey()) && at.getNickName().equals(getNickName()) && at.getDescription().equals(getDescription()) &&
					at.isActive() == isActive() && at.isLocked() == isLocked() && at.getType() == getType()
				) {
				retVal = true;
				}
			}
		return retVal;
		}

	/**
	 * Folds with factor 12 from a start of 11 and adds 1 last only when active. Locked is left
	 * out, which still gives equal objects equal hashes. With hashes k, n and d for key, nickname
	 * and description, the value before the active step is 19008 + 144k + 12n + d.
	 */
	public int hashCode() {
		// very hokey implementation
		int result = 11;
		result = 12*result+key.hashCode();
		result = 12*result+nickName.hashCode();
		result = 12*result+description.hashCode();
		if (active) {result = 12*result+1;}
		return result;
		}

	public int getType() {
	    return ActivityDescriptor.PROJECT;
	}

}
