package com.obnedor.timebox.submit;

/**
 * Exception thrown when the client accesses a URL that's not recognized by the server
 *	
 * see submit.Submitter
 *	
 */
public class SubmissionFNFException extends Exception {
	private static final String msg = "Timebox sent a request to the server that was not recognized by the server. ";
	
	public SubmissionFNFException () {
		super(msg);
	}
	
	public SubmissionFNFException (String s) {
		super(msg + s);
	}
}
