/*
 * Searches stored day files on its own thread while a ProgressFrame shows progress. run lists the
 * subdirectories of the current data directory and treats their names as week dates, keeping those
 * between the from and to dates. For every entry in those directories whose name does not start
 * with a dot, it loads that day's DayEntity and tests it against the requested projects, tasks and
 * search text. Matching days are collected in a Search, which is shown after the master and
 * progress frames close, unless cancelProgress cleared the volatile doSearch flag, which is
 * checked before each week.
 */
package com.obnedor.timebox.history.search;

import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.ProgressFrame;
import com.obnedor.timebox.guicomponents.ProgressListener;
import com.obnedor.timebox.history.TimeFileFrame;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

public class SearchCompiler extends Thread implements ProgressListener {
	private List activityList;
	private int activityListSize;
	private List taskList;
	private int taskListSize;
	private String fromDateStr;
	private String toDateStr;
	private Date fromDate;
	private Date toDate;
	private String searchText;
	private boolean caseSensitive;
	
	private JFrame masterFrame;
	private Search search;
	private ProgressFrame searchProgressFrame;
	private TimeFileFrame timeFileFrame;
	private String notes;
	private Date[] timeArray;
	private int[] typeArray;
	
	/**
	 * Volatile because cancelProgress may run on a different thread from run; it is only ever
	 * changed from true to false.
	 */
	private volatile boolean doSearch = true;
	
	private boolean mustMatchAllTypes;
	private boolean mustMatchAllTasks;
	
	public SearchCompiler(List activityList, List taskList, boolean matchAllTypes, boolean matchAllTasks, String fromDate, String toDate, String searchText, boolean caseSensitive, TimeFileFrame tff, JFrame masterFrame) {
		setActivityList(activityList);
		setTaskList(taskList);
		mustMatchAllTypes = matchAllTypes;
		mustMatchAllTasks = matchAllTasks;
		this.fromDateStr = fromDate;
		this.toDateStr = toDate;
		setSearchText(searchText);
		this.caseSensitive = caseSensitive;
		this.masterFrame = masterFrame;
		timeFileFrame = tff;
		searchProgressFrame = new ProgressFrame(this, masterFrame);
	}
	
	public void setActivityList(List activities) {
		this.activityList = activities;
		// The size is cached here, so later changes to the list are not reflected in the count
		// used by the key lookups and by run.
		activityListSize = activities.size();
	}
	public List getActivityList() {
		return activityList;
	}
	
	public void setTaskList(List tasks) {
		this.taskList = tasks;
		taskListSize = tasks.size();
	}
	public List getTaskList() {
		return taskList;
	}
	
	/**
	 * Linear scan comparing each Project's key with equals; an empty list always gives false.
	 */
	private boolean isRequestedActivityTypeKey(String key) {
		boolean retVal = false;
		for (int i=0; i<activityListSize; i++) {
			if (((Project)activityList.get(i)).getKey().equals(key)) {
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	private boolean isRequestedTaskKey(String key) {
		boolean retVal = false;
		for (int i=0; i<taskListSize; i++) {
			if (((Task)taskList.get(i)).getKey().equals(key)) {
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	public void setToDateStr(String toDate) {
		this.toDateStr = toDate;
	}
	public String getToDateStr() {
		// Returns the stored string converted by DayEntity.convertMonthAbbrToMonthInt, not the raw
		// string passed to the setter.
		return DayEntity.convertMonthAbbrToMonthInt(this.toDateStr);
	}
	public void setFromDateStr(String fromDate) {
		this.fromDateStr = fromDate;
	}
	public String getFromDateStr() {
		return DayEntity.convertMonthAbbrToMonthInt(this.fromDateStr);
	}
	
	public Date getFromDate() {
		Date fromDate = DayEntity.deconstructFileName(getFromDateStr());
		return fromDate;
	}
	
	public Date getToDate() {
		Date toDate = DayEntity.deconstructFileName(getToDateStr());
		return toDate;
	}
	
	/**
	 * Null becomes the empty string, which run treats as matching any notes.
	 */
	public void setSearchText(String text) {
		searchText = text;
		if (text == null)
			searchText = "";
	}
	
	public String getSearchText() {
		return searchText;
	}
	
	public void cancelProgress() {
		doSearch = false;
	}
	
	public boolean doSearch() {
		return doSearch;
	}
	
	/**
	 * In all-types mode a day passes only when every requested project was found, so finding 2 of
	 * 3 fails; otherwise one hit is enough. With an empty list, all-types mode passes because 0
	 * equals 0, while any-type mode fails because hasType stays false.
	 */
	public boolean metTypes(int numActsToMatch, int actCount, boolean hasType) {
		if (mustMatchAllTypes) {
			if (numActsToMatch == actCount)
				return true;
			else
				return false;
		}
		else 
			return hasType;
	}
	
	/**
	 * Same rule as metTypes applied to tasks, including the empty-list case where all-tasks mode
	 * passes and any-task mode fails.
	 */
	public boolean metTasks(int numTasksToMatch, int taskCount, boolean hasTask) {
		if (mustMatchAllTasks) {
			if (numTasksToMatch == taskCount)
				return true;
			else
				return false;
		}
		else 
			return hasTask;
	}
	
	@Override
	public void run() {
		searchProgressFrame.setVisible(true);
		search = new Search(timeFileFrame);
		Date fromDate = getFromDate();		
		Date toDate = getToDate();
		
		// one week in milliseconds
		int numWeeksToTest = (int)Math.round((toDate.getTime() - fromDate.getTime()) / 604800000.0) + 1;
			
		// Keeps only subdirectories of the current data directory; their names are parsed as dates
		// below, and sorting puts them in name order.
		File currDir = new File(com.obnedor.timebox.TimeWriter.getCurrentDataDir());
		String[] weekNames = currDir.list(
				new FilenameFilter() {
					public boolean accept(File file, String name) {
						File thisFile = new File(file, name);
						if (thisFile.isDirectory()) {
							return true;
						}
						else {
							return false;
						}
					}
				}
			);
		java.util.Arrays.sort(weekNames);
				
		// The increment count is the span in weeks, rounded, plus one: dates 14 days apart give 2
		// + 1 = 3. thisIncrement advances once for each week directory inside the range.
		searchProgressFrame.setNumberOfIncrements(numWeeksToTest);
			
		int thisIncrement = 1;
		for (int i=0; (i<weekNames.length && doSearch()); i++) {
			XmlTimeReader reader = new XmlTimeReader();
			String currWeek = weekNames[i];
			// Week directories dated from fromDate up to one day past toDate are scanned; others
			// are skipped without advancing the progress count.
			Date dateToTest = DayEntity.deconstructFileName(currWeek);
			// the upper bound is extended by one day (in milliseconds)
			if ((dateToTest.getTime() >= fromDate.getTime()) && (dateToTest.getTime() <= (toDate.getTime() + 86400000L))) {
				searchProgressFrame.setCurrentIncrement(thisIncrement++);
				File currWeekDir = new File(currDir, currWeek);
				String[] dayNames = currWeekDir.list(
					new FilenameFilter() {
						public boolean accept(File file, String name) {
							if (file.isDirectory()) {
								return true;
							}
							else {
								return true;
							}
						}
					}
				);
				java.util.Arrays.sort(dayNames);
									
				for (int j=0; j<dayNames.length; j++) {
					String thisDayName = dayNames[j];
					// Entries starting with a dot are skipped, and every other name is parsed as a
					// day date.
					if (!thisDayName.startsWith(".")) {
						// Month number becomes an abbreviation, and when the name ends in .xml
						// everything from the first dot is dropped; the result is announced and
						// later used as the result label.
						String readableDay = DayEntity.convertMonthIntToMonthAbbr(thisDayName);
						if (readableDay.endsWith(".xml")) 
							readableDay = readableDay.substring(0, readableDay.indexOf("."));
						searchProgressFrame.announceFile(readableDay);
						Thread.yield();
						Date thisDate = DayEntity.deconstructFileName(thisDayName);
						
						// The day is loaded by date through this week's reader, not by the file
						// path.
						DayEntity de = reader.getPastDay(thisDate);
	
						boolean hasType = false;
						int numActsToMatch = activityListSize;
						int actCount = 0;
						Iterator iter = activityList.iterator();
						while (iter.hasNext()) {
							Project at = null;
							at = (Project)iter.next();
							if (de.containsActivityType(at)) {
								hasType = true; 
								actCount++;
							}
						}
								
						// Tasks and text are only checked for days that pass the project test.
						if (metTypes(numActsToMatch, actCount, hasType)) {
							boolean hasTask = false;
							int numTasksToMatch = taskListSize;
							int taskCount = 0;
							iter = taskList.iterator();
							while (iter.hasNext()) {
								Task t = null;
								t = (Task)iter.next();
								if (de.containsTask(t)) {
									hasTask = true;
									taskCount++;
								}
							}
							
							if (metTasks(numTasksToMatch, taskCount, hasTask)) {								
								boolean match = false;
								String notes = de.getAllNotes();
								// Empty search text matches every day that passed the project and
								// task tests; otherwise the notes are searched as a substring,
								// with both sides upper-cased when the search is case-insensitive.
								if (searchText.equals("")) {
									match = true;
								}
								else if (!caseSensitive) {
									String notesCap = notes.toUpperCase();
									String searchTextCap = searchText.toUpperCase();
									int index = notesCap.indexOf(searchTextCap);
									match = (index > -1);
								}
								else {
									int index = notes.indexOf(searchText);
									match = (index > -1);
								}
	
								if (match) {
									// Stores the week directory and raw file name so a click can
									// reopen the file, plus the full notes, which the results
									// dialog shortens.
									Result result = new Result(readableDay, thisDayName, currWeekDir, notes);
									search.addResult(result);
								}
							}
						}
					}
				}
			}
		}
		
		// Reached both when the loop finishes and when it stops after a cancel.
		performAction();
	}
		
	/**
	 * Closes the master frame and the progress frame, then shows the results only if the search
	 * was not cancelled; a cancelled search's results are never shown.
	 */
	private void performAction() {
		masterFrame.dispose();
		masterFrame.setVisible(false);
		searchProgressFrame.closeMe();
		if (doSearch()) {
			search.showResults();
		}
	}
}
