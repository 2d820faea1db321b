/*
 * Shows one cell's details in a scrollable dialog that belongs to a WeekViewFrame and is titled
 * with the date. Closing the window runs exitForm, which passes the stored week and row back
 * through removeShowWeek and then hides and disposes the dialog.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.timebox.TBUtils;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class DetailsViewer extends JDialog
{
	private int selRow;
	private int selWeek;

	private WeekViewFrame manager;

	public DetailsViewer(WeekViewFrame f, int selWeek, int selRow, String date, String msg)
	{
		super(f);

		setTitle("Details for " + date);
		this.manager = f;
		this.selRow = selRow;
		this.selWeek = selWeek;

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm();
			}
		});

		// Just display
		JLabel label = new JLabel(msg);
		// Keeps the label text 5 pixels clear of each edge of the scroll area.
		label.setBorder(new EmptyBorder(5, 5, 5, 5));
		TBUtils.makeStandardLabelConform(label);

		JScrollPane scrollPane = new JScrollPane(label);
		getContentPane().add(scrollPane);
		scrollPane.getViewport().setBackground(Color.white);

		pack();
	}

	public void exitForm()
	{
		manager.removeShowWeek(selWeek, selRow);
		this.setVisible(false);
		this.dispose();
	}
}
