package com.obnedor.timebox.prefs;

import java.awt.Point;
import java.util.prefs.Preferences;

/**
 * Implements a Point Preferences item type. Point values are broken into their
 * individual component parts, and individual suffixes are used to uniquely
 * identify these components for the archived Key.
 */
public class PointPrefsItem extends PrefsItem {
	/**
	 * For key "pos" the coordinates are stored as "pos_x" and "pos_y".
	 */
	private final String X_SUFFIX = "_x";
	private final String Y_SUFFIX = "_y";
	private Point value;
	private Point defaultValue;

	/**
	 * @param key		The preferences key
	 */
	public PointPrefsItem(String key) {
		// Leaves value and default null; save needs a value to have been set first.
		super(key);
	}

	/**
	 * @param key		The preferences key
	 * @param pc		The set of constraints for this item type
	 */
	public PointPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 */
	public PointPrefsItem(String key, Point defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}

	/**
	 * @param key		The preferences key
	 * @param defaultValue	Default value for this item
	 * @param pc		The set of constraints for this item type
	 */
	public PointPrefsItem(String key, Point defaultValue, PrefsConstraints pc) {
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
		p.putInt((getKey() + X_SUFFIX),value.x);
		p.putInt((getKey() + Y_SUFFIX),value.y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.timebox.prefs.PrefsItem#load(java.util.prefs.Preferences)
	 */
	public void load(Preferences p) {
		try {
			// Each coordinate falls back on its own, so a stored x with a missing y gives (stored
			// x, default y).
			int x = p.getInt((getKey() + X_SUFFIX),defaultValue.x);
			int y = p.getInt((getKey() + Y_SUFFIX),defaultValue.y);
			Point pt = new Point(x,y);
			// Point accepts any ints, including negatives; only checkConstraints can reject a
			// position.
			checkConstraints(pt);
			value = pt;
		} catch (Exception e) {
			value = defaultValue;
		}
	}
	

	/**
	 * @return The current value of this item
	 */
	public Point getValue() {
		return value;
	}

	/**
	 * @param p The new current value of this item
	 */
	public void setValue(Point p) {
		// Stores the reference without copying; Point is mutable, so later changes to p change
		// this item.
		this.value = p;
	}

	/**
	 * @return The default value of this item
	 */
	public Point getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value of this item
	 */
	public void setDefaultValue(Point defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Resets the value of this preference item to the initial, default value.
	 */
	protected void setValueToDefault() {
		// Value and default are then the same Point, so mutating one changes both.
		value = defaultValue;
	}

}
