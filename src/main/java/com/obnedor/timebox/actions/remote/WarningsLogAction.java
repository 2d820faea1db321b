/*
 * A single shared action, labelled " Warnings..." with no icon, that asks the TimeTracker
 * singleton to show its web server log with selector 1.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class WarningsLogAction extends TBAction
{
    private static WarningsLogAction instance = new WarningsLogAction( );

    public static WarningsLogAction getInstance( )
    {
	return instance;
    }

    private WarningsLogAction( )
    {
	super( " Warnings..." );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// This sits between MessagesLogAction's 0 and ErrorsLogAction's 2 on the same method.
	TimeTracker.getInstance( ).showWebServerLog( 1 );
    }
}
