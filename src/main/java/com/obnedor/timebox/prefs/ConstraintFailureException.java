package com.obnedor.timebox.prefs;

/**
 * Indicates a failure to meet the constraints required for a particular preferences item.
 */
public class ConstraintFailureException extends Exception {

	/**
	 * Creates a <code>ConstraintFailureException</code>
	 */
	public ConstraintFailureException() {
		// Being a checked exception, it must be caught or declared wherever it can be thrown.
		super();
	}

	/**
	 * Constructs a <code>ConstraintFailureException</code> with the
	 * specified detail message.
	 * 
	 * @param message	the detail message.
	 */
	public ConstraintFailureException(String message) {
		// The message should say which constraint the value failed.
		super(message);
	}

	/**
	 * Constructs a <code>ConstraintFailureException</code> with the
	 * specified cause and a detail message of 
	 * <code>(cause==null ? null : cause.toString())</code> (which
	 * typically contains the class and detail message of cause). This
	 * constructor is useful for ConstraintFailureException exceptions that are
	 * little more than wrappers for other throwables
	 * 
	 * @param cause     the cause (which is saved for later retrieval by the
	 *                  Throwable.getCause() method). (A null value is permitted,
     *                  and indicates that the cause is nonexistent or unknown.)
	 */
	public ConstraintFailureException(Throwable cause) {
		// Wraps a lower-level failure so callers see a single exception type for a rejected value.
		super(cause);
	}

	/**
	 * Constructs a ConstraintFailureException with the specified detail message 
	 * and cause.  Note that the detail message associated 
	 * with <code>cause</code> is <i>not</i> automatically
	 * incorporated in this exception's detail message
	 * 
	 * @param message   the detail message (which is saved for later retrieval
	 *                  by the Throwable.getMessage() method)
	 * @param cause     the cause (which is saved for later retrieval by the
	 *                  Throwable.getCause() method). (A null value is permitted,
     *                  and indicates that the cause is nonexistent or unknown.)
	 */
	public ConstraintFailureException(String message, Throwable cause) {
		// Pass both when the wrapped failure alone would not name the preference concerned.
		super(message, cause);
	}
}
