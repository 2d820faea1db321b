package com.obnedor.timebox.prefs;

import java.util.prefs.Preferences;

/**
 * Implements a Integer Preferences item type.  
 */
public class IntPrefsItem extends PrefsItem {
	private int value;
	private int defaultValue;


	/**
	 * @param key	The preferences key
	 */
	public IntPrefsItem(String key) {
		// With no default given, value and default stay 0 until set.
		super(key);
	}


	/**
	 * @param key	The preferences key
	 * @param pc	The set of constraints for this item type 
	 */
	public IntPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}
	
	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 */
	public IntPrefsItem(String key, int defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}


	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 * @param pc	The set of constraints for this item type 
	 */
	public IntPrefsItem(String key, int defaultValue, PrefsConstraints pc) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
		// Constraints are set after the value, so the default is never checked against them.
		setConstraints(pc);
	}


	/*
	 *  (non-Javadoc)
	 * @see com.obnedor.timebox.prefs.PrefsItem#save(java.util.prefs.Preferences)
	 */
	public void save(Preferences p) {
		p.putInt(getKey(),value);
	}


	/*
	 *  (non-Javadoc)
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		try {
			// A missing key, or stored text that does not parse as an int, yields the default.
			int i = p.getInt(getKey(),defaultValue);
			// A rejected value falls back to the default, not the previous value.
			checkConstraints(new Integer(i));
			this.value = i;
		} catch (Exception e) {
			this.value = defaultValue;
		}
	}


	/**
	 * @return The current value of this item
	 */
	public int getValue() {
		return value;
	}



	/**
	 * @param i The new current value of this item
	 */
	public void setValue(int i) {
		this.value = i;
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
	public int getDefaultValue() {
		return defaultValue;
	}


	/**
	 * @param defaultValue The default value of this item
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

}
