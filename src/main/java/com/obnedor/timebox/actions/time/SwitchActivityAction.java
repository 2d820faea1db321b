package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * This action provides a way to change activities.
 */
public class SwitchActivityAction extends TBAction 
{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance, so all
	 * callers share one action object.
	 */
	private static SwitchActivityAction instance = new SwitchActivityAction ();

	/**
	 * Returns the singleton
	 * 
	 * @return
	 */
	public static SwitchActivityAction getInstance ()
	{
		return instance;
	}

	/**
	 * private constructor
	 */
	private SwitchActivityAction ()
	{
		super ("Switch Activity...", new ImageIcon (ImageCan.switchImage));
		setAccelerator(KeyEvent.VK_S);
	}
	
	/**
	 * Implement action behavior.
	 */
	public void actionPerformed (ActionEvent e)
	{
		// This action keeps no state and hands the work to the TimeTracker singleton.
		TimeTracker.getInstance().handleTimerButtonClick();
	}
}
