/*
 * Tracks the week directories under the current data directory and owns at most one week view
 * frame at a time, whose presence is marked by weekViewFrame being non-null. Filesystem change
 * notifications reload the directory list, and activity or task change notifications make an open
 * frame rebuild its table columns. Choosing a week puts the frame into a loading state and starts
 * a low-priority WeekGetter thread, and displayDays passes day entities to the frame only while it
 * is still open. Closing the frame clears both the frame and the chosen week, so the next
 * showFrame starts fresh.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;

import java.awt.Cursor;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class WeekManager implements WeekListener, FilesystemChangeListener,
		ActivityListener {

	private WeekViewFrame weekViewFrame;
	private String[] dirNames;
	private FilenameFilter filter;
	
	protected String currWeekName;
	
	private int frameCount = 0;
	
	/**
	 * Registers this instance with the static filesystem and activity notifiers, so it receives
	 * change callbacks as soon as it is built.
	 */
	public WeekManager(){

		filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File f = new File(dir,name);
				if (f.isDirectory() && DayEntity.isValidDirectoryName(name))
					return true;
				else
					return false;
			}
		};
		
		FilesystemChangeNotifier.addFilesystemChangeListener(this);
		ActivityManager.addActivityListener(this);
	}

	/**
	 * @return the choosen week
	 */
	public String getCurrentWeekName() {
		return currWeekName;
	}

	public void exceptionThrown(String exceptionMessage){
		ExceptionManager.showException(exceptionMessage);
	}

	public void showFrame(){
		// A second call only focuses the open frame. The frame is assigned before
		// loadDirectoryNames so the loaded list is pushed into it, and the list is in place before
		// readyToShow and setVisible run.
		if (weekViewFrame == null) {
			weekViewFrame = new WeekViewFrame(this);
			loadDirectoryNames();
			weekViewFrame.readyToShow();
			weekViewFrame.setVisible(true);
		}
		else {
			weekViewFrame.requestFocus();
		}
	}
	
	public void loadDirectoryNames(){
		// dirNames may be null when the data directory cannot be listed; the frame is updated only
		// while one is open.
		dirNames = getExistingWeeks();
		if (weekViewFrame != null){
			weekViewFrame.setDirectoryList(dirNames);
		}
	}
	
	public void filesystemChanged(){
		
		loadDirectoryNames();
	}

	/**
	 * Forgetting currWeekName here means choosing the same week after reopening reloads it instead
	 * of returning early.
	 */
	public void frameClosed(){
		weekViewFrame = null;
		currWeekName = null;
		System.gc();
	}

	public void refreshFrameIfOpen(){
		if (weekViewFrame != null){
			weekViewFrame.refreshTableColumns();
		}
		
	}
	
	public void activeActivityTypeListChanged(ActivityType[] activityTypes){
		refreshFrameIfOpen();
	}

	public void allActivityTypeListChanged(ActivityType[] activityTypes){
		refreshFrameIfOpen();
	}
	
	public void anActivityChanged(Activity activity){
		refreshFrameIfOpen();
	}
	
	public void activeTaskListChanged(Task[] tasks){
		refreshFrameIfOpen();
	}
	
	public void allTaskListChanged(Task[] tasks){
		refreshFrameIfOpen();
	}
	
	
	/**
	 * @param weekName The week to choose.
	 * @param force reload the week even if it is already the current one
	 */
	public void setChoosenWeek(String weekName, boolean force) {
		
		// make sure that something changed
		if (!force && weekName.equals(currWeekName))
			return;
		
		// With force false, weekName must be non-null because equals is called on it. When no
		// frame is open nothing happens and currWeekName keeps its old value. currWeekName is set
		// before the thread starts, so getCurrentWeekName already returns the new week while
		// loading runs.
		if (weekViewFrame != null){
			
			weekViewFrame.setStatusText("loading...");

			weekViewFrame.setCursor(Cursor.WAIT_CURSOR);
			
			currWeekName = weekName;
		
			WeekGetter wg = new WeekGetter(this);
			Thread t = wg;
			t.setPriority(t.MIN_PRIORITY);
			t.start();
		}	
	}

	public void displayDays(DayEntity[] dayEntities){
		if (weekViewFrame != null)
			weekViewFrame.displayDays(dayEntities);
	}
	
	/**
	 * Returns the names of subdirectories of the current data directory that pass
	 * DayEntity.isValidDirectoryName, or null when that directory cannot be listed, as File.list
	 * does.
	 */
	public static String[] getExistingWeeks(){		
		FilenameFilter directoryFilter = 
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					File f = new File(dir,name);
					if (f.isDirectory() && DayEntity.isValidDirectoryName(name))
						return true;
				else
					return false;
				}
		};
			
		File baseDirectory;
		String[] directoryNames;
		baseDirectory = new File(TimeWriter.getCurrentDataDir());
		directoryNames = baseDirectory.list(directoryFilter);
		return directoryNames;
	}
	
	/**
	 * Unlike getExistingWeeks, counts every subdirectory without checking its name, adding the
	 * archive directory's subdirectories when includeArchives is true; a directory that cannot be
	 * listed adds zero.
	 */
	public static int countWeeks(boolean includeArchives){
		FileFilter ff = new FileFilter(){
			public boolean accept(File f){
				if (f.isDirectory())
					return true;
				else
					return false;
			}
		};
		int retVal = 0;
		
		File currentDir = new File(TimeWriter.getCurrentDataDir());
		File[] subDirs = currentDir.listFiles(ff);
		if (subDirs != null)
			retVal += subDirs.length;
		
		if (includeArchives){
			File oldDir = new File(TimeWriter.getCurrentArchiveDir());
			File[] oldsubDirs = oldDir.listFiles(ff);
			if (oldsubDirs != null)
				retVal += oldsubDirs.length;
		}
		
		return retVal;
	}
}
