/*
 * Mouse listener that recolors a pair of labels together: entering turns both to the active color
 * and exiting turns both back to dark grey, so attaching it to each label of a row highlights the
 * whole row.
 */
package com.obnedor.timebox.search;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.history.search.Search;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class HoverListener extends MouseAdapter {
	
	private final JLabel labelLabel;
	private final JLabel noteLabel;
	private final Search.SearchResultsFrame resultsFrame;
	
	HoverListener( Search.SearchResultsFrame resultsFrame,
			final JLabel labelLabel, final JLabel noteLabel ) {
		
		this.resultsFrame = resultsFrame;
		this.labelLabel = labelLabel;
		this.noteLabel = noteLabel;
	}
	public void mouseEntered( MouseEvent e ) {
		labelLabel.setForeground( ImageCan.activeColor );
		noteLabel.setForeground( ImageCan.activeColor );
	}
	
	public void mouseExited( MouseEvent e ) {
		labelLabel.setForeground( ImageCan.darkGreyColor );
		noteLabel.setForeground( ImageCan.darkGreyColor );
	}	
}
