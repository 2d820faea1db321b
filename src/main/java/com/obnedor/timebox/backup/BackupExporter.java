package com.obnedor.timebox.backup;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.Compressor;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class gathers together all of the data files (tasks and activities
 * files also) and zips them up into a backup.
 */
public class BackupExporter 
{
	
	/**
	 * Gathers together all of the data files and backs them up.
	 * 
	 * @param backAll whether the archived files should be backed up too or just
	 * the files in the current data directory.
	 * @param targetFile the backup file to output to.
	 */
	public void performBackup (boolean backAll, File targetFile)
	{
		// Collects every File to compress. If it stays empty, a message is shown and no zip is
		// written.
		List fileHolder = new ArrayList();
		
		File [] baseDirs = {
				new File (TimeWriter.getCurrentDataDir()),
				new File (TimeWriter.getCurrentArchiveDir())
		};
		
		// With backAll, k takes 0 and 1 (the data and archive dirs); otherwise k is only 0, the
		// current data dir.
		for (int k = 0;
			 ((backAll) && (k < 2)) || ((!backAll) && (k < 1)); 
			 k++)
		{
			File baseDir = baseDirs[k];
			File [] weekDirs = baseDir.listFiles(new FileFilter ()
					{
						
						public boolean accept (File testFile)
						{
							return testFile.isDirectory();
						}
					});
	
			// listFiles returns null for a missing directory or an I/O error, so null is treated
			// as no entries.
			for (int i = 0; (weekDirs != null) && (i < weekDirs.length); i++)
			{
				// Only plain files directly inside each week directory are taken; deeper
				// subdirectories are ignored.
				File [] days = weekDirs [i].listFiles(new FileFilter () 
						{
							public boolean accept (File testFile)
							{
								return testFile.isFile();
							}
						});
				for (int j = 0 ; (days != null) && (j < days.length); j++)
				{
					fileHolder.add (days[j]);
				}
			}
			
			// Files at the top of the base dir whose names end in "at.bak" are included as well.
			File [] floatingFiles = baseDir.listFiles(new FileFilter () 
					{
						public boolean accept (File testFile)
						{
							return (testFile.getName().endsWith("at.bak")); 
									
						}
					});
			for (int l = 0; (floatingFiles != null) && (l < floatingFiles.length); l++)
			{
				fileHolder.add (floatingFiles[l]);
			}
		}
		
		// The activity-type and task backup files are added only when they exist on disk.
		File actBak = TimeTracker.getInstance().getActivityTypeBackupFile();
		if (actBak.exists())
		{
			fileHolder.add (actBak);
		}
		File taskBak = TimeTracker.getInstance().getTaskBackupFile();
		if (taskBak.exists())
		{
			fileHolder.add (taskBak);
		}
		
		if (fileHolder.size() == 0)
		{
			ExceptionManager.showException("There is no data to backup.");
		}
		else
		{
			try
			{
				Compressor.compress (fileHolder, targetFile, TimeWriter.getCurrentAccountDir());
			}
			catch (Exception e)
			{
				ExceptionManager.showException("Compression error", e);
			}
			
		}

	}
	
}
