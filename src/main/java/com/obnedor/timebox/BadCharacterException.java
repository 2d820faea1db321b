/*
 * Checked exception for bad characters, with a default or caller-supplied message.
 */
package com.obnedor.timebox;

public class BadCharacterException extends Exception {
	public BadCharacterException() {
		super("Bad character(s)");
	}
	public BadCharacterException(String s) {
		super(s);
	}
}
