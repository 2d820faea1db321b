/*
 * Modal dialog that asks for an account name and creates the account when OK is pressed. A
 * NameFieldKeyListener on the name field keeps OK disabled until the field holds a non-whitespace
 * character. OK then passes the field's raw text to AccountManager.createAccount. On success the
 * dialog hides and disposes itself. On a duplicate or rejected name it shows an error box and
 * stays open so the user can change the name.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewAccountFrame extends JDialog {

	JButton okButton = new JButton("  OK  ");
	private JButton cancelButton = new JButton("Cancel");
	private JLabel nameLabel = new JLabel(" Account name: ");
	JTextField nameText = new JTextField(10);

	public NewAccountFrame(JDialog owner) {
		// The true flag makes the dialog modal, so it blocks input to its owner until it closes.
		super(owner, "New Account", true);
		initComponents();

		pack();
		setResizable(false);
		// The window's close button does nothing; the Dialog is closed via its buttons.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	private void initComponents() {
		TBUtils.makeStandardLabelConform(nameLabel);
		TBUtils.makeStandardTextConform(nameText);
		TBUtils.makeStandardButtonConform(okButton);
		TBUtils.makeStandardButtonConform(cancelButton);
		getContentPane().setLayout(new RowLayout(2, true));

		JPanel namePanel = new JPanel();
		// The listener reads nameText and okButton directly, which is why those two fields are
		// package-visible rather than private.
		nameText.addKeyListener(new NameFieldKeyListener(this));
		namePanel.setLayout(new GridLayout(1, 2));
		namePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		namePanel.add(nameLabel);
		namePanel.add(nameText);
		getContentPane().add(namePanel);

		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				bye();
			}
		});
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				createAccount();
			}
		});
		// okButton is only enabled when nameText contains something.
		okButton.setEnabled(false);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		getContentPane().add(buttonPanel);
	}
	
	private void createAccount() {
		try {
			// The untrimmed text is passed on, so leading or trailing spaces that the enable check
			// ignores still reach the Account; bye runs only if no exception is thrown.
			AccountManager.createAccount(new Account(nameText.getText()), null);
			bye();
		} catch (AccountExistsException aee) {
			JOptionPane.showMessageDialog(this, aee.getMessage(), "Account Exists", JOptionPane.ERROR_MESSAGE);
		} catch (BadAccountNameException e) {
			JOptionPane.showMessageDialog(this, nameText.getText() + " contains illegal characters. "
					+ "Acceptable characters\ninclude letters, numbers, spaces, and dashes.\nPlease "
					+ "enter another name.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shared by Cancel and a successful OK; after dispose the dialog is not meant to be shown
	 * again.
	 */
	private void bye() {
		setVisible(false);
		dispose();
	}
}
