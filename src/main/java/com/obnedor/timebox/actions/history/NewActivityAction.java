/*
 * A single shared action, labelled "New Activity" with mnemonic N, that asks the time-file frame
 * returned by FrameTracker to add a new time entry.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class NewActivityAction extends TBAction
{
    /**
     * This is built eagerly when the class loads; getInstance always returns this object.
     */
    private static NewActivityAction instance = new NewActivityAction( );

    public static NewActivityAction getInstance( )
    {
	return instance;
    }

    private NewActivityAction( )
    {
	super( "New Activity", new ImageIcon( ImageCan.newTimeImage ) );

	setMnemonic( KeyEvent.VK_N );
    }

    public void actionPerformed( ActionEvent evt )
    {
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// Returning early keeps a trigger with no open time-file frame from failing.
	if( frame == null )
	    return;

	frame.addNewTime( );
    }
}
