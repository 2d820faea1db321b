/*
 * A single shared action, labelled "Open" with mnemonic O, that asks the time-file frame returned
 * by FrameTracker to load its selected file.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class OpenDayAction extends TBAction
{
    private static OpenDayAction instance = new OpenDayAction( );

    public static OpenDayAction getInstance( )
    {
	return instance;
    }

    private OpenDayAction( )
    {
	super( "Open", new ImageIcon( ImageCan.openImage ) );
	setMnemonic( KeyEvent.VK_O );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// The frame is fetched on each trigger rather than stored, so the action follows whichever
	// frame FrameTracker holds at that moment.
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// The action does nothing when no such frame exists.
	if( frame == null )
	    return;

	frame.loadSelectedFile( );
    }
}
