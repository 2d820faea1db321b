package com.obnedor.timebox.report;

import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.util.Iterator;
import java.util.List;

/**
 * Provides formatting for a tab-delimited version of a table
 */
public class TabDelimitedReport implements Report {

	// Fields
	private StringBuffer sb = new StringBuffer(4096);

	/**
	 * Keys are project key and task key. "Not specified" fills the task slot when only projects
	 * are reported, and "" fills the project slot when only tasks are. weekTotals is zeroed each
	 * week, while grandTotals keeps summing across the whole report.
	 */
	private TimeMatrix weekTotals = new TimeMatrix();

	private TimeMatrix grandTotals = new TimeMatrix();

	private List projectList;

	private List taskList;

	private String clientName;

	private String currentWeek;

	private String reportHeading;

	/**
	 * Numbers every written line in the "#" column, starting at 1. Total lines also take numbers.
	 */
	private int count = 1;

	private boolean includeNotes;

	private boolean includeTotals;

	private boolean ignoreEmpty;

	private int reportOn = 2; // Whatever is reported on

	/*** Report methods ******************************************/
	/**
	 * Returns the type of this report.
	 * 
	 * @return the type of this report
	 */

	public int getType() {
		return ReportCompiler.TYPE_TAB;
	}

	public boolean includeNotes() {
		return includeNotes;
	}

	public boolean includeTotals() {
		return includeTotals;
	}

	public boolean ignoreEmpty() {
		return ignoreEmpty;
	}

	/**
	 * Sets the projects and tasks to use in this report.
	 * 
	 * @param projects
	 *                the list of Project objects to report on
	 * @param tasks
	 *                the list of Task objects to report on
	 */
	public void setReportProjectsAndTasks(List projects, List tasks) {
		// At most one list may be null; both null throws NullPointerException. setIncludeNotes
		// must be called first, because the Notes header column is decided here.
		projectList = projects;
		taskList = tasks;

		Task task;
		String taskKey;
		Project actType;
		String projKey;

		// Three fixed columns come first, then one per project, per task, or per project:task
		// pair. For example, 2 projects and 3 tasks give 6 columns named "Project:Task".
		sb.append("#\t(week)\t(day)\t");
		if (tasks == null) {
			int projSize = projects.size();

			for (int i = 0; i < projSize; i++) {
				actType = (Project) projects.get(i);
				projKey = actType.getKey();
				weekTotals.put(projKey, "Not specified", new Float(0));
				grandTotals.put(projKey, "Not specified", new Float(0));
				sb.append(actType.getNickName());
				sb.append("\t");
			}
		} else if (projects == null) {
			int taskSize = tasks.size();

			for (int i = 0; i < taskSize; i++) {
				task = (Task) tasks.get(i);
				taskKey = task.getKey();
				weekTotals.put("", taskKey, new Float(0));
				grandTotals.put("", taskKey, new Float(0));
				sb.append(task.getNickName());
				sb.append("\t");
			}
		} else {
			int projSize = projects.size();
			int taskSize = tasks.size();

			for (int i = 0; i < projSize; i++) {
				actType = (Project) projects.get(i);
				projKey = actType.getKey();

				// A lone default task gives one column per project, keyed with "Not specified",
				// instead of a single project:task column.
				if (taskSize == 1 && Task.defaultTask.equals(tasks.get(0))) {
					// We use this in case we report stuff with default task
					weekTotals.put(projKey, "Not specified", new Float(0));
					grandTotals.put(projKey, "Not specified", new Float(0));
					sb.append(actType.getNickName());
					sb.append("\t");
				} else {
					for (int j = 0; j < taskSize; j++) {
						task = (Task) tasks.get(j);
						taskKey = task.getKey();
						weekTotals.put(projKey, taskKey, new Float(0));
						grandTotals.put(projKey, taskKey, new Float(0));
						sb.append(actType.getNickName());
						sb.append(":");
						sb.append(task.getNickName());
						sb.append("\t");
					}
				}
			}
		}
		sb.append((includeNotes) ? "Notes" : "");
		sb.append("\n");
	}

	/**
	 * Sets report heading, if any.
	 * 
	 * @param heading
	 *                The heading for the current report
	 */
	public void setReportHeading(String heading) {
		// A null or blank heading keeps the previous heading, which stays null if none was ever
		// set.
		if (heading == null || heading.trim().equals("")) {
			return;
		}
		reportHeading = heading;
	}

	/**
	 * Returns the report heading or null for none
	 * 
	 * @return The heading for the current report
	 */
	public String getReportHeading() {
		return reportHeading;
	}

	/**
	 * Defines whether notes will be included in the report.
	 * 
	 * @param b
	 *                True if notes will be included.
	 */
	public void setIncludeNotes(boolean b) {
		includeNotes = b;
	}

	/**
	 * Defines whether totals will be included in the report.
	 * 
	 * @param b
	 *                True if totals will be included.
	 */
	public void setIncludeTotals(boolean b) {
		includeTotals = b;
	}

	/**
	 * Defines whether empty days will be left out of the report.
	 * 
	 * @param b
	 *                True if empty days will be left out.
	 */
	public void setIgnoreEmpty(boolean b) {
		ignoreEmpty = b;

	}

	/**
	 * Sets the current report week name
	 * 
	 * @param weekName
	 *                The week name
	 */
	public void setReportWeek(String weekName) {
		currentWeek = weekName;
	}

	/**
	 * Start report day.
	 * 
	 * @param dayName
	 *                The day name.
	 */
	public void setReportDay(String dayName) {
		// Writes the number, week and day with no newline; reportDayDone ends the line.
		// setReportWeek must come first, or the week cell reads "null".
		sb.append((count++) + "\t" + currentWeek + "\t" + dayName);
	}

	/**
	 * Appends the times and notes for the current day.
	 * 
	 * @param minutes
	 *                The minutes for the day
	 * @param notes
	 *                The notes for the day
	 */
	public void setReportDayDetail(TimeMatrix minutes, String notes) {

		// For allowing us to skip empty days
		if (ignoreEmpty && minutes.getAllMinutes().floatValue() == 0) {
			if (!includeNotes) {
				return;
			} else if (notes == null || "".equals(notes.trim())) {
				return;
			}
		}

		// Both flags are true, so each day's minutes add to the week and grand totals.
		displayTimes(minutes, true, true);

		// notes must not be null here. Newlines and tabs become spaces so a note stays in one cell
		// of one line.
		if (includeNotes) {
			// Note: need to vaporize stray \n and \t chars
			sb.append("\t" + clearBadChars(notes));
		}
	}

	/**
	 * Invoked when done with day total
	 */
	public void reportDayDone() {
		sb.append("\n");
	}

	/**
	 * Invoked when done with week total
	 */
	public void reportWeekDone() {
		if (includeTotals) {
			// The week total line is followed by a line holding only the next number. For example,
			// starting at count 8, the total takes 8, the spacer 9, and the next day 10.
			sb.append((count++) + "\t" + currentWeek + "\tWEEK TOTAL");
			displayTimes(weekTotals, false, false);
			sb.append("\n" + (count++) + "\n");
		}

		// Reset the week subtotals
		Iterator projIter;
		String projKey;
		Iterator taskIter;
		String taskKey;

		// Week totals go back to zero before the next week. Grand totals are never reset here.
		if (taskList == null) {
			projIter = projectList.iterator();
			while (projIter.hasNext()) {
				projKey = ((Project) projIter.next()).getKey();
				weekTotals.put(projKey, "Not specified", new Float(0));
			}
		} else if (projectList == null) {
			taskIter = taskList.iterator();
			while (taskIter.hasNext()) {
				taskKey = ((Task) taskIter.next()).getKey();
				weekTotals.put("", taskKey, new Float(0));
			}
		} else {
			projIter = projectList.iterator();
			while (projIter.hasNext()) {
				projKey = ((Project) projIter.next()).getKey();
				taskIter = taskList.iterator();
				while (taskIter.hasNext()) {
					taskKey = ((Task) taskIter.next()).getKey();
					weekTotals.put(projKey, taskKey, new Float(0));
				}
			}
		}
	}

	/**
	 * Invoked when done with the whole report
	 */
	public void reportAllDone() {
		if (includeTotals) {
			// The grand total line has no trailing newline, so it is the last line of the report.
			sb.append((count++) + "\t" + " " + "\tGRAND TOTALS");
			displayTimes(grandTotals, false, false);
		}
	}

	/**
	 * Returns the display contents for a report
	 * 
	 * @return The report string.
	 */
	public String getReport() {
		return sb.toString();
	}

	/**
	 * Identifies what this report is reporting on
	 * 
	 * @param i
	 *                An integer with the values in the Report interface
	 */
	public void setReportOn(int i) {
		reportOn = i;
	}

	/**
	 * Identifies what this report is reporting on
	 * 
	 */
	public int getReportOn() {
		return reportOn;
	}

	// **** Helper methods *****
	/**
	 * Displays multi-dimensional time information.
	 */
	public void displayTimes(TimeMatrix minutes, boolean doWeek, boolean doGrand) {
		// Cells are written in the same order as the header columns. Total lines pass false for
		// both flags so a total is not added into itself.
		sb.append("  ");

		Iterator projIter;
		String projKey;
		Iterator taskIter;
		String taskKey;

		float thisweekMin;
		float thisGrandMin;

		float totalMins;

		// Case where we have only projects
		if (taskList == null) {
			projIter = projectList.iterator();
			while (projIter.hasNext()) {
				projKey = ((Project) projIter.next()).getKey();

				totalMins = minutes.getTypeMinutes(projKey).floatValue();

				sb.append("\t");
				sb.append(TimeTracker.makeDisplayTime(totalMins));

				if (doWeek) {
					thisweekMin = weekTotals.getTypeMinutes(projKey).floatValue();
					// Running sum: 30 minutes today plus 90 already in the week gives 120.
					weekTotals.put(projKey, "Not specified", new Float(totalMins + thisweekMin));
				}

				if (doGrand) {
					thisGrandMin = grandTotals.getTypeMinutes(projKey).floatValue();
					grandTotals.put(projKey, "Not specified", new Float(totalMins + thisGrandMin));
				}
			}
			return; // projects only
		}

		// Case where we have only tasks
		if (projectList == null) {
			taskIter = taskList.iterator();
			while (taskIter.hasNext()) {
				taskKey = ((Task) taskIter.next()).getKey();

				totalMins = minutes.getTaskMinutes(taskKey).floatValue();

				sb.append("\t");
				sb.append(TimeTracker.makeDisplayTime(totalMins));

				if (doWeek) {
					thisweekMin = weekTotals.getTaskMinutes(taskKey).floatValue();
					weekTotals.put("", taskKey, new Float(totalMins + thisweekMin));
				}

				if (doGrand) {
					thisGrandMin = grandTotals.getTaskMinutes(taskKey).floatValue();
					grandTotals.put("", taskKey, new Float(totalMins + thisGrandMin));
				}
			}
			return; //tasks only
		}

		// If we are here, we are guaranteed to have a list of projects and list
		// of tasks
		int numTasks = taskList.size();

		projIter = projectList.iterator();
		while (projIter.hasNext()) {
			projKey = ((Project) projIter.next()).getKey();

			// The default-task case reads the project's minutes whatever the task, matching the
			// single column per project in the header.
			if (numTasks == 1 && Task.defaultTask.equals(taskList.get(0))) {
				// Single default task case
				totalMins = minutes.getTypeMinutes(projKey).floatValue();

				sb.append("\t");
				sb.append(TimeTracker.makeDisplayTime(totalMins));

				if (doWeek) {
					thisweekMin = weekTotals.getTypeMinutes(projKey).floatValue();
					weekTotals.put(projKey, "Not specified", new Float(totalMins + thisweekMin));
				}

				if (doGrand) {
					thisGrandMin = grandTotals.getTypeMinutes(projKey).floatValue();
					grandTotals.put(projKey, "Not specified", new Float(totalMins + thisGrandMin));
				}
				continue; // appears to be default task
			}

			// not default task case
			taskIter = taskList.iterator();
			while (taskIter.hasNext()) {
				taskKey = ((Task) taskIter.next()).getKey();

				totalMins = minutes.getTypeTaskMinutes(projKey, taskKey).floatValue();

				sb.append("\t");
				sb.append(TimeTracker.makeDisplayTime(totalMins));

				if (doWeek) {
					thisweekMin = weekTotals.getTypeTaskMinutes(projKey, taskKey).floatValue();
					weekTotals.put(projKey, taskKey, new Float(totalMins + thisweekMin));
				}

				if (doGrand) {
					thisGrandMin = grandTotals.getTypeTaskMinutes(projKey, taskKey).floatValue();
					grandTotals.put(projKey, taskKey, new Float(totalMins + thisGrandMin));
				}
			}
		}

	}

	/**
	 * Replaces newlines and tabs with spaces
	 * 
	 * @param originalString
	 * @return
	 */
	private String clearBadChars(String originalString) {
		String returnString = null;
		// A tab or newline left in a note would split it into extra cells or extra lines.
		returnString = originalString.replace('\n', ' ');
		returnString = returnString.replace('\t', ' ');
		return returnString;
	}
}
