/*
 * Stores a String array in Preferences as separate String entries named by the item key plus an
 * index, such as key0, key1 and so on. save first removes the run of consecutive entries from
 * index 0, then writes one entry per element. load reads consecutive entries until the first index
 * with no entry, checks the resulting array against the constraints, and falls back to the default
 * array on any exception.
 */
package com.obnedor.timebox.prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A String array (String[]) preference.  Since String arrays are saved via individual String values, the save/restore
 * logic must be customized to deal with the savings/retrievals of the constituent Strings.
 */
public class StringArrayPrefsItem extends PrefsItem {
	private String[] value = null;
	private String[] defaultValue = null;
	
	public StringArrayPrefsItem(String key) {
		super(key);
	}
	
	public StringArrayPrefsItem(String key, PrefsConstraints pc) {
		super(key);
		setConstraints(pc);
	}
	
	public StringArrayPrefsItem(String key, String[] defaultValue) {
		super(key);
		setDefaultValue(defaultValue);
		setValueToDefault();
	}
	
	public StringArrayPrefsItem(String key, String[] defaultValue, PrefsConstraints pc) {
		super(key);
		setDefaultValue(defaultValue);    
		setValueToDefault();
		setConstraints(pc);
	}
	
	public void save(Preferences p) {
		// Stale entries are removed first so that a shorter array does not leave old higher
		// entries behind; saving {"x"} over {"a","b"} would otherwise leave key1="b" to be read
		// back.
		clearAll(p);
		int len = value.length;
		for (int i=0; i<len; i++) {
			String thisKey = makeKey(i);
			p.put(thisKey, value[i]);
		}
	}
	
	public void load(Preferences p) {
		try {
			List l = new ArrayList();
			int index = 0;
			boolean found = false;
			// Reading stops at the first index with no entry, so a gap ends the array; if there is
			// no key0 entry at all, the result is a zero-length array.
			do {
				String thisKey = makeKey(index);
				String s = p.get(thisKey, null);
				found = (s != null);
				if (found) {
					l.add(s);
					index++;
				}
			} while (found);
			String[] ss = (String[])l.toArray(new String[l.size()]);
			checkConstraints(ss);
			value = ss;
		} catch (Exception e) {
			value = defaultValue;
		}
	}
	
	/**
	 * Removes entries from index 0 upward until the first index with no entry, and returns how
	 * many it removed.
	 */
	private int clearAll(Preferences p) {
		int index = 0;
		boolean found = false;
		do {
			String thisKey = makeKey(index);
			String val = p.get(thisKey, null);
			found = (val != null);
			if (found) {
				p.remove(thisKey);
				index++;
			}
		} while (found);	
		return index;
	}
	
	private String makeKey(int index) {
		// The index is appended in decimal with no separator, so index 10 of key "a" gives "a10".
		return getKey() + index;
	} 
	
	public String[] getValue() {
		return value;
	}
	
	public void setValue(String[] ss) {
		value = ss;
	}
	
	protected void setValueToDefault() {
		value = defaultValue;
	}
	
	public String[] getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String[] defaultValue) {
		this.defaultValue = defaultValue;
	}
	
}
