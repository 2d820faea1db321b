package com.obnedor.timebox;

/**
 * Exception thrown when trying to create an account that already exists
 */
public class AccountExistsException extends Exception {

	/**
	 * Creates a new AccountExistsException with no error message
	 */
  public AccountExistsException() {
		super();
	}

	/**
	 * Creates a new AccountExistsException with the specified error message
	 */
  public AccountExistsException(String s) {
		// Callers show this message to the user.
		super(s);
	}
}
