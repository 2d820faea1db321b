/*
 * A single shared action, labelled "Find" with mnemonic F, that asks the time-file frame returned
 * by FrameTracker to run its search.
 */
package com.obnedor.timebox.actions.history;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class SearchAction extends TBAction
{
    private static SearchAction instance = new SearchAction( );

    public static SearchAction getInstance( )
    {
	return instance;
    }

    private SearchAction( )
    {
	super( "Find", new ImageIcon( ImageCan.searchImage ) );
	setMnemonic( KeyEvent.VK_F );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// The frame is resolved at trigger time, not at construction.
	TimeFileFrame		frame = FrameTracker.getInstance( ).getTimeFileFrame( );

	// If there is no frame, the search is not started and nothing is reported.
	if( frame == null )
	    return;

	frame.doSearch( );
    }
}
