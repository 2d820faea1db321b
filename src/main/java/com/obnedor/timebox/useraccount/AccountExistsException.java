/*
 * Checked exception signalling that an account name or directory is already taken.
 */
package com.obnedor.timebox.useraccount;

public class AccountExistsException extends Exception {
    public AccountExistsException() {
        super();
    }
    
    public AccountExistsException(String message) {
        super(message);
    }
}
