/*
 * A single shared action, labelled "Delete Week" with the trash icon and mnemonic X, that asks the
 * archive-file frame returned by FrameTracker to trash its selected week.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.ArchiveFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class DeleteWeekAction extends TBAction
{
    private static DeleteWeekAction instance = new DeleteWeekAction( );

    public static DeleteWeekAction getInstance( )
    {
	return instance;
    }

    private DeleteWeekAction( )
    {
	super( "Delete Week", new ImageIcon( ImageCan.trashImage ) );
	setMnemonic( KeyEvent.VK_X );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// This looks up the archive-file frame, not the time-file frame used by most other history
	// actions.
	ArchiveFileFrame	frame = FrameTracker.getInstance( ).getArchiveFileFrame( );

	// With no archive frame tracked, nothing happens.
	if( frame == null )
	    return;

	frame.trashSelectedWeek( );
    }
}
