package com.obnedor.timebox.prefs;

import java.util.prefs.Preferences;

/**
 * Implements a Boolean Preferences item type.  
 */
public class BooleanPrefsItem extends PrefsItem {
	private boolean value;
	private boolean defaultValue;


	/**
	 * @param key	The preferences key
	 */
	public BooleanPrefsItem(String key) {
		// With no default given, both value and default stay false until set.
		super(key);
	}


	/**
	 * @param key	The preferences key
	 * @param pc	The set of constraints for this item type 
	 */
	public BooleanPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}
	
	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 */
	public BooleanPrefsItem(String key, boolean defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		// The default must be stored before it is copied into value.
		setValueToDefault();
	}


	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 * @param pc	The set of constraints for this item type 
	 */
	public BooleanPrefsItem(String key, boolean defaultValue, PrefsConstraints pc) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
		setConstraints(pc);
	}


	/*
	 *  (non-Javadoc)
	 * @see com.obnedor.timebox.prefs.PrefsItem#save(java.util.prefs.Preferences)
	 */
	public void save(Preferences p) {
		p.putBoolean(getKey(),value);
	}


	/*
	 *  (non-Javadoc)
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		try {
			// A missing key yields the default. A value rejected by the constraints also falls
			// back to the default rather than keeping the previous value.
			boolean b = p.getBoolean(getKey(),defaultValue);
			checkConstraints(new Boolean(b));
			this.value = b;
		} catch (Exception e) {
			this.value = defaultValue;
		}
	}


	/**
	 * @return The current value of this item
	 */
	public boolean getValue() {
		return value;
	}



	/**
	 * @param b The new current value of this item
	 */
	public void setValue(boolean b) {
		this.value = b;
	}


	/**
	 * Resets the value of this preference item to the initial, default value.
	 */
	protected void setValueToDefault() {
		value = defaultValue;
	}



	/**
	 * @return The default value of this item
	 */
	public boolean isDefaultValue() {
		// Returns the default itself, not whether the current value equals it.
		return defaultValue;
	}


	/**
	 * @param defaultValue The default value of this item
	 */
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

}
