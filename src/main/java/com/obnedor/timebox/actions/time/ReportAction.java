/*
 * Single shared action that opens the report window, or brings it forward if one is already open.
 * FrameTracker holds the one ReportFrame reference, so this action and any other code reading that
 * reference see the same frame.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.report.ReportFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * The action for showing the report frame.
 */
public class ReportAction extends TBAction 
{
	private static ReportAction instance = new ReportAction ();

	/**
	 * Gets the one and only instance
	 * 
	 * @return
	 */
	public static ReportAction getInstance ()
	{
		return instance;
	}

	/**
	 * The private constructor
	 */
	private ReportAction ()
	{
		super (" Report Generator...", 
				new ImageIcon (ImageCan.reportImage));
		setAccelerator(KeyEvent.VK_R);
	}
	
	/**
	 * Handle action
	 */
	public void actionPerformed (ActionEvent evt)
	{
		ReportFrame reportFrame = FrameTracker.getInstance().getReportFrame();
		// A null reference means no report frame is registered. The new frame is stored before it
		// is shown, so a second trigger raises it instead of creating a duplicate.
		if (reportFrame == null)
		{
			reportFrame = new ReportFrame(FrameTracker.getInstance());
			FrameTracker.getInstance().setReportFrame(reportFrame);
			reportFrame.showSelf();
		}
		else
		{
			reportFrame.toFront();
		}
	}
}
