package com.obnedor.timebox.prefs;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * Implements a Dimension Preferences item type. Dimension values are broken
 * into their individual component parts, and individual suffixes are used to
 * uniquely identify these components for the archived Key.
 */
public class DimensionPrefsItem extends PrefsItem {
	/**
	 * For key "win" the size is stored as "win_w" and "win_h".
	 */
	private final String WIDTH_SUFFIX = "_w";
	private final String HEIGHT_SUFFIX = "_h";
	private Dimension value;
	private Dimension defaultValue;
	
	/**
	 * @param key		The preferences key
	 */
	public DimensionPrefsItem(String key) {
		// Leaves value and default null; save needs a value to have been set first.
		super(key);
	}

	/**
	 * @param key		The preferences key
	 * @param pc		The set of constraints for this item type
	 */
	public DimensionPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 */
	public DimensionPrefsItem(String key, Dimension defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 * @param pc		The set of constraints for this item type
	 */
	public DimensionPrefsItem(String key, Dimension defaultValue, PrefsConstraints pc) {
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
		p.putInt((getKey() + WIDTH_SUFFIX),value.width);
		p.putInt((getKey() + HEIGHT_SUFFIX),value.height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		// Built outside the try block; both keys stay in step with what save writes.
		String keyW = getKey() + WIDTH_SUFFIX;
		String keyH = getKey() + HEIGHT_SUFFIX;

		try {
			// Width and height fall back separately, so a missing "_h" key pairs the stored width
			// with the default height.
			int w = p.getInt(keyW,defaultValue.width);
			int h = p.getInt(keyH,defaultValue.height);
			// Dimension accepts negative sizes; only checkConstraints can reject them.
			Dimension d = new Dimension(w,h);
			checkConstraints(d);
			value = d;
		} catch (Exception e) {
			// Any failure, including a null default, leaves value as the default instance itself.
			value = defaultValue;
		}
	}

	/**
	 * @return The current value of this item
	 */
	public Dimension getValue() {
		return value;
	}

	/**
	 * @param d The new current value of this item
	 */
	public void setValue(Dimension d) {
		// Stores the reference without copying, so later changes to d also change this item.
		this.value = d;
	}

	/**
	 * @return The default value of this item
	 */
	public Dimension getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value of this item
	 */
	public void setDefaultValue(Dimension defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Resets the value of this preference item to the initial, default value.
	 */
	protected void setValueToDefault() {
		value = defaultValue;
	}

}
