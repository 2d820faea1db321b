package com.obnedor.timebox.history.search;

import java.io.File;

/**
 * Holds one search hit: the text shown for a day, its note, and the file name and directory used
 * to reopen that day.
 */
public class Result {
	private String label;
	private String note;
	private String fileName;
	private File directory;
	
	public Result() {}
	/**
	 * Without a note the note becomes the empty string, not null.
	 */
	public Result(String label, String file, File dir) {
		this(label, file, dir, "");
		setFileName(file);		
	}
	public Result(String label, String file, File dir, String note) {
		this.setLabel(label);
		this.setNote(note);
		this.setFileName(file);
		this.setDirectory(dir);
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param note The note to set.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @return Returns the note.
	 */
	public String getNote() {
		return note;
	}
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param directory The directory to set.
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
	}
	/**
	 * @return Returns the directory.
	 */
	public File getDirectory() {
		return directory;
	}
}
