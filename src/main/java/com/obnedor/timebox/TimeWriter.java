package com.obnedor.timebox;

import com.obnedor.filesystem.FilesystemWriter;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.useraccount.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The TimeWriter class handles writing the day's activities to disk.
 * 
 */
public class TimeWriter
{
	//----------------------------------------------------------
	//
	// Constants
	//
	//----------------------------------------------------------
	/**
	 * The line separator for the host operating system.
	 */
	public static final String lineSep = System.getProperty("line.separator",
			"\n");

	/**
	 * The file path separator for the host operating system ("/" if unknown).
	 */
	public static final String fileSep = System
			.getProperty("file.separator", "/");

	/**
	 * The first character of the file path separator.
	 */
	public static final char fileSepChar = fileSep.charAt(0);

	/**
	 * The XML declaration written as the first line of every data file.
	 */
	public static final String xmlLine1 = "<?xml version=\"1.0\"?>";

	//----------------------------------------------------------------------
	/**
	 * Determines whether the file for the given day already exists in the
	 * current data directory.
	 * 
	 * @param today
	 *            The <CODE>DayEntity</CODE> to look for on disk.
	 */
	public boolean existsCurrentDay(DayEntity today)
	{
		// The path depends on the current account, so the same day can exist under one account and
		// not another.
		String todayDataDir = getCurrentDataDir();

		// No separator is added between the directory name and the file name; the two are joined
		// exactly as the day entity returns them.
		File tempFile = new File(todayDataDir + today.getDirectoryName()
				+ today.getFileName());
		return tempFile.exists();
	} // existsCurrentDay

	//----------------------------------------------------------------------
	/**
	 * Saves a copy of the <CODE>DayEntity</CODE> to file in XML format. If the
	 * directory structure for the month doesn't exist, that is also created.
	 * 
	 * @param today
	 *            The <CODE>DayEntity</CODE> to be written to disk.
	 */
	public void writeToFile(DayEntity today) throws Exception
	{
		// Starting capacity only; the buffer grows as the day's XML is appended.
		StringBuffer sb = new StringBuffer(512);

		String fileName = today.getFileName();

		// create the directory structure for the week if it doesn't exist
		String fullDirName = getCurrentDataDir() + today.getDirectoryName();

		// get the files we'll need to deal with
		File save_day_xml = new File(fullDirName + fileName);
		// FileOutputStream does not create missing parent directories, so the week directory must
		// exist before the file is opened.
		File testDir = new File(fullDirName);

		// Look first if necessary to create any necessary directories
		if (!testDir.exists())
		{
			try
			{
				FilesystemWriter.makeDirectory(testDir, true);
			}
			catch (Exception e)
			{
				// The new exception carries the directory path and the original message text.
				throw new Exception("Unable to create directory " + testDir
						+ ": " + e.getMessage());
			}
		}

		try
		{
			// Always write the xml version, first
			sb.append(xmlLine1);
			// The declaration sits alone on the first line, ahead of the day's XML.
			sb.append(lineSep);
			sb.append(today.toXml());

			FileOutputStream xmlFos = new FileOutputStream(save_day_xml);
			try
			{
				// The declaration names no encoding, and XML reads that as UTF-8, so the writer must
				// encode as UTF-8 to match.
				OutputStreamWriter xmlOsw = new OutputStreamWriter(xmlFos, "UTF-8");
				String xmlStr = sb.toString();
				int xmlLen = xmlStr.length();
				xmlOsw.write(xmlStr, 0, xmlLen);
				// Closing the writer flushes its buffered characters and also closes the underlying
				// stream, so the second close has no effect.
				xmlOsw.close();
			}
			finally
			{
				xmlFos.close();
			}
		}
		catch (Exception exc)
		{
			// Rethrown unchanged, so callers see the original exception.
			throw exc;
		}
	} // writeToFile

	/**
	 * Ensure that the current set of directories exists from the current
	 * directory on down
	 */
	public static void resetBaseDir()
	{
		// Creates the data directory of whichever account is current at the time of the call.
		createBaseDir();
	}

	//----------------------------------------------------------------------
	/**
	 * Sets the account directory name used beneath the root prefs directory.
	 * A non-blank name gets a trailing file separator; null is ignored.
	 */
	public static void setAccountDirectory(String dir)
	{
		// A null name leaves the previous account directory in place.
		if (dir == null)
			return;

		// A blank name makes the account paths fall back to the root prefs directory. A name of
		// only spaces is stored as given, with no separator added.
		accountDirectory = dir;
		if (!dir.trim().equals(""))
			accountDirectory += fileSep;
	}
	
	//----------------------------------------------------------------------
	/**
	 * Ensure that the current set of directories exists from the current
	 * directory on down
	 */

	public static void createBaseDir()
	{
		// mkdirs also creates any missing parents, such as the account directory itself.
		File newDir = new File(getCurrentDataDir());
		if (!newDir.exists())
		{
			newDir.mkdirs();
		}
	}

	//----------------------------------------------------------------------
	/**
	 * Returns the directory into which all user prefs files are written in
	 * operating systems that support a user home directory, or in the current
	 * directory in that is not the case.
	 */
	public static File getRootPrefsDir()
	{
		// Fixed when the class loads: under the "user.home" property, or under "." if that
		// property is not set.
		return saveToDir;
	}

	public static String getArchiveDirName()
	{
		return archiveDirName;
	}

	public static String getDataDirName()
	{
		return dataDirName;
	}

	public static String getCurrentArchiveDir()
	{
		return saveToDirPath + accountDirectory + archiveDirName + fileSep;
	}

	public static String getCurrentDataDir()
	{
		// Example: with a home of /home/u and account "acct/", this gives
		// /home/u/Library/Preferences/Timebox Prefs/acct/data/.
		return saveToDirPath + accountDirectory + dataDirName + fileSep;
	}

	//----------------------------------------------------------------------
	/**
	 * Returns the current account's directory (does not include "data" or
	 * "archive" dirs).
	 */

	public static String getCurrentAccountDir()
	{
		// Always ends with a separator. With a blank account it equals the root prefs path plus
		// one separator.
		return saveToDirPath + accountDirectory;
	}
	
	public static String getCurrentAccountDirName()
	{
		return accountDirectory;
	}
	
	public static boolean isCurrentAccount(Account acct)
	{
		// Adds the separator to a non-blank name so the comparison matches the stored form; a
		// blank name is compared as given, so it matches the blank default.
		String compareDir = acct.getDirectory();
		if (compareDir != null && !compareDir.trim().equals(""))
			compareDir += fileSep;
		return accountDirectory.equals(compareDir);
	}
	
	//----------------------------------------------------------------------
	//
	// Data Members
	//
	//----------------------------------------------------------------------
	private TimeWriter timeWriter;

	/**
	 * The directory in which data is saved on OS's supporting a user home
	 * directory.
	 */
	private static final File saveToDir = new File(System
			.getProperty("user.home", "."), "Library" + fileSep
			+ "Preferences" + fileSep + "Timebox Prefs");

	/**
	 * The current account's directory name, with a trailing separator when
	 * not blank.
	 */
	private static String accountDirectory = "";
	private static final String dataDirName = "data";
	private static final String archiveDirName = "archive";

	// This is the same as saveToDir, but in String form
	private static final String saveToDirPath = saveToDir.getAbsolutePath()
			+ fileSep;
}
