package com.obnedor.timebox.entities;

import com.obnedor.timebox.guicomponents.MiniEditable;

/**
 * Common state for Project and Task: key, nickname, description and the active and locked flags.
 * Subclasses report which kind they are through getType.
 */
public abstract class ActivityDescriptor implements MiniEditable {
	
	/**
	 * Fields start as empty strings, so constructors that skip nickname or description still leave
	 * non-null values for equals and clone.
	 */
	protected String key = "";
	protected String nickName = "";
	protected String description = "";
	protected boolean active;
	protected boolean locked;

	// Constants represent the type of descriptor
    public static final int PROJECT = 0;
    /**
     * These values line up with the label arrays below; for example, TASK (1) selects "Task" and
     * "Tasks", and ALL (2) selects "Project and Task".
     */
    public static final int TASK = 1;
    public static final int ALL = 2;

	public static final String[] descriptorLabels = {"Project", "Task", "Project and Task"};
	public static final String[] descriptorLabelsPlural = {"Projects", "Tasks", "Projects and Tasks"};
	
	//============================= Constructors =================================

	public ActivityDescriptor() {
	}

	// Unlocked
	public ActivityDescriptor(String key, 
						 		boolean active) {

		this.key = key;
		// When no nickname is supplied, the key doubles as the nickname.
		this.nickName = key;
		this.active = active;
		this.description = "";
	}

	public ActivityDescriptor(String key, 
							  boolean active, 
							  boolean locked) {

		this.key = key;
		// Description keeps its field default of "" here, and locked is set explicitly.
		this.nickName = key;
		this.active = active;
		this.locked = locked;
	}

	public ActivityDescriptor(String key, 
	 						  String nickName,
								  boolean active) {

		// Locked stays false and description stays "" with this constructor.
		this.key = key;
		this.nickName = nickName;
		this.active = active;
	}

	// No-Nickname constructor
	public ActivityDescriptor(String key, 
							  boolean active, 
							  boolean locked,
							  String description) {

		this.key = key;
		this.nickName = key;
		this.active = active;
		this.description = description;
		this.locked = locked;
	}

	// Full constructor.
	public ActivityDescriptor(String key, 
	 						  String nickName,
							  boolean active,
							  String description) {

		this.key = key;
		this.nickName = nickName;
		this.active = active;
		this.description = description;
	}

	//============================= Public Methods =================================

    /**
     * Per interface MiniEditable
     */
	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

    /**
     * Per interface MiniEditable
     */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return this.nickName;
	}

    /**
     * Per interface MiniEditable
     */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Per interface MiniEditable.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

    /**
     * Per interface MiniEditable
     */
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Per interface MiniEditable.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

    /**
     * Per interface MiniEditable
     */
	public boolean isLocked() {
		return this.locked;
	}

	public String toString() {
		return this.getNickName();
	}

	public boolean equals(Object o) {
		boolean retVal = false;
		
		if (o instanceof ActivityDescriptor) {
			ActivityDescriptor ad =(ActivityDescriptor) o;
			
			// Every property is compared, including getType, so a Project and a Task with
			// identical text never match.
			if (ad.getKey().equals(this.getKey()) &&
				ad.getNickName().equals(this.getNickName()) &&
				ad.getDescription().equals(this.getDescription()) &&
				ad.isActive() == this.isActive() &&
				ad.isLocked() == this.isLocked() &&
				ad.getType() == this.getType()) {

				retVal = true;
			}
		} 
		
		return retVal;
	}
	

	//-----------------------------------
	// Getters and setters for fields and
	// areas.
	//-----------------------------------

	/**
	 * Convenience method to satisfy implementors of
	 * <code>MiniEditable</code>, which works with fields.
	 */
	public void setField(String field) {
		// The "field" of MiniEditable maps to the nickname and the "area" maps to the description.
		this.setNickName(field);
	}

	/**
	* @see ActivityDescriptor#setField
	*/
	public String getField() {
		return this.getNickName();
	}

	/**
	 * Convenience method to satisfy implementors of
	 * <code>MiniEditable</code>, which works with areas.
	 */
	public void setArea(String area) {
		this.setDescription(area);
	}

	/**
	 * @see ActivityDescriptor#setArea
	 */
	public String getArea() {
		return this.getDescription();
	}

	// Convenience methods

    /**
     * Convenience method for testing what type of descriptor this is.
     */
    public abstract int getType();

	/**
	 * Clones this descriptor. The returned object can be cast
	 * to a descriptor of the static type of this object.
	 */
	public Object clone() {

		ActivityDescriptor ad = null;

		// The copy is a fresh Project or Task chosen by getType. Every property is copied, and the
		// strings are rebuilt as new String instances.
		if (this.getType() == PROJECT) {
			ad = new Project();
		}
		else if (this.getType() == TASK) {
			ad = new Task();
		}
		
		// Any other type leaves ad null, and the calls below
		// then throw a NullPointerException.
		
		ad.setKey(new String(this.getKey().getBytes()));
		ad.setNickName(new String(this.getNickName().getBytes()));
		ad.setDescription(new String(this.getDescription().getBytes()));
		ad.setActive(this.isActive());
		ad.setLocked(this.isLocked());

		return ad;
	}

}
