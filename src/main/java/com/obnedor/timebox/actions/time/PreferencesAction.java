package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action to handle user selection of the preferences menu option.
 */
public class PreferencesAction extends TBAction 
{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance, so all
	 * callers share one action object.
	 */
	private static PreferencesAction instance =
			new PreferencesAction ();
	
	/**
	 * Gets the singleton instance.
	 * 
	 * @return
	 */
	public static PreferencesAction getInstance ()
	{
		return instance;
	}
	
	/**
	 * constructor
	 */
	private PreferencesAction ()
	{
		super (" Preferences...", new ImageIcon (ImageCan.prefsImage));
		setAccelerator(KeyEvent.VK_F);
	}
	
	/**
	 * Implement actioning
	 * 
	 * @param evt
	 */
	public void actionPerformed (ActionEvent evt)
	{
		// This action keeps no state and hands the work to the TimeTracker singleton.
		TimeTracker.getInstance().showPrefsFrame();
	}

}
