/*
 * A single shared action, labelled " Errors..." with no icon, that asks the TimeTracker singleton
 * to show its web server log with selector 2.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class ErrorsLogAction extends TBAction
{
    private static ErrorsLogAction instance = new ErrorsLogAction( );

    public static ErrorsLogAction getInstance( )
    {
	return instance;
    }

    private ErrorsLogAction( )
    {
	super( " Errors..." );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// MessagesLogAction passes 0 and WarningsLogAction passes 1 to this same method; this number
	// is the only difference among the three.
	TimeTracker.getInstance( ).showWebServerLog( 2 );
    }
}
