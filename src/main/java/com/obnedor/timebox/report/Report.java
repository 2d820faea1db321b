/*
 * Defines a report that is built step by step. The report compiler first sets the options, the
 * heading, the reportOn value and the projects and tasks. It then calls setReportWeek for each
 * week and, for each day, setReportDay and setReportDayDetail followed by reportDayDone. It calls
 * reportWeekDone after each week and reportAllDone once at the end.
 */
package com.obnedor.timebox.report;

import com.obnedor.timebox.TimeMatrix;

import java.util.List;

/**
 * This definition prepares the way for export of reports in a variety of formats. 
 */
public interface Report {
	
	public void setIncludeNotes(boolean b);
	public void setIncludeTotals(boolean b);
	public void setIgnoreEmpty(boolean b);
	
	public void setReportProjectsAndTasks(List projects, List tasks);
	public void setReportHeading(String shortTitle);
	public void setReportWeek(String weekBegin);
	public void setReportDay(String dayBegin);
	public void setReportDayDetail(TimeMatrix mat, String notes);
	/**
	 * In the compiler, 0 means projects, 1 means tasks and any other value means both.
	 */
	public void setReportOn(int reportOn);
	
	public void reportWeekDone();
	public void reportDayDone();
	public void reportAllDone();
	
	public int getType();
	public String getReportHeading();
	public String getReport();
	public int getReportOn();
	
	public boolean includeNotes();
	public boolean includeTotals();
	public boolean ignoreEmpty();
	

}
