/*
 * Stores a minute count for each pair of type key and task key in a flat list, and answers totals
 * and key lists by scanning that list linearly. put looks up an existing entry through getEntry
 * and overwrites its minutes, or otherwise appends a new Entry, so each pair of non-null keys is
 * held at most once. A pair with a null key never matches in getEntry, so putting it again appends
 * another entry.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.ActivityDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeMatrix 
{
	/**
	 * Raw list of Entry objects; every reader casts each element back to Entry.
	 */
	private List entryList;
	
	public TimeMatrix() {
		super();
		entryList = new ArrayList();
	}
	
	/**
	 * Replaces rather than accumulates: put("a","x",30) then put("a","x",15) leaves 15 for that
	 * pair, not 45.
	 */
	public void put(String typeKey, String taskKey, Float minutes )
	{
		Entry e = getEntry( typeKey, taskKey);
		
		if (e == null) {
			entryList.add(new Entry(typeKey, taskKey, minutes ));
		}
		else {
			e.setMinutes(minutes);
		}
		
	}
	
	
	public void clearAll() {
		entryList.clear();
	}
	
	/**
	 * Get the grand total of minutes
	 * @return	Total minutes
	 */
	public Float getAllMinutes() {
		Iterator iter = entryList.iterator();
		float f = 0;
		while (iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			// An entry stored with null minutes makes this unboxing throw NullPointerException,
			// which also holds for every other summing method here.
			Float flt = e.getMinutes();
			f += flt.floatValue();
		}
		return new Float(f);
	}
	
	/**
	 * Projects are compared with each entry's type key, tasks with its task key. Minutes are added once
	 * per matching descriptor, so a key listed twice, or in both lists, is counted more than once.
	 * A null list is skipped.
	 */
	public Float getAllMinutes(List projectList, List taskList) {
		Iterator iter = entryList.iterator();
		float f = 0;
		while (iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			if (projectList != null) {
				Iterator iter2 = projectList.iterator();
				while (iter2.hasNext()) {
					ActivityDescriptor ad = (ActivityDescriptor) iter2.next();
					// Entries with a null type key never match here, because equals(null) is
					// false.
					if (ad.getKey().equals(e.typeKey) ) {
						Float flt = e.getMinutes();
						f += flt.floatValue();
					}
				}
			}
			if (taskList != null) {
				Iterator iter2 = taskList.iterator();
				while (iter2.hasNext()) {
					ActivityDescriptor ad = (ActivityDescriptor) iter2.next();
					if (ad.getKey().equals(e.taskKey) ) {
						Float flt = e.getMinutes();
						f += flt.floatValue();
					}
				}
			}
		}
		return new Float(f);
	}

	public Float getTypeMinutes(String typeKey) 
	{
		// The check is needed because equals is called on the argument below; calling it that way
		// means entries with null keys are skipped rather than throwing.
		if (typeKey == null) {
			throw new NullPointerException("Cannot find minutes for null Type");
		}
		Iterator iter = entryList.iterator();
		
		float f = 0;
		while (iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			String thisTypeKey = e.getTypeKey();
			if (typeKey.equals(thisTypeKey) ) {
				Float flt = e.getMinutes();
				f += flt.floatValue();
			}
		}
		return new Float(f);
	}

	public Float getTaskMinutes(String taskKey) 
	{
		if (taskKey == null) {
			throw new NullPointerException("Cannot find minutes for null Task");
		}
		Iterator iter = entryList.iterator();
		
		float f = 0;
		while (iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			String thisTaskKey = e.getTaskKey();
			if (taskKey.equals(thisTaskKey) ) {
				Float flt = e.getMinutes();
				f += flt.floatValue();
			}
		}		
		return new Float(f);
	}

	/**
	 * With entries (a,x,10), (a,y,5) and (b,x,7), this returns 10 for ("a","x"), while
	 * getTypeMinutes("a") gives 15 and getTaskMinutes("x") gives 17.
	 */
	public Float getTypeTaskMinutes(String typeKey, String taskKey) 
	{
		if (typeKey == null) {
			throw new NullPointerException("Cannot find minutes for null Type");
		}
		if (taskKey == null) {
			throw new NullPointerException("Cannot find minutes for null Task");
		}
		
		Iterator iter = entryList.iterator();
		
		float f = 0;
		while (iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			String thisTypeKey = e.getTypeKey();
			String thisTaskKey = e.getTaskKey();
			if (typeKey.equals(thisTypeKey) ) {
				if (taskKey.equals(thisTaskKey) ) {
					Float flt = e.getMinutes();
					f += flt.floatValue();
				}
			}
		}
		return new Float(f);	
	}

	public List getAllTypes() 
	{
		List retList = new ArrayList();
		Iterator iter = entryList.iterator();
		
		
		while ( iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			String thisTypeKey = e.getTypeKey();
			// Keeps first-seen order and drops repeats; a null key can appear once, since
			// ArrayList.contains accepts null. The contains scan makes this quadratic in the entry
			// count.
			if (!retList.contains(thisTypeKey ) ) {
				retList.add(thisTypeKey);			
			}
		}
		
		
		return retList;
	}
	
	public List getAllTasks() 
	{
		List retList = new ArrayList();
		Iterator iter = entryList.iterator();
		
		while ( iter.hasNext() ) {
			Entry e = (Entry) iter.next();
			String thisTaskKey = e.getTaskKey();
			if (!retList.contains(thisTaskKey ) ) {
				retList.add(thisTaskKey);			
			}
		}
		
		return retList;
	}

	
	/**
	 * A null argument always yields false, because both match methods reject null.
	 */
	public boolean containsEntry(String typeKey, String taskKey)
	{
		Iterator iter = entryList.iterator();
		while (iter.hasNext()) {
			Entry e = (Entry) iter.next();
			if (e.matchesTypeKey(typeKey) ) {
				if (e.matchesTaskKey(taskKey) ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first matching entry, or null when no entry matches; put relies on this to
	 * decide between updating and appending.
	 */
	private Entry getEntry(String typeKey, String taskKey)
	{
		Iterator iter = entryList.iterator();
		while (iter.hasNext()) {
			Entry e = (Entry) iter.next();
			if (e.matchesTypeKey(typeKey) ) {
				if (e.matchesTaskKey(taskKey) ) {
					return e;
				}
			}
		}
		return null;
	}
	
	private class Entry 
	{
		private String typeKey;
		private String taskKey;
		private Float minutes;
		
		public Entry(String typeKey, String taskKey, Float minutes) {
			super();
			this.typeKey = typeKey;
			this.taskKey = taskKey;
			this.minutes = minutes;
		}
		
		/**
		 * Null on either side never matches, so two null keys are not treated as equal.
		 */
		public boolean matchesTypeKey(String typeKey) {
			if (typeKey == null || this.typeKey == null) {
				return false;
			}
			else {
				return this.typeKey.equals(typeKey);
			}
		}
		
		public boolean matchesTaskKey(String taskKey) {
			if (taskKey == null || this.taskKey == null) {
				return false;
			}
			else {
				return this.taskKey.equals(taskKey);
			}		
		}
		
		public void setTypeKey(String key ) {
			typeKey = key;
		}
		
		public void setTaskKey(String key ) {
			taskKey = key;
		}
		
		public void setMinutes(Float min ) {
			minutes = min;
		}
		
		public String getTypeKey() 
		{
			return typeKey;
		}
		
		public String getTaskKey() 
		{
			return taskKey;
		}
		
		public Float getMinutes() 
		{
			return minutes;
		}
	}
}
