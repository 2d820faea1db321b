/*
 * Dialog for viewing or editing a notes text and passing the result to registered NotesListener
 * objects. Callers register listeners, then call readyToShow with the current notes. OK hides the
 * dialog and hands the text to each listener in registration order, while Cancel only hides it.
 * The dialog is hidden rather than disposed, so the same instance and its listeners can be shown
 * again.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.NotesTextArea;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NotesDialog extends JDialog
{
	/**
	 * When modal is true, setVisible in readyToShow blocks the caller until OK or Cancel hides the
	 * dialog.
	 */
	public NotesDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		setTitle("Add Notes");
		setSize(250, 200);
	}
	
	private void initComponents()
	{
		buttonPanel= new JPanel();
		cancelPanel = new JPanel();
		cancelButton = new JButton();
		okPanel = new JPanel();
		okButton = new JButton();
		contentPanel= new JPanel();
		scrollPane= new JScrollPane();
		textArea= new NotesTextArea();
		
		textArea.setFont(ImageCan.standardFont);
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		
		scrollPane.setViewportView(textArea);
		contentPanel.setLayout(new GridLayout(1, 1));
		contentPanel.add(scrollPane);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		
		
		
		//-------------------button portion-----------------------------------
		buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				cancelButtonActionPerformed(evt);
			}
		}
		);
		cancelPanel.add(cancelButton);

		buttonPanel.add(cancelPanel);

		okButton.setText("  OK  ");
		okButton.setEnabled(true);
		okButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				okButtonActionPerformed(evt);
			}
		}
		);
		okPanel.add(okButton);
		buttonPanel.add(okPanel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		
		
		getRootPane().setDefaultButton(okButton);
	}
	
	private void okButtonActionPerformed(ActionEvent evt)
	{
		// Hiding first is harmless because the dialog is not disposed and the text area still
		// holds the text that notifyListeners reads next.
		killWindow();
		
		notifyListeners();
	}
	
	private void notifyListeners()
	{
		Iterator iter= listeners.iterator();
		while(iter.hasNext())
		{
			// A listener added twice is notified twice, since the list accepts duplicates.
			NotesListener nl= (NotesListener)iter.next();
			nl.notifyOfNewNotes(textArea.getText());
		}
	}
	
	private void cancelButtonActionPerformed(ActionEvent evt)
	{
		killWindow();
	}
	
	/**
	 * With editing off, OK still notifies listeners, passing the text unchanged.
	 */
	public void setEditable(boolean editable)
	{
		textArea.setEditable(editable);
	}
	
	/**
	 * Replaces any text left from the previous showing before the dialog becomes visible.
	 */
	public void readyToShow(String notes)
	{
		textArea.setText(notes);
		textArea.requestFocus();
		
		setVisible(true);
	}
	
	public void addNotesListener(NotesListener nl)
	{
		listeners.add(nl);
	}
	
	private void killWindow()
	{
		setVisible(false);

		//don't destroy
	}
	
	private void closeDialog(WindowEvent evt)
	{
		killWindow();
	}
	
	private void enableOkButton(boolean enabled)
	{
		okButton.setEnabled(enabled);
	}
	
	/**
	 * Raw list of NotesListener entries; notifyListeners casts each element.
	 */
	private List listeners= new ArrayList();
	
			  // Variables declaration
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JPanel cancelPanel;
	private JButton cancelButton;
	private JPanel okPanel;
	private JButton okButton;
	// End of variables declaration
	
	private boolean typesSet= false;
	private String currType;
	
	private int height= 100;
	private int width= 220;
}
