package com.obnedor.timebox.prefs;

import java.awt.Color;
import java.util.prefs.Preferences;

/**
 * Implements a Color Preferences item type. Color values are broken into their
 * individual component parts, and individual suffixes are used to uniquely
 * identify these components for the archived Key.
 */
public class ColorPrefsItem extends PrefsItem {
	/**
	 * For key "bg" the components are stored as "bg_r", "bg_g" and "bg_b".
	 */
	private final String RED_SUFFIX = "_r";
	private final String GREEN_SUFFIX = "_g";
	private final String BLUE_SUFFIX = "_b";
	private Color value;
	private Color defaultValue;
	
	/**
	 * @param key		The preferences key
	 */
	public ColorPrefsItem(String key) {
		// Leaves value and default null; save needs a value to have been set first.
		super(key);
	}

	/**
	 * @param key		The preferences key
	 * @param pc		The set of constraints for this item type
	 */
	public ColorPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 */
	public ColorPrefsItem(String key, Color defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 * @param pc		The set of constraints for this item type
	 */
	public ColorPrefsItem(String key, Color defaultValue, PrefsConstraints pc) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
		setConstraints(pc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.timebox.prefs.PrefsItem#save(java.util.prefs.Preferences)
	 */
	public void save(Preferences p) {
		// Only red, green and blue are stored, so a translucent color reloads opaque.
		p.putInt((getKey() + RED_SUFFIX),value.getRed());
		p.putInt((getKey() + GREEN_SUFFIX),value.getGreen());
		p.putInt((getKey() + BLUE_SUFFIX),value.getBlue());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		try {
			// Each component falls back on its own, so a missing green key mixes the default green
			// with the stored red and blue.
			int r = p.getInt((getKey() + RED_SUFFIX),defaultValue.getRed());
			int g = p.getInt((getKey() + GREEN_SUFFIX),defaultValue.getGreen());
			int b = p.getInt((getKey() + BLUE_SUFFIX),defaultValue.getBlue());
			// Components outside 0-255 make Color throw IllegalArgumentException, which is caught
			// below and restores the default.
			Color c = new Color(r,g,b);
			checkConstraints(c);
			value = c;
		} catch (Exception e) {
			value = defaultValue;
		}
	}
	

	/**
	 * @return The current value of this item
	 */
	public Color getValue() {
		return value;
	}

	/**
	 * @param c The new current value of this item
	 */
	public void setValue(Color c) {
		this.value = c;
	}

	/**
	 * @return The default value of this item
	 */
	public Color getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value of this item
	 */
	public void setDefaultValue(Color defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Resets the value of this preference item to the initial, default value.
	 */
	protected void setValueToDefault() {
		// Afterwards value and defaultValue are the same instance.
		value = defaultValue;
	}

}
