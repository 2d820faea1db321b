/*
 * Checked exception for a failed server exchange; the second form appends the server's text
 * directly after a fixed unreachable-server message.
 */
package com.obnedor.timebox.submit;

public
class AnnounceConnException
    extends Exception
{
    private static final String msg = "The server could not be reached.";


    public AnnounceConnException() {
        super(msg);
    }
    public AnnounceConnException(final String serverMsg) {
        super(msg+serverMsg);
    }
}
