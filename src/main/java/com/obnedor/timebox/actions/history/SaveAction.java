/*
 * A single shared action, labelled "Save" with mnemonic S, that asks the time-file frame returned
 * by FrameTracker to save its selected file.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class SaveAction extends TBAction
{
    /**
     * This eager, private-constructed instance is the only one, reached through getInstance.
     */
    private static SaveAction instance = new SaveAction( );

    public static SaveAction getInstance( )
    {
	return instance;
    }

    private SaveAction( )
    {
	super( "Save", new ImageIcon( ImageCan.saveImage ) );
	setMnemonic( KeyEvent.VK_S );
    }

    public void actionPerformed( ActionEvent evt )
    {
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// Without a tracked time-file frame, saving is skipped with no message.
	if( frame == null )
	    return;

	frame.saveSelectedFile( );
    }
}
