/*
 * A single shared action, labelled "Unarchive Week" with the day icon and mnemonic U, that asks
 * the archive-file frame returned by FrameTracker to unarchive its selected week.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.ArchiveFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class UnarchiveWeekAction extends TBAction
{
    private static UnarchiveWeekAction instance = new UnarchiveWeekAction( );

    public static UnarchiveWeekAction getInstance( )
    {
	return instance;
    }

    private UnarchiveWeekAction( )
    {
	super( "Unarchive Week", new ImageIcon( ImageCan.dayImage ) );
	setMnemonic( KeyEvent.VK_U );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// Like DeleteWeekAction, this works on the archive-file frame, the counterpart to
	// ArchiveWeekAction's time-file frame.
	ArchiveFileFrame	frame = FrameTracker.getInstance( ).getArchiveFileFrame( );

	// With no archive frame tracked, the trigger has no effect.
	if( frame == null )
	    return;

	frame.unarchiveSelectedWeek( );
    }
}
