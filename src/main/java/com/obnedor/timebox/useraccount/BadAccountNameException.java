/*
 * Checked exception for names with disallowed characters; each constructor's message ends with the
 * same list of acceptable characters.
 */
package com.obnedor.timebox.useraccount;

public class BadAccountNameException extends Exception {
    public BadAccountNameException() {
        super("The name you entered is not an acceptable account name. Acceptable characters are letters, numbers, and spaces.");
    }
    
    public BadAccountNameException(String message) {
        super(message + " Acceptable characters are letters, numbers, and spaces.");
    }
}
