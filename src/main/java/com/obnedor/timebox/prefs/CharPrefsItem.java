package com.obnedor.timebox.prefs;

import java.util.prefs.Preferences;

/**
 * Implements a Character Preferences item type. Note that the character values
 * are stored as integers
 */
public class CharPrefsItem extends PrefsItem {
	private char value;
	private char defaultValue;


	/**
	 * @param key	The preferences key
	 */
	public CharPrefsItem(String key) {
		super(key);
	}


	/**
	 * @param key	The preferences key
	 * @param pc	The set of constraints for this item type 
	 */
	public CharPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}
	
	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 */
	public CharPrefsItem(String key, char defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}


	/**
	 * @param key	The preferences key
	 * @param defaultValue	Default value for this item 
	 * @param pc	The set of constraints for this item type 
	 */
	public CharPrefsItem(String key, char defaultValue, PrefsConstraints pc) {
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
		// Stored as the int code of the character, e.g. 'A' is saved as 65.
		p.putInt(getKey(),value);
	}


	/*
	 *  (non-Javadoc)
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		try {
			// The cast keeps only the low 16 bits, so a stored 65601 reads back as 'A' (65601 -
			// 65536 = 65).
			char ch = (char)p.getInt(getKey(),defaultValue);
			// A rejected character falls back to the default, not the previous value.
			checkConstraints(new Character(ch));
			this.value = ch;
		} catch (Exception e) {
			this.value = defaultValue;
		}
	}


	/**
	 * @return The current value of this item
	 */
	public char getValue() {
		return value;
	}



	/**
	 * @param c The new current value of this item
	 */
	public void setValue(char c) {
		this.value = c;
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
	public char getDefaultValue() {
		return defaultValue;
	}


	/**
	 * @param defaultValue The default value of this item
	 */
	public void setDefaultValue(char defaultValue) {
		this.defaultValue = defaultValue;
	}

}
