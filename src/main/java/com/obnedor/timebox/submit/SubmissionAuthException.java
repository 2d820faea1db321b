package com.obnedor.timebox.submit;

/**
 * Exception thrown when the username and password are rejected by the server
 *	
 * see submit.Submitter
 *	
 */
public class SubmissionAuthException extends Exception {
	private static final String msg = "The username and password combination was rejected by the server. ";
	
	public SubmissionAuthException () {
		super(msg);
	}
	
	public SubmissionAuthException (String s) {
		super(msg + s);
	}
}
