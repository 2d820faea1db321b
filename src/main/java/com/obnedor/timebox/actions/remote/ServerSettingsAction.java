/*
 * A single shared action, labelled " Server Settings..." with the server icon, that asks the
 * TimeTracker singleton to show its time-server preferences frame.
 */
package com.obnedor.timebox.actions.remote;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class ServerSettingsAction extends TBAction
{
    private static ServerSettingsAction instance = new ServerSettingsAction( );

    public static ServerSettingsAction getInstance( )
    {
	return instance;
    }

    private ServerSettingsAction( )
    {
	super( " Server Settings...", new ImageIcon( ImageCan.serverImage ) );
	// The accelerator uses the period key code; RunServerAction uses slash and ServerInfoAction
	// uses I.
	setAccelerator( KeyEvent.VK_PERIOD );
    }

    public void actionPerformed( ActionEvent evt )
    {
	// Nothing is checked first, so the settings can be opened whether or not the server is
	// running.
	TimeTracker.getInstance( ).showTimeServerPrefsFrame( );
    }
}
