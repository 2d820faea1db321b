/*
 * Menu or toolbar action, built once and shared, that hands the add-note request to the
 * TimeTracker singleton; it keeps no state beyond the label, notes icon and N-key accelerator set
 * once in the private constructor.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action that launches the application notes form.
 */
public class NoteAction extends TBAction 
{
	private static NoteAction instance = new NoteAction ();

	/**
	 * Gets the instance!
	 * 
	 * @return
	 */
	public static NoteAction getInstance ()
	{
		return instance;
	}

	/**
	 * private constructor
	 */
	private NoteAction ()
	{
		super ("Add Note...", new ImageIcon (ImageCan.notesImage));
		setAccelerator(KeyEvent.VK_N);
	}
	
	/**
	 * implement actions 
	 */
	public void actionPerformed (ActionEvent e)
	{
		TimeTracker.getInstance().handleNotesButtonClick();
	}
}
