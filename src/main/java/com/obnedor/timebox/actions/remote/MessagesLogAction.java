/*
 * A single shared action, labelled " Messages..." with no icon, that asks the TimeTracker
 * singleton to show its web server log with selector 0.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class MessagesLogAction extends TBAction
{
    private static MessagesLogAction instance = new MessagesLogAction( );

    public static MessagesLogAction getInstance( )
    {
	return instance;
    }

    private MessagesLogAction( )
    {
	super( " Messages..." );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// ErrorsLogAction and WarningsLogAction call this method with 2 and 1; only the number tells
	// the three log actions apart.
	TimeTracker.getInstance( ).showWebServerLog( 0 );
    }
}
