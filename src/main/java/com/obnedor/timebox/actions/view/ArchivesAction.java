/*
 * Single shared action that opens the archive file window, or raises the existing one, with
 * FrameTracker holding the only reference to that frame. Unlike most sibling actions, its
 * constructor sets no keyboard accelerator.
 */
package com.obnedor.timebox.actions.view;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.history.ArchiveFileFrame;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Used to show the archives frame.
 */
public class ArchivesAction extends TBAction 
{
	private static ArchivesAction instance = new ArchivesAction ();

	/**
	 * gets the singleton instance
	 * 
	 * @return
	 */
	public static ArchivesAction getInstance ()
	{
		return instance;
	}

	/**
	 * private constructor
	 */
	private ArchivesAction ()
	{
		super (" Archives...", new ImageIcon (ImageCan.archiveImage));
	}
	
	/**
	 * implement action behavior.
	 */
	public void actionPerformed (ActionEvent e)
	{
		ArchiveFileFrame archiveFileFrame = FrameTracker.getInstance().getArchiveFileFrame();
		// A null means no archive frame is registered yet. Registering the new frame with
		// FrameTracker before showing it makes later triggers reach the toFront branch instead of
		// opening another window.
		if (archiveFileFrame == null)
		{
			archiveFileFrame = new ArchiveFileFrame(FrameTracker.getInstance());
			FrameTracker.getInstance().setArchiveFileFrame(archiveFileFrame);
			archiveFileFrame.showSelf();
		}
		else
		{
			archiveFileFrame.toFront();
		}
	}
}
