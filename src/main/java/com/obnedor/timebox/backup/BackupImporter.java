/*
 * Restores a zip backup into the current account directory in two calls: verifyBackup reports
 * whether restoring would overwrite none, some or all existing files, and importBackup then
 * extracts the entries. Entries ending in at.bak or tasks.bak are not written to disk; their text
 * is parsed and merged into the live activity types and tasks, skipping keys that already exist,
 * and preferences are saved after each merge. Every other entry has its path separators converted
 * and is written under the account directory only if its canonical path stays inside it, and only
 * when overwriting is allowed or the file is absent. Each call opens and closes its own ZipFile.
 */
package com.obnedor.timebox.backup;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImportTypeNotSpecifiedException;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DescriptorFileMismatchException;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores backup of entire Timebox directory from a zip file.
 */
public class BackupImporter 
{
	/**
	 * Results of verifyBackup: none, some or all of the backup's
	 * files already exist in the account directory.
	 */
	public static final	int	OVERWRITE_NONE = 0;
	public static final int OVERWRITE_SOME = 1;
	public static final int OVERWRITE_ALL = 2;

	/**
	 * The zip archive both methods read; it is opened afresh in each call.
	 */
	private File file;	
	
	/**
	 * Creates importer
	 * 
	 * @param file the backup file to restore from.
	 */
	public BackupImporter (File file)
	{
		this.file = file;
	}
	
	/**
	 * Checks how many of the backup's entries already exist in the
	 * account directory.
	 * 
	 * @return OVERWRITE_NONE, OVERWRITE_SOME or OVERWRITE_ALL
	 */
	public int verifyBackup () throws Exception
	{
		// Together these two flags decide the result: a file that already exists sets foundMatch,
		// and a missing one sets foundUnmatch.
		boolean foundMatch = false;
		boolean foundUnmatch = false;
		ZipFile zipFile = new ZipFile (file);
		try
		{

	    for (Enumeration enumer = zipFile.entries();
	    		enumer.hasMoreElements(); ) 
	    {
	        ZipEntry entry = (ZipEntry)enumer.nextElement();
	        // at.bak and tasks.bak are merged by importBackup, not restored as files
	        if (entry.getName().endsWith("at.bak") || entry.getName().endsWith("tasks.bak"))
	        {
	        	continue;
	        }
	        File fileToCheck = 
	        	new File (TimeWriter.getCurrentAccountDir() + entry.getName());
	        if (fileToCheck.exists())
	        {
	        	foundMatch = true;
	        }
	        else
	        {
	        	foundUnmatch = true;
	        }
	        
	        // Once both kinds are seen the answer can only be OVERWRITE_SOME, so the scan stops
	        // early.
	        if (foundMatch && foundUnmatch)
	        {
	        	break;
	        }
	    }    	    
	    // Example: with three file entries where two exist and one does not, both flags are true
	    // and the result is OVERWRITE_SOME. An archive holding only .bak entries leaves both flags
	    // false and gives OVERWRITE_NONE.
	    int retVal = OVERWRITE_NONE;
	    if (!foundMatch)
	    {
	    	retVal = OVERWRITE_NONE;
	    }
	    else if ((foundMatch) && (!foundUnmatch))
	    {
	    	retVal = OVERWRITE_ALL;
	    }
	    else if ((foundMatch) && (foundUnmatch))
	    {
	    	retVal = OVERWRITE_SOME;
	    }
	    else
	    {
	    	throw new Exception ("Unexpected error trying to restore backup.");
	    }
	    
	    return retVal;
		}
		finally
		{
			zipFile.close();
		}
	}
	
	/**
	 * Imports the backup 
	 * 
	 * @param overwrite boolean - whether files should be overwritten.
	 * @throws Exception
	 */
	
	public void importBackup (boolean overwrite) throws Exception
	{
		ZipFile zipFile = new ZipFile (file);
		try
		{

	    for (Enumeration enumer = zipFile.entries();
	    		enumer.hasMoreElements(); ) 
	    {
	        ZipEntry entry = (ZipEntry)enumer.nextElement();
	        String entryName = entry.getName();

	        // Activity types are merged, not extracted. Each byte read becomes one char, so the
	        // text is taken as single-byte characters.
	        if ((entryName != null) && (entryName.endsWith("at.bak")))
	        {
		        InputStream instrm = zipFile.getInputStream(entry);
		        BufferedInputStream bis = new BufferedInputStream (instrm);
				StringBuffer sb = new StringBuffer ();
				int i;
				while ((i = bis.read()) >= 0)
				{
					char c = (char) i;
					sb.append(c);
				}
				String backupContents = sb.toString();
				reconstructActivityTypes(backupContents);
	        }
	        else if ((entryName != null) && (entryName.endsWith("tasks.bak")))
	        {
		        InputStream instrm = zipFile.getInputStream(entry);
		        BufferedInputStream bis = new BufferedInputStream (instrm);
				StringBuffer sb = new StringBuffer ();
				int i;
				while ((i = bis.read()) >= 0)
				{
					char c = (char) i;
					sb.append(c);
				}
				String backupContents = sb.toString();
				reconstructTasks(backupContents);
	        }
	        else
	        {
		        String entryRawName = entry.getName();
		        // The entry's separator is guessed from its name. For example, "wk1\day.txt" on a
		        // system using '/' becomes "wk1/day.txt" before it is joined to the account
		        // directory.
		        char entryDirDelim = '/';
		        if (entryRawName.indexOf('\\') != -1)
		        {
		        	entryDirDelim = '\\';
		        }
		        char thisDirDelim = TimeWriter.fileSepChar;
		        if (thisDirDelim != entryDirDelim)
		        {
		        	entryRawName = entryRawName.replace(entryDirDelim, thisDirDelim);
		        }
		        
		        File file = new File (TimeWriter.getCurrentAccountDir() + entryRawName);
		        // entries climbing out of the account directory are skipped
		        boolean escapesAccountDir = !isInsideDir(
		        		new File (TimeWriter.getCurrentAccountDir()), file);
		        // The file is written only when it stays inside the account directory and either
		        // overwriting is allowed or it does not exist yet; otherwise the entry is silently
		        // skipped.
		        if (!escapesAccountDir && ((overwrite) || (!file.exists() )))
		        {
		        	File parentDir = file.getParentFile();
		        	// Missing week directories are created so the FileOutputStream below can open
		        	// the file.
		        	if (!parentDir.exists())
		        	{
		        		parentDir.mkdirs();
		        	}
			        InputStream instrm = zipFile.getInputStream(entry);
			        BufferedInputStream bis = new BufferedInputStream (instrm);
			        FileOutputStream fos = new FileOutputStream (file);
			        BufferedOutputStream bos = new BufferedOutputStream ( fos);
			        // The streams are closed even if a read or write fails; the exception still
			        // propagates to the caller.
			        try
			        {
					int i;
					while ((i = bis.read()) >= 0)
					{
						bos.write(i);
					}
					bos.flush();
			        }
			        finally
			        {
					bos.close();
					fos.close();
					bis.close();
					instrm.close();
			        }
		        }
	        }
	    }    	
		}
		finally
		{
			zipFile.close();
		}
	}

	/**
	 * Canonical paths resolve "..". With base "/data/acct" and entry "../x", the target becomes
	 * "/data/x" and fails the prefix test. The trailing separator stops "/data/acct2/x" from
	 * matching "/data/acct".
	 */
	private static boolean isInsideDir (File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	private void reconstructActivityTypes (String rawTypes)
						throws DescriptorFileMismatchException, ImportTypeNotSpecifiedException
	{
		List projectList = new ArrayList ();
		try
		{
			// A parse failure is only logged; the loop below then merges whatever the list
			// contains.
			PrefsManager.parseActivityTypes (rawTypes, projectList);
		}
		catch (Exception e)
		{
			ExceptionManager.writeToLogFile(ExceptionManager.extractStackTrace(e));
		}
		int len = projectList.size();
		for (int j = 0; j < len; j++)
		{
			Project currAt = (Project) projectList.get(j);
			// Types whose key is already known are skipped, so existing definitions are never
			// replaced by backup copies.
			if (!ActivityManager.isDuplicateTypeKey(currAt.getKey()))
			{
				TimeTracker.getInstance().addActivityType(currAt);
			}
		}
		// Names are refreshed and preferences saved once, after all new types have been added.
		ActivityManager.resetTypeNames();
		TimeTracker.getInstance().savePrefs();
	}
	
	private void reconstructTasks (String rawTasks)
	{
		List taskList = new ArrayList ();
		try
		{
			// As with activity types, parse errors go to the log file and do not abort the import.
			PrefsManager.parseTasks (rawTasks, taskList);
		}
		catch (Exception e)
		{
			ExceptionManager.writeToLogFile(ExceptionManager.extractStackTrace(e));
		}
		int len = taskList.size();
		for (int j = 0; j < len; j++)
		{
			Task currTask = (Task) taskList.get(j);
			// Tasks with an existing key are left as they are; only new keys are added before the
			// task names are reset and preferences saved.
			if (!ActivityManager.isDuplicateTaskKey(currTask.getKey()))
			{
				TimeTracker.getInstance().addTask(currTask);
			}
		}
		ActivityManager.resetTaskNames();
		TimeTracker.getInstance().savePrefs();
	}
}
