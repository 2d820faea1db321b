/*
 * A single shared action that toggles the web server through TimeTracker and shows the server's
 * state in its label and icon. A trigger only calls changeWebServer; the label and icon change
 * only when notifyServerIsRunning is called with the new state, so whoever learns that state must
 * report it.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class RunServerAction extends TBAction
{
    private static RunServerAction instance = new RunServerAction( );
    /**
     * The label strings begin with a space, as the other server action labels do.
     */
    public static final String LABEL_START_SERVER = " Start Server";
    public static final String LABEL_STOP_SERVER = " Stop Server";
    public static final ImageIcon ICON_SERVER_ON = new ImageIcon( ImageCan.serverOnImage );
    public static final ImageIcon ICON_SERVER_OFF = new ImageIcon( ImageCan.serverOffImage );

    public static RunServerAction getInstance( )
    {
	return instance;
    }

    private RunServerAction( )
    {
	super( LABEL_START_SERVER, ICON_SERVER_OFF );

	// This action sets an accelerator on the slash key code instead of a mnemonic.
	setAccelerator( KeyEvent.VK_SLASH );
    }

    public void actionPerformed( ActionEvent evt )
    {
	TimeTracker.getInstance( ).changeWebServer( );
    }

    /**
     * When isRunning is true, the action shows " Stop Server" with the on icon; when false, it
     * shows " Start Server" with the off icon. Repeating a call with the same value sets the same
     * values again.
     */
    public void notifyServerIsRunning( boolean isRunning )
    {
	if( isRunning )
	{
	    // Changing the Action NAME and SMALL_ICON values is how components built from this action
	    // get their new text and icon.
	    putValue( NAME, LABEL_STOP_SERVER );
	    putValue( Action.SMALL_ICON, ICON_SERVER_ON );
	}
	else
	{
	    putValue( NAME, LABEL_START_SERVER );
	    putValue( Action.SMALL_ICON, ICON_SERVER_OFF );
	}
    }
}
