/*
 * A File whose toString shows a month abbreviation derived from the file's last name component. It
 * can also tell whether its parent directory is the data directory or the archive directory, using
 * the base and current directory names from TimeWriter.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.DayEntity;

import java.io.File;
import java.util.StringTokenizer;

public class FileInfo extends File {
	/** Construct a FileInfo object. */
	public FileInfo(String s) {
		super(s);
	}
	public FileInfo(File path, String s) {
		super(path,s);
	}
	public FileInfo(String pathName, String s) {
		super(pathName, s);
	}
	public String toString() {
		// Strip the file name to just the month...
		StringTokenizer tok = new StringTokenizer(this.getPath(), 
										System.getProperty("file.separator"));
		// Walks the tokens and keeps only the last one, the file name; for example, a path ending
		// in 3.xml yields 3.xml.
		int count = 1;
		int numToks = tok.countTokens();
		String s = null;
		while (tok.hasMoreElements()) {
			if (count++ == numToks) {
				s = tok.nextToken();	
				break;	
			}
			tok.nextToken();
		}
		if (s.endsWith(".xml")) {
			// Cuts at the first dot, so 3.xml becomes 3 before the month conversion.
			s = s.substring(0, s.indexOf("."));	
		}
		return DayEntity.convertMonthIntToMonthAbbr(s);
	}
	public boolean isActiveWeekDirectory() {
		String maybeActiveDirectory = this.getParent();
		if (maybeActiveDirectory == null) {
			return false;
		}
		// This is a plain suffix match on the parent path string.
		if (maybeActiveDirectory.endsWith(TimeWriter.getDataDirName()) ||
				maybeActiveDirectory.endsWith(TimeWriter.getCurrentDataDir())) {
			return true;	
		}
		return false;
	}
	public boolean isOldWeekDirectory() {
		String maybeOldDirectory = this.getParent();
		if (maybeOldDirectory == null) {
			return false;
		}
		if (maybeOldDirectory.endsWith(TimeWriter.getArchiveDirName()) ||
				maybeOldDirectory.endsWith(TimeWriter.getCurrentArchiveDir())) {
			return true;	
		}
		return false;
	}
}
