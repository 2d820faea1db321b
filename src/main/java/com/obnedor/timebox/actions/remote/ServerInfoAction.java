/*
 * A single shared action, labelled " Server Info..." with the server-info icon, that asks the
 * TimeTracker singleton to show the server information.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class ServerInfoAction extends TBAction
{
    private static ServerInfoAction instance = new ServerInfoAction( );

    public static ServerInfoAction getInstance( )
    {
	return instance;
    }

    private ServerInfoAction( )
    {
	super( " Server Info...", new ImageIcon( ImageCan.serverInfoImage ) );

	setAccelerator( KeyEvent.VK_I );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// The call is forwarded unconditionally, with no null or state check here.
	TimeTracker.getInstance( ).showServerInfo( );
    }
}
