package com.obnedor.timebox.submit;

/**
 * Exception thrown when the server returns an internal server error
 *	
 * see submit.Submitter
 *	
 */
public class SubmissionServerException extends Exception {
	private static final String msg = "The server reported an unexpected error. ";
	
	public SubmissionServerException () {
		super(msg);
	}
	
	public SubmissionServerException (String s) {
		super(msg + s);
	}
}
