/*
 * Enables the new-account dialog's OK button after each key release, but only while the name field
 * holds at least one non-whitespace character.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.useraccount.NewAccountFrame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NameFieldKeyListener extends KeyAdapter {
	
	private final NewAccountFrame accountFrame;
	
	NameFieldKeyListener(NewAccountFrame accountFrame) {
		this.accountFrame = accountFrame;
	}
	
	@Override
	public void keyReleased(KeyEvent ke) {
		String s = accountFrame.nameText.getText();
		accountFrame.okButton.setEnabled(s.trim().length() > 0);
	}
}
