/*
 * Exception for an unacceptable account name; both constructors end the message with the rule that
 * only letters, numbers and spaces are allowed.
 */
package com.obnedor.timebox;

public class BadAccountNameException extends Exception {

	public BadAccountNameException() {
		super("The name you entered is not an acceptable account name. " +
                "Acceptable characters are letters, numbers, and spaces.");
	}

	/**
	 * Joins s and the rule sentence with one space.
	 */
	public BadAccountNameException(String s) {
		super(s + " " +
            "Acceptable characters are letters, numbers, and spaces.");
	}
}
