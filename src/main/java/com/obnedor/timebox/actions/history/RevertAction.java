/*
 * A single shared action, labelled "Revert to Saved" with mnemonic R, that asks the time-file
 * frame returned by FrameTracker to revert its selected file.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class RevertAction extends TBAction
{
    private static RevertAction instance = new RevertAction( );

    public static RevertAction getInstance( )
    {
	return instance;
    }

    private RevertAction( )
    {
	super( "Revert to Saved", new ImageIcon( ImageCan.revertImage ) );

	setMnemonic( KeyEvent.VK_R );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// The frame is looked up on each trigger, so it is never cached.
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// A missing frame means the event is dropped silently.
	if( frame == null )
	    return;

	frame.revertSelectedFile( );
    }
}
