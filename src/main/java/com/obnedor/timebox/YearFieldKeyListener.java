/*
 * Passes each key release in the new-day dialog's year field to its yearTextKeyReleased, which
 * re-checks whether OK may be enabled.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.NewDayCreator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class YearFieldKeyListener extends KeyAdapter {
	
	private final NewDayCreator dayCreator;
	
	YearFieldKeyListener(NewDayCreator dayCreator) {
		this.dayCreator = dayCreator;
	}
	
	@Override
	public void keyReleased(KeyEvent evt) {
		dayCreator.yearTextKeyReleased(evt);
	}
}
