/*
 * Single shared action, bound to the D key, that opens the past-days file window or brings the
 * open one to the front. FrameTracker holds the one TimeFileFrame reference that this action
 * checks and fills.
 */
package com.obnedor.timebox.actions.view;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Shows the past days frame.
 */
public class PastDaysAction extends TBAction 
{
	private static PastDaysAction instance = new PastDaysAction ();

	/**
	 * Returns the singleton
	 * 
	 * @return
	 */
	public static PastDaysAction getInstance ()
	{
		return instance;
	}

	/**
	 * private constructor
	 */
	private PastDaysAction ()
	{
		super (" Past Days...", new ImageIcon (ImageCan.dayImage));
		setAccelerator(KeyEvent.VK_D);
	}
	
	/**
	 * Implements action.
	 */
	public void actionPerformed (ActionEvent e)
	{
		TimeFileFrame timeFileFrame = FrameTracker.getInstance().getTimeFileFrame();
		// No registered frame means none is open, so one is built, recorded in FrameTracker and
		// then shown. Any later trigger finds the stored reference and only raises that window.
		if (timeFileFrame == null)
		{
			timeFileFrame = new TimeFileFrame(FrameTracker.getInstance());
			FrameTracker.getInstance().setTimeFileFrame(timeFileFrame);
			timeFileFrame.showSelf();
		}
		else
		{
			timeFileFrame.toFront();
		}
	}
}
