/*
 * Background thread that scans the saved week directories for days matching a date range, activity
 * types, tasks and a note text, then hands the matches to a Search for display. The constructor
 * stores the criteria and builds a progress frame that reports back through this listener; run
 * walks each week inside the range, reads every day, and applies the type, task and text filters
 * in that order before closing the frames. Cancelling through the progress frame clears a flag
 * checked before each week, and a cancelled search shows no results.
 */
package com.obnedor.timebox.search;

import com.obnedor.timebox.ActivityType;
import com.obnedor.timebox.DayEntity;
import com.obnedor.timebox.Task;
import com.obnedor.timebox.TimeFileFrame;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.guicomponents.ProgressFrame;
import com.obnedor.timebox.guicomponents.ProgressListener;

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
	 * Volatile so that a cancel made on another thread becomes visible to run, which checks it
	 * before each week.
	 */
	private volatile boolean doSearch =true;
	private boolean mustMatchAllTypes;
	private boolean mustMatchAllTasks;

	public SearchCompiler( List activityList, List taskList,
			boolean matchAllTypes,
			boolean matchAllTasks,
			String fromDate,
			String toDate,
			String searchText,
			boolean caseSensitive,
			TimeFileFrame tff,
			JFrame masterFrame ) {

		setActivityList( activityList );
		setTaskList( taskList );
		mustMatchAllTypes = matchAllTypes;
		mustMatchAllTasks = matchAllTasks;
		fromDateStr = fromDate;
		toDateStr = toDate;
		setSearchText( searchText );
		this.caseSensitive = caseSensitive;
		this.masterFrame = masterFrame;
		timeFileFrame = tff;
		searchProgressFrame = new ProgressFrame( this, masterFrame );
	}

	/**
	 * The size is captured when the list is set, and the key lookups and match counts use it, so
	 * later changes to the list's length are not reflected.
	 */
	public void setActivityList( List activityList ) {
		this.activityList = activityList;
		activityListSize = activityList.size();
	}

	public List getActivityList() {
		return activityList;
	}

	public void setTaskList( List taskList ) {
		this.taskList = taskList;
		taskListSize = taskList.size();
	}

	public List getTaskList() {
		return taskList;
	}

	private boolean isRequestedActivityTypeKey( String key ) {
		boolean retVal = false;
		for( int i = 0; i < activityListSize; i++ ) {
			if( ((ActivityType)activityList.get( i )).getKey().equals( key )) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}


	private boolean isRequestedTaskKey( String key ) {
		boolean retVal = false;
		for( int i = 0; i < taskListSize; i++ ) {
			if( ((Task)taskList.get( i )).getKey().equals( key )) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	public void setToDateStr( String toDateStr ) {
		this.toDateStr = toDateStr;
	}

	/**
	 * Converts the stored month abbreviation to the numeric month form before returning, so
	 * getToDate can hand it to deconstructFileName.
	 */
	public String getToDateStr() {
		return DayEntity.convertMonthAbbrToMonthInt( toDateStr );
	}

	public void setFromDateStr( String fromDateStr ) {
		this.fromDateStr = fromDateStr;
	}

	public String getFromDateStr() {
		return DayEntity.convertMonthAbbrToMonthInt( fromDateStr );
	}

	public Date getFromDate() {
		Date fromDate = DayEntity.deconstructFileName( getFromDateStr() );
		return fromDate;
	}

	public Date getToDate() {
		Date toDate = DayEntity.deconstructFileName( getToDateStr() );
		return toDate;
	}

	/**
	 * A null text is stored as an empty string, which run treats as matching every day's notes.
	 */
	public void setSearchText( String searchText ) {
		this.searchText = searchText;
		if( searchText == null )
			this.searchText = "";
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
	 * In match-all mode every requested type must appear; otherwise one is enough. With an empty
	 * type list, match-all passes every day (0 == 0) while match-any passes none, since hasType
	 * stays false.
	 */
	public boolean metTypes( int numActsToMatch, int actCount, boolean hasType ) {
		if( mustMatchAllTypes ) {
			return numActsToMatch == actCount;
		} else {
			return hasType;
		}
	}
	
	public boolean metTasks( int numTasksToMatch, int taskCount, boolean hasTask ) {
		if( mustMatchAllTasks ) {
			return numTasksToMatch == taskCount;
		} else {
			return hasTask;
		}
	}

	public void run() {
		searchProgressFrame.setVisible( true );
		search = new Search( timeFileFrame );
		Date fromDate = getFromDate();
		Date toDate = getToDate();
		// Whole weeks between the two dates, by integer division of milliseconds: dates 20 days
		// apart give 1,728,000,000 / 604,800,000 = 2. It only sets the progress frame's increment
		// count.
		int numWeeksToTest = (int) ((toDate.getTime()-fromDate.getTime())/(1000*60*60*24*7));
		File currDir = new File( TimeWriter.getCurrentDataDir() );
		String[] weekNames = currDir.list( new FilenameFilter(){
			public boolean accept( File file, String name ) {
				File thisFile = new File( file, name );
				if( thisFile.isDirectory() ) {
					return true;
				} else {
					return false;
				}

			}
		});
		searchProgressFrame.setNumberOfIncrements( numWeeksToTest );
		int thisIncrement = 1;
		// Stops at the next week once cancelled; a week already begun still finishes all its days.
		for( int i = 0; i < weekNames.length && doSearch(); i++ ) {
			XmlTimeReader xmlr = new XmlTimeReader();
			String currWeek = weekNames[i];
			Date dateToTest = DayEntity.deconstructFileName( currWeek );
			// A week directory is kept if its date falls from fromDate up to one day (86,400,000
			// ms) after toDate.
			if( dateToTest.getTime() >= fromDate.getTime() &&
					dateToTest.getTime() <= toDate.getTime() + (1000*60*60*24)) {
				searchProgressFrame.setCurrentIncrement( thisIncrement++ );

				File currWeekDir = new File( currDir, currWeek );
				// This filter accepts every entry; entries starting with a dot are skipped inside
				// the loop instead.
				String[] dayNames = currWeekDir.list( new FilenameFilter() {
					public boolean accept( File file, String name ) {
						if( file.isDirectory() ) {
							return true;
						}
						return true;
					}
				});

				for( int j = 0; j < dayNames.length; j++ ) {
					String thisDayName = dayNames[j];
					if( thisDayName.startsWith( "." ) ) {
						continue;
					}

					String readableDay = DayEntity.convertMonthIntToMonthAbbr( thisDayName );
					// Drops everything from the first dot on, so a name ending in .xml is shown
					// without the extension.
					if( readableDay.endsWith( ".xml" ) ) {
						readableDay = readableDay.substring( 0, readableDay.indexOf( "." ) );
					}
					searchProgressFrame.announceFile( readableDay );
					Thread.yield();
					String currDayDirName = currWeekDir.getPath()+TimeWriter.fileSep+thisDayName;
					Date thisDate = DayEntity.deconstructFileName( thisDayName );
					// Loads the day by the date parsed from its file name.
					DayEntity dayEntity = xmlr.getPastDay( thisDate );
					
					boolean hasType = false;
					int numActsToMatch = activityListSize;
					int actCount = 0;
					for (Iterator iter = activityList.iterator(); iter.hasNext();) {
						ActivityType activityType = (ActivityType) iter.next();
						if( dayEntity.containsActivityType( activityType )) {
							hasType = true;
							actCount++;
						}
					}
					
					if( metTypes( numActsToMatch, actCount, hasType )) {
						
						boolean hasTask = false;
						int numTasksToMatch = taskListSize;
						int taskCount = 0;
						for (Iterator iter = taskList.iterator(); iter.hasNext();) {
							Task task = (Task) iter.next();
							if( dayEntity.containsTask( task )) {
								hasTask = true;
								taskCount++;
							}
						}
						
						if( metTasks( numTasksToMatch, taskCount, hasTask )) {
							boolean match = false;
							String notes = dayEntity.getAllNotes();
							// Empty text matches any notes; otherwise the text is sought as a
							// substring, uppercasing both sides when the search ignores case.
							if( searchText.equals( "" ) ) {
								match = true;
							} else  if( !caseSensitive ) {
								String notesCap =      notes.toUpperCase();
								String searchTextCap = searchText.toUpperCase();
								int index = notesCap.indexOf( searchTextCap );
								match = index > -1;
							} else {
								int index = notes.indexOf( searchText );
								match = index > -1;
							}
							
							if( match ) {
								// Stores the full notes; Search shortens them only when drawing
								// the row.
								Result result = new Result( readableDay, thisDayName, currWeekDir, notes );
								search.addResult( result );
							}

						}
					}
				} // cycle to next day
			}
		} // cycle to next week
		
		performAction();
	}
	
	/**
	 * Disposes the criteria frame and closes the progress frame whether or not the search
	 * finished, and shows results only when not cancelled, so a cancelled search ends silently.
	 */
	private void performAction() {
		masterFrame.dispose();
		masterFrame.setVisible( false );
		searchProgressFrame.closeMe();
		if( doSearch() ) {
			search.showResults();
		}
	}

	


}
