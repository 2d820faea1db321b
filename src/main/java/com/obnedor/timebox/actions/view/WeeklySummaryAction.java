/*
 * Single shared action, bound to the K key, that passes the request to show the weekly summary
 * window on to a WeekManager it owns for its whole lifetime.
 */
package com.obnedor.timebox.actions.view;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.weekview.WeekManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Shows the weekly summary frame.
 */
public class WeeklySummaryAction extends TBAction 
{
	private static WeeklySummaryAction instance = new WeeklySummaryAction ();

	/**
	 * gets the singleton
	 * 
	 * @return
	 */
	public static WeeklySummaryAction getInstance ()
	{
		return instance;
	}

	/**
	 * Created together with the singleton and never replaced, so every trigger goes through this
	 * same manager object.
	 */
	protected final WeekManager weekManager = new WeekManager();
	
	/**
	 * private constructor
	 */
	private WeeklySummaryAction ()
	{
		super (" Weekly Summaries...", new ImageIcon (ImageCan.weekImage));
		setAccelerator(KeyEvent.VK_K);
	}
	
	/**
	 * action behavior
	 */
	public void actionPerformed (ActionEvent e)
	{
		weekManager.showFrame();
	}
}
