package com.obnedor.timebox.entities;

/**
 * A helper class that contains one each of a 
 * <code>Project</code> and a <code>Task</code>.
 */
public class ActivityDescription  {

	private Project activityType;
	private Task task;

	//============================= Constructors =================================

	/**
	 * Constructs an <code>ActivityDescription</code>.
	 *
	 * @param aType The <code>Project</code> of the activity being described.
	 * @param t The <code>Task</code> of the activity being described. 
	 *
	 * @throws NullPointerException if either parameter is null.
	 */
	public ActivityDescription (Project aType, Task t) {

		// Assigning through the setters applies their null checks, so both fields are non-null
		// from construction on. equals and hashCode depend on this.
		setActivityType(aType);
		setTask(t);
	}

	//============================= Public Methods =================================

	public void setActivityType(Project aType) {
		if (aType == null)
			throw new NullPointerException();
		this.activityType = aType;
	}

	public void setTask(Task t) {
		if (t == null)
			throw new NullPointerException();
		this.task = t;
	}

	public Project getActivityType() {
		return activityType;
	}

	public Task getTask() {
		return task;
	}


	public boolean equals(Object o) {
	
		boolean retVal = false;
	
		if (o != null && o.getClass().toString().endsWith(".ActivityDescription")) {
			ActivityDescription ad =(ActivityDescription) o;
			// Two descriptions are equal only when both the project and the task are equal.
			if (ad.getActivityType().equals(getActivityType()) && ad.getTask().equals(getTask())) {
				retVal = true;
			}
		} 
	
		return retVal;
	}
	
	public int hashCode() {
		
		int result = 9;
		int atHash = this.activityType.hashCode();
		int tHash = this.task.hashCode();
		// This gives 27 * (27 * 9 + atHash) + tHash = 6561 + 27 * atHash + tHash. For example,
		// atHash 1 and tHash 2 give 6590.
		result = 27 * result + atHash;
		result = 27 * result + tHash;

		return result;
	}

	public String toString() {
	
		return "ActivityDescription; project=" + 
					this.activityType + ", task=" + this.task;
    }
}
