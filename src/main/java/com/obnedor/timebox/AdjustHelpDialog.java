/*
 * Shows a fixed help text about time zones and the time-adjust setting in a scrolling, read-only,
 * word-wrapped text area, parented to another dialog. An OK button below the text hides and
 * disposes the dialog.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.prefs.PrefsFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class AdjustHelpDialog extends JDialog {

	JTextArea textArea;
	JScrollPane scroller;
	JButton okButton;

	private final PrefsFrame prefsFrame;

	/** Creates a new instance of AdjustHelpDialog */
	public AdjustHelpDialog(PrefsFrame prefsFrame, JDialog parent) {
		// The parent is a dialog and no modality flag is passed, so this help window is non-modal
		// and the preferences dialog behind it stays usable.
		super(parent, "TimeBox and Time Zones");
		this.prefsFrame = prefsFrame;
		scroller = new JScrollPane();
		okButton = new JButton(" OK ");
		String msg = "Different computers are set up to handle time zones and Daylight Savings Time in different ways. In most cases, TimeBox can interprete how the computer on which it is running handles these issues. In certain situations, however, TimeBox may report the wrong time.\n\nIf you notice that the time reporting by TimeBox is different than the time shown on your computer's clock, select the \"Tell TimeBox to adjust time by\" checkbox. Then, indicate with the pulldown menus whether TimeBox should increment or decrement time, and by how much. For example, if your computer's clock indicates that the time is 10:00AM, but TimeBox logs time at that moment as 11:00AM, select the checkbox, then choose \"Subtracting\" and \"1 hour\" frorm the pulldown menus.";
		// The 14 rows by 50 columns set the text area's preferred size, and pack() uses that size
		// to fit the dialog around the scroller.
		textArea = new JTextArea(msg, 14, 50);
		TBUtils.makeStandardTextConform(textArea);
		TBUtils.makeStandardButtonConform(okButton);

		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		scroller.setViewportView(textArea);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is hidden and then disposed to release its native resources. This is
				// fine because PrefsFrame.showAdjustHelp builds a new instance on every click.
				setVisible(false);
				dispose();
			}
		});
		getContentPane().add(scroller, BorderLayout.CENTER);
		JPanel okPanel = new JPanel(); okPanel.add(okButton);
		getContentPane().add(okPanel, BorderLayout.SOUTH);
		// pack() runs after both components are added, so the dialog is sized to the scroller plus
		// the button row.
		pack();
	}


}
