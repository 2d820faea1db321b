/*
 * Checked exception for a duplicate id, with an optional message.
 */
package com.obnedor.timebox;

public class DuplicateIdException extends Exception {
	public DuplicateIdException() {}
	public DuplicateIdException(String msg) {
		super(msg);
	}
}
