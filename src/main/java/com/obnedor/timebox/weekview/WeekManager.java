package com.obnedor.timebox.weekview;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityListener;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Keeps at most one WeekViewFrame open. It refreshes that frame when data files or activity
 * definitions change.
 */
public class WeekManager implements WeekListener, FilesystemChangeListener,
		ActivityListener
{
	private WeekViewFrame weekViewFrame;

	private String[] dirNames;

	private FilenameFilter filter;

	protected String currWeekName;

	// The most recently started loader; only its results are shown.
	private volatile Thread weekLoader;

	private int frameCount;

	public WeekManager()
	{
		frameCount = 0;
		filter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				File f = new File(dir, name);
				if (f.isDirectory() && DayEntity.isValidDirectoryName(name))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		// Registered with static notifiers, and this class never removes itself from them.
		FilesystemChangeNotifier.addFilesystemChangeListener(this);
		ActivityManager.addActivityListener(this);
	}

	/*
	 * Implements WeekListener interface
	 */
	public String getCurrentWeekName()
	{
		return currWeekName;
	}

	/*
	 * Implements WeekListener interface
	 */
	public void exceptionThrown(String s)
	{
		ExceptionManager.showException(s);
	}

	/**
	 * Makes sure GUI is visible for viewing data
	 */
	public void showFrame()
	{
		if (weekViewFrame == null)
		{
			weekViewFrame = new WeekViewFrame(this);
			// Runs after the frame is assigned, so setDirectoryList reaches the new frame.
			loadDirectoryNames();
			weekViewFrame.readyToShow();
			weekViewFrame.setVisible(true);
		}
		else
		{
			weekViewFrame.toFront();
		}
	}

	/**
	 * Queries and loads directory names
	 */
	public void loadDirectoryNames()
	{
		dirNames = getExistingWeeks();
		if (weekViewFrame != null)
		{
			weekViewFrame.setDirectoryList(dirNames);
		}
	}

	/**
	 * Refreshes when data files change
	 */
	public void filesystemChanged()
	{
		loadDirectoryNames();
	}

	/**
	 * Cleans up
	 */
	public void frameClosed()
	{
		weekViewFrame = null;
		// With the week name cleared, choosing the same week again after reopening reloads it.
		currWeekName = null;
		System.gc();
	}

	public void refreshFrameIfOpen()
	{
		if (weekViewFrame != null)
		{
			weekViewFrame.refreshTableColumns();
		}
	}

	// ============================================================
	// Implements ActivityListener
	// ============================================================

	public void activityTypeListChanged(Project[] a)
	{
		refreshFrameIfOpen();
	}

	public void anActivityChanged(Activity a)
	{
		refreshFrameIfOpen();
	}

	public void taskListChanged(Task[] tasks)
	{
		refreshFrameIfOpen();
	}

	// ============================================================
	// Deals with getting data
	// ============================================================

	/**
	 * Selects week from drop down
	 */
	public void setChoosenWeek(String s, boolean force)
	{
		// only refresh when something has changed
		if (!force)
		{
			// s must not be null when force is false.
			if (s.equals(currWeekName))
			{
				return;
			}
		}

		if (weekViewFrame != null)
		{
			weekViewFrame.setStatusText("loading...");
			weekViewFrame.setCursor(java.awt.Cursor.WAIT_CURSOR);
			// Must be set before the WeekGetter is built, since its constructor reads the current
			// week name.
			currWeekName = s;

			// go get data -- this is done async
			Thread t = new WeekGetter(this);
			// Loading runs in the background at low priority. Results come back through
			// displayDays.
			t.setPriority(Thread.MIN_PRIORITY);
			weekLoader = t;
			t.start();
		}
	}

	/**
	 * Passes the loaded days on to the frame
	 */
	public void displayDays(DayEntity[] dayEntities)
	{
		// If the frame has been closed while we were getting results,
		// just go away quietly. Results from a loader that has since been
		// replaced by a newer one are dropped as well.
		if (weekViewFrame != null && Thread.currentThread() == weekLoader)
		{
			weekViewFrame.displayDays(dayEntities);
		}
	}

	/**
	 * Returns filename array of existing weeks to populate drop box
	 */
	public static String[] getExistingWeeks()
	{
		FilenameFilter directoryFilter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				File f = new File(dir, name);
				if (f.isDirectory() && DayEntity.isValidDirectoryName(name))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		File baseDirectory = new File(TimeWriter.getCurrentDataDir());
		// Null when the data directory cannot be listed.
		String[] directoryNames = baseDirectory.list(directoryFilter);
		// the names are dates, so sorted they run in date order
		if (directoryNames != null)
			java.util.Arrays.sort(directoryNames);
		return directoryNames;
	}

	/**
	 * Counts week directories, optionally including archives
	 */
	public static int countWeeks(boolean includeArchives)
	{
		File currentDir;
		File[] subDirs;
		// Counts every subdirectory, without the name check getExistingWeeks applies.
		FileFilter ff = new FileFilter()
		{
			public boolean accept(File f)
			{
				if (f.isDirectory())
					return true;
				return false;
			}
		};

		int retVal = 0;

		// Count current directories
		currentDir = new File(TimeWriter.getCurrentDataDir());
		subDirs = currentDir.listFiles(ff);
		if (subDirs != null)
		{
			retVal = retVal + subDirs.length;
		}

		// Count old archives ?
		if (includeArchives)
		{
			File oldDir = new File(TimeWriter.getCurrentArchiveDir());
			File[] oldsubDirs = oldDir.listFiles(ff);
			if (oldsubDirs != null)
			{
				retVal = retVal + oldsubDirs.length;
			}
		}
		return retVal;
	}
}
