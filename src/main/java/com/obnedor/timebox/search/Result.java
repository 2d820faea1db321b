/*
 * Mutable holder for one search hit: a display label, the day's note text, and the file name and
 * directory that locate the day file.
 */
package com.obnedor.timebox.search;

import java.io.File;

public class Result {
	
	private String label;
	private String note;
	private String fileName;
	private File directory;
	
	public Result() {
		
	}
	
	/**
	 * Delegates with an empty note, so a result built this way has a non-null note.
	 */
	public Result( String label, String file, File dir ) {
		this( label, file, dir, "" );
		setFileName( file );
	}
	
	public Result( String label, String file, File dir, String note ) {
		setLabel( label );
		setNote( note );
		setFileName( file );
		setDirectory( dir );
	}
	
	public void setLabel( String label ) {
		this.label = label;
	}


	public String getLabel() {
		return label;
	}


	public void setNote( String note ) {
		this.note = note;
	}


	public String getNote() {
		return note;
	}


	public void setFileName( String fileName ) {
		this.fileName = fileName;
	}


	public String getFileName() {
		return fileName;
	}

	public void setDirectory( File directory ) {
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}
	
}
