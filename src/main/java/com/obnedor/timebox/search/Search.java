/*
 * Collects search results and shows them in a dialog owned by the time file frame. Results are
 * added one by one, then showResults builds a fresh dialog that lists each result as a clickable
 * row; clicking a row asks the frame to open that day's file, and hovering highlights the row.
 */
package com.obnedor.timebox.search;

import com.obnedor.timebox.FileInfo;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeFileFrame;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class Search {
	
	/**
	 * Raw list expected to hold Result objects only; setResults casts each element back to Result,
	 * so adding anything else fails there.
	 */
	private List resultList = new ArrayList();
	TimeFileFrame timeFileFrame;
	
	
	public Search( TimeFileFrame tff ) {
		timeFileFrame = tff;
	}

	public void addResult( Result result ) {
		resultList.add( result );
	}


	/**
	 * Each call builds a new dialog from the current list, so results added later only appear in
	 * dialogs opened afterwards.
	 */
	public void showResults() {
		SearchResultsFrame srf = new SearchResultsFrame( this );
		srf.setVisible( true );
	}
	
	static class SearchResultsFrame extends JDialog {
		JPanel resultsPanel;
		JButton closeButton;
		JPanel buttonPanel;
		JScrollPane scroller;
		JLabel header;
		final Search search;
		
		SearchResultsFrame( Search search ) {
			super( search.timeFileFrame, "Search Results" );
			this.search = search;
			resultsPanel = new JPanel();
			closeButton  = new JButton( "Close" );
			buttonPanel  = new JPanel();
			scroller     = new JScrollPane();
			header       = new JLabel( "The following days matched your criteria:" );
			setTitle( "Search Results" );
			TBUtils.makeStandardButtonConform( closeButton );
			header.setBorder( new EmptyBorder(5,5,5,5));
			header.setForeground( ImageCan.darkGreyColor );
			header.setFont( ImageCan.standardFont );
			// Rows are built before the header is placed, but the header already exists, so
			// setResults can still replace its text when nothing matched.
			setResults();
			scroller.setViewportView( resultsPanel );
			getContentPane().add( scroller, BorderLayout.CENTER );
			closeButton.addActionListener( new ActionListener(){
				public void actionPerformed( ActionEvent e ) {
					closeMe();
				}
			});
			buttonPanel.add( closeButton );
			getContentPane().add( buttonPanel, BorderLayout.SOUTH );
			getContentPane().add( header, BorderLayout.NORTH );
			
			setSize( 400, 300 );
		}
		
		void closeMe() {
			setVisible( false );
			dispose();
		}
		
		void setResults() {
			resultsPanel.setLayout( new RowLayout( 1, true ));
			resultsPanel.setBackground( Color.white );
			if( search.resultList.size() >= 1 ) {
				StringBuffer resultText = new StringBuffer( search.resultList.size() * 10 );
				for( Iterator iter = search.resultList.iterator(); iter.hasNext(); ) {
					Result result = (Result) iter.next();
					addRow( result.getLabel(), result.getNote(), result.getDirectory(),result.getFileName() );
				}
				
			} else {
				// With an empty list no rows are added and the header text is swapped for the
				// no-match message.
				header.setText( "Sorry, no matches were found." );
			}
		} // end setResults()
		
		void addRow( String label, String note, final File directory, final String fileName ) {
			if( note == null ) {
				note = "";
			}
			// Caps the shown note at 55 characters: a 60-character note keeps its first 52
			// characters plus three dots, 52 + 3 = 55.
			if( note.length() > 55 ) {
				note = note.substring( 0, 52 ) + "...";
			}
			// Newlines become spaces after truncation so the note stays on one line; the
			// replacement does not change the length.
			note = note.replace( '\n', ' ' );
			
			JPanel rowPanel = new JPanel();
			rowPanel.setBackground( Color.white );
			rowPanel.setForeground( ImageCan.darkGreyColor );
			rowPanel.setBorder( new EmptyBorder(3,4,3,0));
			rowPanel.setLayout( new BoxLayout( rowPanel, BoxLayout.X_AXIS ));
			final JLabel labelLabel = new JLabel( label + ": " );
			final JLabel noteLabel = new JLabel( note );
			labelLabel.setFont( ImageCan.standardBoldFont );
			labelLabel.setForeground( ImageCan.darkGreyColor );
			noteLabel.setFont( ImageCan.standardFont );
			noteLabel.setForeground( ImageCan.darkGreyColor );
			
			rowPanel.add( labelLabel );
			rowPanel.add( noteLabel );
			
			// One listener is shared by both labels, so pointing at either highlights both, and
			// clicking either opens the day identified by the row's directory and file name.
			MouseListener labelListener = new MouseAdapter() {
				public void mouseClicked( MouseEvent e ) {
					FileInfo thisFileInfo = new FileInfo( directory, fileName );
					search.timeFileFrame.openFileFromOutside( thisFileInfo );
				}
				
				public void mouseEntered( MouseEvent e ) {
					labelLabel.setForeground( ImageCan.activeColor );
					noteLabel.setForeground( ImageCan.activeColor );
				}
				
				public void mouseExited( MouseEvent e ) {
					labelLabel.setForeground( ImageCan.darkGreyColor );
					noteLabel.setForeground( ImageCan.darkGreyColor );
				}				
			};
			labelLabel.addMouseListener( labelListener );
			noteLabel.addMouseListener( labelListener );
			
			resultsPanel.add( rowPanel );
		}
	}
}
