/*
 * A single shared action, labelled "Archive Week" with the archive icon and mnemonic A, that asks
 * the time-file frame returned by FrameTracker to archive its selected week.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class ArchiveWeekAction extends TBAction
{
    /**
     * Created when the class loads, so ImageCan.archiveImage must be readable by then; the private
     * constructor keeps this the only instance.
     */
    private static ArchiveWeekAction instance = new ArchiveWeekAction( );

    public static ArchiveWeekAction getInstance( )
    {
	return instance;
    }

    private ArchiveWeekAction( )
    {
	super( "Archive Week", new ImageIcon( ImageCan.archiveImage ) );

	setMnemonic( KeyEvent.VK_A );
    }

    public void actionPerformed( ActionEvent evt )
    {
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// No time-file frame is tracked, so the trigger is ignored.
	if( frame == null )
	    return;

	frame.archiveSelectedWeek( );
    }
}
