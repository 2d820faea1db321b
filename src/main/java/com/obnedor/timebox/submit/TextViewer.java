/*
 * A read-only, word-wrapping text dialog owned by SubmitResultsFrame that shows one result cell's
 * text. Closing it from the window disposes it and calls the frame's nullViewer, so the frame's
 * next showText creates a fresh viewer.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.ImageCan;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TextViewer extends JDialog {
	
	private SubmitResultsFrame manager;
	private JTextArea textArea;
	
	public TextViewer(SubmitResultsFrame f) {
		super(f);
		this.manager = f;
		// The size is fixed here; SubmitResultsFrame positions the dialog next to itself each time
		// it shows it.
		this.setSize(450, 200);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm();
			}
		});
		this.textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(textArea);
		getContentPane().add(scrollPane);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setFont(ImageCan.standardFont);
	}

	public void setText(String msg) {
		textArea.setText(msg);
	}
	
	public void exitForm() {
		this.setVisible(false);
		this.dispose();
		// Clears the frame's reference after disposal so the disposed dialog is not reused.
		this.manager.nullViewer();
	}
}
