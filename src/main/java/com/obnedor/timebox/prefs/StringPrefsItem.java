/*
 * Holds a single String preference stored under its key, with an optional default and constraints.
 * load reads the stored value, or the default when none is stored, validates it, and falls back to
 * the default if any exception is raised.
 */
package com.obnedor.timebox.prefs;

import java.util.prefs.Preferences;

/**
 * A String preferences item.
 */
public class StringPrefsItem extends PrefsItem {
	private String value = null;
	private String defaultValue = null;
	
	public StringPrefsItem(String key) {
		super(key);
	}
	
	public StringPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}
	
	public StringPrefsItem(String key, String defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		// The value starts as the default, so getValue returns the default before any load.
		setValueToDefault();
	}
	
	public StringPrefsItem(String key, String defaultValue, PrefsConstraints pc) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
		setConstraints(pc);
	}
	
	public void save(Preferences p) {
		p.put(getKey(), value);
	}
	
	public void load(Preferences p) {
		try {
			// A missing entry yields defaultValue, which is then checked against the constraints
			// like a stored value.
			String s = p.get(getKey(), defaultValue);
			checkConstraints(s);
			value = s;
		} catch (Exception e) {
			value = defaultValue;
		}
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String s) {
		value = s;
	}
	
	protected void setValueToDefault() {
		value = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
