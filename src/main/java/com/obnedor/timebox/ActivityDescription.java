/*
 * Pairs a project (ActivityType) with a Task as a comparable, hashable value. The setters reject
 * null with NullPointerException, so equals and hashCode can dereference both parts freely.
 */
package com.obnedor.timebox;

public class ActivityDescription {
	private ActivityType activityType;
	private Task task;

	public ActivityDescription(ActivityType at, Task t) {
		setActivityType(at);
		setTask(t);
		}

	public void setActivityType(ActivityType at) {
		if (at == null) {
			throw new NullPointerException();
			}
		activityType = at;
		}

	public void setTask(Task t) {
		if (t == null) {
			throw new NullPointerException();
			}
		task = t;
		}

	public ActivityType getActivityType() {
		return activityType;
		}

	public Task getTask() {
		return task;
	}

	public boolean equals(Object o) {
		boolean retVal = false;
		// Matches by class-name suffix, so only classes whose name ends in .ActivityDescription
		// qualify.
		if ( (o != null) && o.getClass().toString().endsWith(".ActivityDescription")) {
			ActivityDescription ad = (ActivityDescription) o;
			if (ad.getActivityType().equals(getActivityType()) && ad.getTask().equals(getTask())) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Combines as 27*(27*9 + atHash) + tHash, that is 6561 + 27*atHash + tHash, with int overflow
	 * wrapping silently.
	 */
	public int hashCode() {
		// very hokey implementation
		int result = 9;
		int atHash = activityType.hashCode();
		int tHash = task.hashCode();
		result = 27 * result + atHash;
		result = 27 * result + tHash;
		return result;
	}

	public String toString() {
		return "ActivityDescription; project="+activityType+", task="+task;
		}



}
