package com.obnedor.timebox.report;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.ProgressFrame;
import com.obnedor.timebox.guicomponents.ProgressListener;
import com.obnedor.timebox.prefs.PrefsManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This class performs report compilation and delivery. Its unique qualities
 * are that it acts as a thread, it can initiate a progress bar and responds
 * to a cancel event, and it has the logic for filtering activity by project and task.
 */
public class ReportCompiler extends Thread implements ProgressListener {
	/**
	 * Selects the ReportHandler in performAction.
	 */
	public static final int ACTION_VIEW = 0;
	public static final int ACTION_SAVE = 1;
	public static final int ACTION_PRINT = 2; 
	/**
	 * Selects the Report implementation in setReportType. Any value other than TYPE_FORMAT or
	 * TYPE_XML gives a tab-delimited report.
	 */
	public static final int TYPE_TAB = 0;
	public static final int TYPE_XML = 1;
	public static final int TYPE_FORMAT = 2;
	
	/**
	 * The type of this report. Values are declared as class constants above.
	 */
	private int reportType;
	
	/**
	 * What the report should be generated "over": 0 for projects, 1 for tasks,
	 * anything else for both.
	 */
	private int reportOn;
	
	/**
	 * The projects to report on.
	 */
	private List projectList;
	
	/**
	 * If this is not null or empty, then we're requesting tasks with specified
	 * names
	 */
	private List taskList;
	
	/**
	 * The start of tracking.
	 */
	private Date fromDate;
	
	/**
	 * The end of tracking.
	 */
	private Date toDate;
	
	/**
	 * The start of tracking put to the nearest Monday; used to find days based on
	 * the generated directory structure.
	 */
	private Date fromDateMonday;
	
	/**
	 * The end of tracking put to the nearest Monday; used to find days based on
	 * the generated directory structure. 
	 */
	private Date toDateMonday;
	
	/**
	 * The filename version of the toDate, compared against day file names.
	 */
	private String toDateFname;
	
	/**
	 * The filename version of the fromDate, compared against day file names.
	 */
	private String fromDateFname;
	
	/**
	 * Where the report should end up. Values above.
	 */
	private int action;

	/**
	 * Title for the report.
	 */
	private String title;
	
	/**
	 * Whether to include notes or not.
	 */
	private boolean includeNotes;
	
	/**
	 * Whether to include the sums for each day and week.
	 */
	private boolean includeTotals;

	/**
	 * Whether to ignore empty days.
	 */
	private boolean ignoreEmpty;
	
	/**
	 * Currently only used for saving: the frame that has evoked this report.
	 * Needed for use as the ancestor of the save dialog.
	 */
	private ReportFrame reportFrame;
	  
	/**
	 * The report being built.
	 */
	private Report report;
	
	/**
	 * A holding place for each day's notes.
	 */
	private String notes;
	
	/**
	 * A holding place for each day's time array.
	 */
	private Date[] timeArray;
	
	/**
	 * A holding place for each day's type array.
	 */
	private int[] typeArray;

	/**
	 * If this is changed to false via cancelProgress, then the task of evaluating further
	 * dates halts and report compilation stops at the current point.
	 */
	private volatile boolean doReport = true;

	public ReportCompiler(int action, int reportType, int reportOn, List projectList, List taskList, Date fromDate, Date toDate, String title, boolean includeNotes, boolean includeTotals, boolean ignoreEmpty, ReportFrame frame) {
		this.action = action;
		this.reportOn = reportOn;
		this.projectList = projectList;
		this.taskList = taskList;
		this.fromDate = fromDate;
		this.toDate = toDate;
		// The Mondays and filename forms are derived once here from the dates. There are no date
		// setters, so they stay consistent.
		fromDateMonday = TBUtils.getMonday(fromDate);
		toDateMonday = TBUtils.getMonday(toDate);
		fromDateFname = TBUtils.makeDateFilename(fromDate);
		toDateFname = TBUtils.makeDateFilename(toDate);
		this.title = title;
		this.includeNotes = includeNotes;
		this.includeTotals = includeTotals;
		this.ignoreEmpty = ignoreEmpty;
		this.reportFrame = frame;
		setReportType(reportType);
	}
	
	/**
	 * Set where the report will end up.
	 *
	 * @param action Value declared above.
	 */
	public void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * Get where the report should end up.
	 *
	 * @return Value declared above.
	 */
	public int getAction() {
		return action;
	}
	
	/**
	 * Set the type of this report; declared by constants at the top of this file.
	 *
	 * @param type The type of this report; three possible defined values.
	 */
	public void setReportType(int type) {
		// This replaces the report object. The flags and heading are applied to it only when run
		// starts.
		reportType = type;
		if (type == TYPE_FORMAT) {
			report = new FormattedReport();
		} else if (reportType == TYPE_XML) {
			report = new XmlReport();
		} else {
			report = new TabDelimitedReport();
		}
	}
	
	/**
	 * Get the type of this report; declared by constants at the top of this file.
	 * 
	 * @return The type of this report; three possible defined values.
	 */
	public int getReportType() {
		return reportType;
	}
	
	/**
	 * Set the list of activities to be in this report.
	 *
	 * @param l
	 */
	public void setProjectList(List l) {
		projectList = l;
	}
	
	/**
	 * Get the list of activities to be in this report.
	 *
	 * @return the list of activities
	 */
	public List getProjectList() {
		return projectList;
	}

	/**
	 * Set the list of tasks to be in this report.
	 *
	 * @param l
	 */
	public void setTaskList(List l) {
		taskList = l;
	}
	
	/**
	 * Get the list of tasks to be in this report.
	 *
	 * @return the list of tasks
	 */
	public List getTaskList() {
		return taskList;
	}

	/**
	 * Returns true if a project with the passed-in key is in the project list, false otherwise.
	 *
	 * @param key
	 */
	private boolean isRequestedActivityTypeKey(String key) {
		// Matches on Project.getKey equality. The project list must be non-null.
		boolean retVal = false;
		
		int size = projectList.size();
		for (int i = 0; i < size; i++) {
			if (((Project)projectList.get(i)).getKey().equals(key)) {
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Set the title for the report.
	 *
	 * @param s Title for the report.
	 */
	public void setTitle(String s) {
		title = s;
	}
	
	/**
	 * Get the title of the report.
	 *
	 * @return Title of the report.
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get the starting date of the report.
	 *
	 * @return the starting date of the report.
	 */
	public Date getFromDate() {
		return fromDate;
	}
	
	/**
	 * Get the ending date of the report.
	 *
	 * @return the ending date of the report.
	 */
	public Date getToDate() {
		return toDate;
	}
	
	/**
	 * Set whether to include notes in this report.
	 * 
	 * @param b Include notes in the report?
	 */
	public void setIncludeNotes(boolean b) {
		includeNotes = b;
	}
	
	/**
	 * Get whether to include notes in this report.
	 * 
	 * @return Whether to include notes in this report.
	 */
	public boolean includeNotes() {
		return includeNotes;
	}

	/**
	 * Set whether to include totals in this report.
	 * 
	 * @param b Include totals in the report?
	 */
	public void setIncludeTotals(boolean b) {
		includeTotals = b;
	}
	
	/**
	 * Get whether to include totals in this report.
	 * 
	 * @return Whether to include totals in this report.
	 */
	public boolean includeTotals() {
		return includeTotals;
	}

	/**
	 * Set whether to ignore empty days in this report.
	 * 
	 * @param b ignore empty days in the report?
	 */
	public void setIgnoreEmpty(boolean b) {
		ignoreEmpty = b;
	}
	
	/**
	 * Get whether to ignore empty days this report.
	 * 
	 * @return Whether to ignore empty days in this report.
	 */
	public boolean ignoreEmpty() {
		return ignoreEmpty;
	}

	/**
	 * Tell this report your reportFrame - your ancestor in the GUI.
	 *
	 * @param rf Your reportFrame.
	 */
	public void setReportFrame(ReportFrame rf) {
		reportFrame = rf;
	}
	
	/**
	 * Returns the reportFrame.
	 *
	 * @return the reportFrame.
	 */
	public ReportFrame getReportFrame() {
		return reportFrame;
	}

	/**
	 * Makes the running report compilation stop at the next week.
	 * It doesn't actually stop *this* thread.
	 */
	public void cancelProgress() {
		// The flag is volatile because this is called from another thread, the progress frame,
		// while run is looping. Cancelling is checked only before each week, so the current week
		// finishes. The partial report is still closed and handed to its handler.
		doReport = false;
	}

	/**
	 * If this is changed to false, then the task of evaluating further
	 * dates halts and report compilation stops at the current point.
	 */
	private boolean doReport() {
		return doReport;
	}

	public void run() {
		ProgressFrame reportProgressFrame = new ProgressFrame(this, reportFrame);
		reportProgressFrame.setVisible(true);
		
		report.setIncludeNotes(this.includeNotes());
		report.setIncludeTotals(this.includeTotals());
		report.setIgnoreEmpty(this.ignoreEmpty());
		
		String theTitle = getTitle();
		// Unregistered copies always get the suffix appended. A null title becomes an empty string
		// first.
		if (!PrefsManager.prefs.programIsRegistered()) {
			if (theTitle == null) {
				theTitle="";
			}
			theTitle = theTitle + " -- generated from an UNREGISTERED copy of " + "TimeBox";
		}
		
		// Make the title.
		report.setReportHeading(theTitle);
		report.setReportOn(reportOn);

	   	// Tell the generator what we're going to be reporting on.
	   	if (reportOn == 0) {
			report.setReportProjectsAndTasks(getProjectList(), null);
		} else if (reportOn == 1) {
			report.setReportProjectsAndTasks(null, getTaskList());
		} else {
			report.setReportProjectsAndTasks(getProjectList(), getTaskList());
		}
				
		// 604800000 ms is one week. Mondays 14 days apart give 3, as both end weeks are counted.
		int numWeeksToTest = (int)Math.round((toDateMonday.getTime() - fromDateMonday.getTime()) / 604800000.0) + 1;
		File currDir = new File(TimeWriter.getCurrentDataDir());
		
		// Get all week directories in the currDir and loop through the weeks
		// until done or until we're halted by cancelProgress.
		File[] weekFiles = currDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}
		});
		if (weekFiles != null) {
			Arrays.sort(weekFiles);
		}
		reportProgressFrame.setNumberOfIncrements(numWeeksToTest);
		int thisIncrement = 1;
		// A null listing, such as a missing data directory, gives a report with no weeks.
		for (int i = 0; ((weekFiles != null) && (i < weekFiles.length) && (doReport())); i++) {
			File currWeek = weekFiles[i];
			String currWeekName = currWeek.getName();
			Date dateToTest = DayEntity.deconstructFileName(currWeekName);			   
			
			// Skip all current weeks that are outside the range implied by our from- and to-dates.
			if ((dateToTest.getTime() >= fromDateMonday.getTime()) && (dateToTest.getTime() <= toDateMonday.getTime() + 24*60*60*1000)) {
				
				reportProgressFrame.setCurrentIncrement(thisIncrement++);
				
				report.setReportWeek(DayEntity.convertMonthIntToMonthAbbr(currWeekName));
				File currWeekDir = new File(currDir, currWeekName);
				String[] dayNames = currWeekDir.list(new FilenameFilter() {
					public boolean accept(File file, String menuName) {
						if (file.isDirectory()) {
							return true;
						} else {
							return true;
						}
					}
				});
				
				// Loop through the days.
				int dayNameLen = dayNames.length;
				Arrays.sort(dayNames);
				// Names are compared lexically with the filename forms of the dates. The day range
				// is right only while makeDateFilename yields names that sort like the dates they
				// stand for.
				for (int j = 0; j < dayNameLen; j++) {
					String thisDayName = dayNames[j];
					
					// Skip any name that starts with a dot, and any day that falls after
					// the ending date or before the starting date.
					if (thisDayName.startsWith(".")) {
						continue;
					} else if (toDateFname.compareTo(thisDayName) < 0) {
						continue;
					} else if (fromDateFname.compareTo(thisDayName) > 0) {
						continue;
					}
					
					// Remove any ".xml" to keep it from appearing in the report.
					String readableDay = DayEntity.convertMonthIntToMonthAbbr(thisDayName);
					if (readableDay.endsWith(".xml")) {
						readableDay = readableDay.substring(0, readableDay.indexOf("."));
					}
					
					// Make a note to ourselves, if they care, about where we are.
					reportProgressFrame.announceFile(readableDay);

					// Make a day object and read the corresponding data file.
					String currDay = currWeekDir.getPath() + TimeWriter.fileSep + thisDayName;
					// Each day file is read on this thread, one at a time.
					XmlTimeReader reader = new XmlTimeReader(currDay);
					reader.execute();
					
					// Build the DayEntity activity by activity, reporting the day if its data is inconsistent.
					Date thisDate = DayEntity.deconstructFileName(thisDayName);
					DayEntity de = new DayEntity(thisDate);
					Date[] d = reader.getTimeArray();
					Project[] types = reader.getTypeArray();
					Task[] tasks = reader.getTaskArray();
					String[] notes = reader.getNotesArray();
					// The day's arrays must be parallel and of equal length. A mismatched day is
					// reported and skipped, and the rest of the report continues.
					if ((d == null) || (types == null) || (!(d.length == types.length)) || (!(tasks.length == types.length)) || (!(notes.length == types.length))) {
						ExceptionManager.showException("Unable to create data for day: " + DayEntity.constructFileName(thisDate));
						continue;
					}
					for (int l = 0; l < d.length; l++) {
						Activity a = new Activity(types[l], tasks[l], d[l], notes[l]);
						de.addActivity(a);
					}
					de.setNotes(reader.getNotes());

					TimeMatrix todaysMins = null;
					if (de != null) {
						// On failure the error is shown and the day is still reported, with no
						// time.
						try {
							if (reportOn == 0) {
								todaysMins = de.getTotalMinutes(projectList, null);
							} else if (reportOn == 1) {
								todaysMins = de.getTotalMinutes(null, taskList);
							} else {
								todaysMins = de.getTotalMinutes(projectList, taskList);
							}
						} catch (Exception e) {
							ExceptionManager.showException("An error occured while processing " + readableDay + ": " + e.getMessage() + "; your report results may be off. Check that day for possible data loss.");
							todaysMins = new TimeMatrix();
						}
					}
					
					// Are we supposed to skip empty days?
					if (ignoreEmpty() && (!includeNotes() || "".equals(de.getAllNotes())) && (todaysMins != null) && todaysMins.getAllMinutes().floatValue() == 0) {
						continue;
					}
					
					report.setReportDay(readableDay);
					report.setReportDayDetail(todaysMins, de.getAllNotes());
					report.reportDayDone();
				}
				
				report.reportWeekDone();
			}
		}
		
		// Close off the report
		report.reportAllDone();
		performAction();
		reportProgressFrame.closeMe();
	}
	
	/**
	 * Based on the type of this report's desired action (declared as constants above),
	 * create a report handler object and call its handleReport method.
	 */
	private void performAction() {
		ReportHandler reportHandler = null;
		if (getAction() == ACTION_VIEW) {
			reportHandler = new ReportViewer();
		} else if (getAction() == ACTION_SAVE) {
			reportHandler = new ReportSaver(getReportFrame());
		} else if (getAction() == ACTION_PRINT) {
			reportHandler = new ReportPrinter();
		}
		try {
			// The handler runs on this thread. ReportPrinter and CanvasPrinter start their own
			// threads for printing. Any exception is shown rather than thrown out of run.
			reportHandler.handleReport(report);
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionManager.showException(e);
		}
		
		// Let some things go.
		reportHandler = null;
		reportFrame = null;
		report = null;
		projectList = null;
		taskList = null;
		fromDate = null;
		toDate = null;
		fromDateMonday = null;
		toDateMonday = null;
		toDateFname = null;
		fromDateFname = null;
		title = null;
		notes = null;
		timeArray = null;
		typeArray = null;
	}
}
