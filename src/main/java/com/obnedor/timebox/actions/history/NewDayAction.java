/*
 * A single shared action, labelled "New Day..." with mnemonic D, that asks the time-file frame
 * returned by FrameTracker to create a new day.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class NewDayAction extends TBAction
{
    /**
     * Every caller shares this one eager instance, since the constructor is private.
     */
    private static NewDayAction instance = new NewDayAction( );

    public static NewDayAction getInstance( )
    {
	return instance;
    }

    private NewDayAction( )
    {
	super( "New Day...", new ImageIcon( ImageCan.newDayImage ) );
	setMnemonic( KeyEvent.VK_D );
    }

    public void actionPerformed( ActionEvent evt )
    {
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// If FrameTracker has no time-file frame, the trigger does nothing.
	if( frame == null )
	    return;

	frame.createNewDay( );
    }
}
