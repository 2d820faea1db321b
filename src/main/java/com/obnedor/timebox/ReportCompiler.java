package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.guicomponents.ProgressFrame;
import com.obnedor.timebox.guicomponents.ProgressListener;
import com.obnedor.timebox.report.FormattedReport;
import com.obnedor.timebox.report.Report;
import com.obnedor.timebox.report.ReportHandler;
import com.obnedor.timebox.report.ReportPrinter;
import com.obnedor.timebox.report.ReportSaver;
import com.obnedor.timebox.report.ReportViewer;
import com.obnedor.timebox.report.TabDelimitedReport;
import com.obnedor.timebox.report.XmlReport;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Compiles data from separate day/week entries into a single report,
 * and formats that report into either a viewable text file, a xml file
 * or sends it to the printer.
 *
 * <br><br>
 *
 * For use with tracking time spent working on specific activities.
 */

public class ReportCompiler extends Thread implements ProgressListener {
	
	/** Use this if you want to view the report.
	 */
	public static final int ACTION_VIEW = 0;
	
	/** Use this if you want to save the report.
	 */
	public static final int ACTION_SAVE = 1;
	
	/** Use this if you want to send the report to the printer.
	 */
	public static final int ACTION_PRINT = 2;
	
	/** Use this if you want to create a tab delimited file.
	 */
	public static final int TYPE_TAB = 0;
	
	/** Use this if you want to create an XML file.
	 */
	public static final int TYPE_XML = 1;
	
	/** Use this if you want to create a formatted report.
	 */
	public static final int TYPE_FORMAT = 2;
	
	//PRIVATE VALUES--
	
	/** The TYPE_XXXX of data representation the ReportCompiler will format.
	 */
	private int reportType;
	
	/** The list of activities that are to be totaled by the reporter.
	 */
	private ArrayList activityList;
	
	/** The starting date.
	 */
	private String fromDateStr;
	
	/** The ending date.
	 */
	private String toDateStr;

	/** The starting date.
	 */
	private Date fromDate;
	
	/** The ending date.
	 */
	private Date toDate;
	
	/** Report presentation strategy-- view, print, or save?
	 */
	private int action;
	
	/** The title of the report.
	 */
	private String title; 	

	/** Whether to include notes or not.
	 */
	private boolean includeNotes;
	
	/** The frame that started this report.
	 */
	private ReportFrame reportFrame;
		
	/** The formatted report thus far.
	 */
	private Report report;
	
	/** Handles report.
	 */
	private ReportHandler reportHandler;
	
	/** Frame showing progress details for the report.
	 */
	private ProgressFrame reportProgressFrame;
	
	/** Notes for this day, in one big String.
	 */
	private String notes;	
	
	/** Array of the time values from a particular day.
	 */
	private Date [] timeArray;

	/** Array of the type of activity for each time entry on a particular day.
	 */
	private int [] typeArray;
	
	/** If true, keep running; give it the boot when this is set to false.
	 */
	private volatile boolean doReport = true;	
	
	/** Constructs a ReportCompiler as follows.
	 * @param action The view option to be selected for this object. Either ACTION_VIEW, 
	 * ACTION_SAVE or ACTION_PRINT.
	 * @param reportType The TYPE_XXX of data representation the ReportCompiler will format.
	 * @param activityList The list of activities.
	 * @param fromDateStr Start date. 
	 * @param toDateStr End date. 
	 * @param title The title of the report.
	 * @param includeNotes Whether to include notes or not.
	 * @param reportFrame ReportFrame that called this ReportCompiler.
	 */
	public ReportCompiler(int action, int reportType,
		ArrayList activityList, String fromDateStr, String toDateStr,
		String title, boolean includeNotes, ReportFrame reportFrame) {
		
		this.action = action;
		this.reportType = reportType;
		this.activityList = activityList;
		this.fromDateStr = fromDateStr;
		this.toDateStr = toDateStr;
		this.title = title;
		this.includeNotes = includeNotes;
		this.reportFrame = reportFrame;
		
		// The progress frame is built with this compiler as its listener, so cancelling the frame
		// can reach cancelProgress.
		this.reportProgressFrame = new ProgressFrame(this, reportFrame);
		
		//set the report type
		if(reportType == TYPE_FORMAT) {
			// Any reportType other than TYPE_FORMAT or TYPE_XML produces a tab-delimited report.
			report = new FormattedReport();
		}
		else if(reportType == TYPE_XML) {
			report = new XmlReport();
		}
		else {
			report = new TabDelimitedReport();
		}
	}
	
	/** Set ReportCompiler action.
	 * @param action Either ACTION_VIEW, ACTION_SAVE or ACTION_PRINT.
	 */
	public void setAction(int action) {
		
		this.action = action;
	}
	
	/** Returns ReportCompiler action.
	 * @return Either ACTION_VIEW, ACTION_SAVE or ACTION_PRINT.
	 */
	public int getAction() {
		return action;
	}
	
	/** Sets which kind of objects and wrapper the ReportCompiler will build.
	 * @param reportType The TYPE_XXX of data representation the ReportCompiler will format; see constants.
	 */
	public void setReportType(int reportType) {
		
		// This replaces the report object and discards anything compiled so far, so call it only
		// before run.
		this.reportType = reportType;
		
		//now rebuild the actual objects based on the reportType
		if(reportType == TYPE_FORMAT) {
			report = new FormattedReport();
		}
		else if(this.reportType == TYPE_XML) {
			report = new XmlReport();
		}
		else {
			report = new TabDelimitedReport();
		}
	}
	
	/** Returns the report's type of data representation as a constant TYPE_XXXX.
	 * @return The TYPE_XXX of data representation the ReportCompiler will format; see constants.
	 */
	public int getReportType() {
		return reportType;
	}
	
	/** Manually sets the Activity list.
	 * @param activityList the list of Activities (as ActivityType objects).
	 */
	public void setActivityList(ArrayList activityList) {
		this.activityList = activityList;
	}
	
	/** Returns the Activity list.
	 * @return activityList the list of Activities (as ActivityType objects).
	 */
	public ArrayList getActivityList() {
		return this.activityList;
	}
	
	/** Returns true if the key is in the requested activity type key list, false otherwise.
	 * @return boolean whether key is in the requested activity type key list
	 */
	private boolean isRequestedActivityTypeKey(String key) {
		
		boolean result = false;
		ActivityType a;
		
		for(int i=0; i < activityList.size(); i++) {
			
			// Every list element must be an ActivityType, or the cast throws ClassCastException.
			a = (ActivityType) activityList.get(i);
			if(a.getKey().equals(key)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/** Sets the ending report date.
	 * @param str end date
	 */
	public void setToDateStr(String str) {
		toDateStr = str;
	}
	
	/** Returns the ending report date with the month as a number.
	 * @return String end date
	 */
	public String getToDateStr() {
		
		// The date strings hold month abbreviations. They are converted to numeric months before
		// deconstructFileName parses them.
		String newDate = DayEntity.convertMonthAbbrToMonthInt(toDateStr);
		return newDate;
	}
	
	/** Sets the starting report date.
	 * @param str start date
	 */
	public void setFromDateStr(String str) {
		fromDateStr = str;
	}
	
	/** Returns the starting report date with the month as a number.
	 * @return String start date
	 */
	public String getFromDateStr() {
		String newDate = DayEntity.convertMonthAbbrToMonthInt(fromDateStr);
		return newDate;
	}
	
	/** Sets the title of the report.
	 * @param title Title of report. 
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/** Gets the title of the report.
	 * @return String title
	 */
	public String getTitle() {
		return this.title;
	}
	
	/** Returns the starting report date.
	 * @return The fully-qualified starting report date.
	 */
	public Date getFromDate() {
		return DayEntity.deconstructFileName(getFromDateStr());
	}
	
	/** Returns the ending report date.
	 * @return The fully-qualified ending Report date.
	 */
	public Date getToDate() {
		return DayEntity.deconstructFileName(getToDateStr());
	}
	
	/** Sets the value of whether to include notes in the report or not.
	 * @param includeNotes Whether to include notes in the report or not.
	 */
	public void setIncludeNotes(boolean includeNotes) {
		this.includeNotes = includeNotes;
	}
	
	/** Returns the value of whether to include notes in the report or not.
	 * @return boolean Whether to include notes or not.
	 */
	public boolean includeNotes() {
		return includeNotes;
	}
	
	/** Sets the enclosing ReportFrame view class.
	 * @param rf The enclosing ReportFrame.
	 */
	public void setReportFrame(ReportFrame rf) {
		reportFrame = rf;
	}
	
	/** Returns the enclosing ReportFrame view class.
	 * @return ReportFrame.
	 */
	public ReportFrame getReportFrame() {
		return this.reportFrame;
	}
	
	/** Cancels the report; no further weeks are processed.
	 */
	public void cancelProgress() {
		doReport = false;
	}
	
	/** Returns whether the report should keep running.
	 * @return boolean
	 */
	private boolean doReport() {
		return doReport;
	}
	
	/** Creates a report of the specific activities between the two requested dates.
	 */
	public void run() {
		
		//show the progress frame
		reportProgressFrame.setVisible(true);
		
		//sets whether or not to tab in notes
		report.setIncludeNotes(includeNotes());
		
		String tmpTitle = getTitle();
		//send unregistered users off with a flag
		if(!PrefsManager.prefs.programIsRegistered()) {
			
			// A null title becomes empty so the unregistered suffix is not appended to the text
			// "null".
			if(tmpTitle == null) {
				tmpTitle = "";
			}
			tmpTitle += " -- generated from an UNREGISTERED copy of " + "TimeBox";
		}
		
		//create the report
		report.setReportHeading(tmpTitle);
		
		//add the titles and root for each activity in the requested activity list
		report.setReportCategories(getActivityList());
		
		//get the from & to date
        Date fromDate = getFromDate();
        Date toDate = getToDate();
		
		// Whole weeks between the dates, truncated: 86400000 ms per day times 7 is 604800000,
		// which still fits in an int. Dates 20 days apart give 2. This value only sizes the
		// progress bar, because the loop walks the directories that actually exist.
		int numWeeks = (int)((toDate.getTime() - fromDate.getTime()) / (long)(86400000*7));
        
        //-- local variables
        
		//a holder for each week
		String dateFileName;
				
        //the base data directory and the current week directory
        File baseDir, weekDir;
        
        //get reference to week data
        String [] weekDirArray;
        
        //a temp date
        Date dateObj;	        
        
        XmlTimeReader timer;
        
        //-- setup reporter
        
		//set up a directory list object as a reference to the base directory
		baseDir = new File(TimeWriter.baseDir);
		// Only subdirectories of the base directory are treated as weeks. Their names must parse
		// through deconstructFileName.
		File[] weeks = baseDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if(pathname.isDirectory()) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		// wCounter below advances only for weeks inside the date range, so the progress count
		// ignores skipped directories.
		reportProgressFrame.setNumberOfIncrements(numWeeks); 
		
		//loop through each week directory in the base directory
		for(int i = 0, wCounter = 1; i < weeks.length; i++) {
			
			// Cancellation is checked once per week, so a week already started finishes all its
			// days. After a cancel, reportAllDone and performAction still run, and the partial
			// report is still handled.
			if(doReport()) {
				//get the week directory name
				dateFileName = (String)weeks[i].getName();
				
				//get week objects
				dateObj = DayEntity.deconstructFileName(dateFileName);		
	
				//if the date object falls within an assumed range, process the data
				if(dateObj.getTime() < fromDate.getTime() || dateObj.getTime() > (toDate.getTime() + 86400000)) {
					// This skips weeks dated before fromDate or more than one day (86400000 ms)
					// after toDate. A week directory dated up to a day past toDate is still
					// included.
					continue;
				}			
				
				//indicate the week for the progress object-- the wCounter is for visual purposes only
				reportProgressFrame.setCurrentIncrement(wCounter++);
				
				//..change the week being reported on in the reporter
				report.setReportWeek(DayEntity.convertMonthIntToMonthAbbr(dateFileName));
				
				//set up a new directory list for this weekly directory
				weekDir = new File(baseDir, dateFileName);
				weekDirArray = weekDir.list(new FilenameFilter() {
					public boolean accept(File f, String s) {
						if(f.isDirectory()) {
							return true;
						}
						else {
							return true;
						}
					}
				});
				
				//process each file in the week directory
				for(int j=0; j < weekDirArray.length; j++) {
	
					String dateStamp = (String)weekDirArray[j];
					
					//in the case of DSstore files, don't read this value
					if(dateStamp.startsWith("."))
						continue;
					
					//..convert the month and cut off the .xml extension, then change the day being reported on in the reporter
					String wdTxt = (String)DayEntity.convertMonthIntToMonthAbbr(dateStamp);

					//check for .xml extension
					if(wdTxt.endsWith(".xml")) {
						// The cut happens at the first '.', not at the extension, so an earlier
						// dot in the name truncates the label there.
						wdTxt = wdTxt.substring(0, wdTxt.indexOf("."));
					}
					
					// The day label is set before the file is read, so the detail added below
					// belongs to this day.
					reportProgressFrame.announceFile(wdTxt);
					report.setReportDay(wdTxt);
							
					//set up the fully qualified directory object as a String
					String fullDirString = weekDir.getPath() + TimeWriter.fileSep + weekDirArray[j];
					
					//create a timer catcher object for later and use it to read the day file times and activities
					timer = new XmlTimeReader(fullDirString);
					// execute() must run before the getters below, which return what it read.
					timer.execute();
	
					//create a DayEntity for every day that has a file
					Date dayDate = DayEntity.deconstructFileName(weekDirArray[j]);
					DayEntity de1 = new DayEntity(dayDate);
					
					//get the times and activity types
					Date [] timeArray = timer.getTimeArray();
					ActivityType [] typeArray = timer.getTypeArray();
					if(timeArray == null || typeArray == null || timeArray.length != typeArray.length) {
						ExceptionManager.showException("Unable to create data for day: " + DayEntity.constructFileName(dayDate));
					}
					else {
						//load the times
						for(int k=0; k<timeArray.length; k++) {
							de1.addActivity(new Activity(typeArray[k], timeArray[k]));
						}
					}
					//load the notes
					de1.setNotes(timer.getNotes());
					
					HashMap total = null;
					if(de1 != null) { 
						try { 
							// If one day fails, an error is shown and its detail is skipped.
							// reportDayDone still runs, so the day is still closed in the report.
							total = de1.getTotalMinutes(getActivityList()); 
						} 
						catch(Exception e) {
							total = null;
							ExceptionManager.showException("An error occured while processing " + wdTxt + ": " + e.getMessage() + "; your report results may be off. Check that day for possible data loss.");
						}
					} 
					 
					//adds this data directly to the reporter
					if(total != null)
						report.setReportDayDetail(total, de1.getNotes());
					
					//alert the reporter that the data for this day is compiled
					report.reportDayDone();
				}
				
				//alert the reporter that the data for this week is compiled
				report.reportWeekDone();
			}
		}
		
		//add a closing tag
		report.reportAllDone();
		
		//perform the requested action with the result
		performAction();
	}
	
	/* Performs the action that the originating class requested, given the text object created.
	 */
	private void performAction() {
		
		//create new report handler class based on the action
		if(getAction() == ACTION_VIEW) {
			reportHandler = new ReportViewer();
		}
		else if(getAction() == ACTION_SAVE) {
			reportHandler = new ReportSaver(getReportFrame());
		}
		else if(getAction() == ACTION_PRINT) {
			reportHandler = new ReportPrinter();
		}
		
		try {
			// A handler failure is reported to the user, and the progress frame is still closed
			// afterwards.
			reportHandler.handleReport(report.getReport());
		}
		catch(Exception e) { 
			e.printStackTrace();
			ExceptionManager.showException(e);
		}

		//and get rid of the progress
		reportProgressFrame.closeMe();
		
		//get rid of references to this class
		reportHandler = null;
		// A Thread cannot be started twice, so these references are dropped once the report has
		// been handled.
		reportFrame = null;
		report = null;
	}
}
