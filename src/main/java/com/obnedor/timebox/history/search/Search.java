/*
 * Collects matched days as Result objects through addResult, then shows them in a dialog owned by
 * the TimeFileFrame given to the constructor. The dialog reads resultList once, while it is being
 * built, so results added after showResults are not in that dialog. Each row shows a label and a
 * shortened note, and clicking either one opens that day's file through the TimeFileFrame. The
 * Close button and cancel, the Cancelable hook passed to WindowUtils.addCloseListeners, both hide
 * and dispose the dialog.
 */
package com.obnedor.timebox.history.search;

import com.obnedor.timebox.FileInfo;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.history.TimeFileFrame;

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
	 * Raw list holding Result objects in the order they were added; setResults casts each element
	 * back to Result.
	 */
	private List resultList = new ArrayList();
	private TimeFileFrame timeFileFrame;

	public Search(TimeFileFrame tff) {
		timeFileFrame = tff;
	}
	
	public void addResult(Result r) {
		resultList.add(r);
	}
	
	/**
	 * Each call builds a new dialog from the results collected so far, so calling it twice opens
	 * two dialogs.
	 */
	public void showResults() {
		SearchResultsFrame srf =  new SearchResultsFrame();
		srf.setVisible(true);
	}
	
	public class SearchResultsFrame extends JDialog implements WindowUtils.Cancelable {
		
		JPanel resultsPanel = new JPanel();
		JButton closeButton = new JButton("Close");
		JPanel buttonPanel = new JPanel();
		JScrollPane scroller = new JScrollPane();
		JLabel header = new JLabel("The following days matched your criteria:");
		
		SearchResultsFrame() {
			// The enclosing Search's TimeFileFrame is the dialog's owner and is also used below to
			// centre it.
			super(timeFileFrame, "Search Results");
			setTitle("Search Results");
			TBUtils.makeStandardButtonConform(closeButton);
			
			header.setBorder(new EmptyBorder(5,5,5,5));
			header.setForeground(ImageCan.darkGreyColor);
			header.setFont(ImageCan.standardFont);
			
			// Fills resultsPanel, or changes the header when nothing matched, before the panel is
			// placed in the scroller.
			setResults();
			
			scroller.setViewportView(resultsPanel);
			
			
			getContentPane().add(scroller, BorderLayout.CENTER);
			
			closeButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SearchResultsFrame.this.closeMe();
					}
				}
			);
			
			buttonPanel.add(closeButton);
			
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getContentPane().add(header, BorderLayout.NORTH);
			
			setSize(400,300);
			
			setLocationRelativeTo(timeFileFrame);
			
			WindowUtils.addCloseListeners(this);
		}

		void closeMe() {
			setVisible(false);
			dispose();
		}

		void setResults() {
			resultsPanel.setLayout(new RowLayout(1, true));
			resultsPanel.setBackground(Color.white);
			
			// An empty list adds no rows and replaces the header text with the no-matches message.
			if (resultList.size() >= 1) {
				StringBuffer sb = new StringBuffer(resultList.size() * 10);
				Iterator iter = resultList.iterator();
				while (iter.hasNext()) {
					Result result = (Result)iter.next();
					
					addRow(result.getLabel(), result.getNote(), result.getDirectory(), result.getFileName());
				}
			}
			else {
				header.setText("Sorry, no matches were found.");
			}
		}
		void addRow(String label, String note, final File directory, final String fileName) {
			if (note == null)
				note = "";
			// Notes over 55 characters are cut to their first 52 plus three dots, so a
			// 60-character note displays as 55 characters.
			if (note.length() > 55)
				note = note.substring(0,52) + "...";
			// Newlines become spaces so the note stays on one line; this runs after truncation, so
			// newline characters count toward the 55-character check.
			note = note.replace('\n', ' ');
			JPanel rowPanel = new JPanel();
			rowPanel.setBackground(Color.white);
			rowPanel.setForeground(ImageCan.darkGreyColor);
			rowPanel.setBorder(new EmptyBorder(3,4,3,0));
			rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
			
			final JLabel labelLabel = new JLabel(label + ": ");
			final JLabel noteLabel = new JLabel(note);
			
			labelLabel.setFont(ImageCan.standardBoldFont);
			labelLabel.setForeground(ImageCan.darkGreyColor);
			noteLabel.setFont(ImageCan.standardFont);
			noteLabel.setForeground(ImageCan.darkGreyColor);
			
			
			
			rowPanel.add(labelLabel);
			rowPanel.add(noteLabel);
			
			// One listener is shared by both labels, so the whole row acts as one link; directory
			// and fileName are final so this anonymous class can capture them.
			MouseListener labelListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Builds a FileInfo from the week directory and day file name captured for
					// this row and passes it to the TimeFileFrame to open.
					FileInfo thisFileInfo = new FileInfo(directory, fileName);
					timeFileFrame.openFileFromOutside(thisFileInfo);
				}
				public void mouseEntered(MouseEvent e) {
					labelLabel.setForeground(ImageCan.activeColor);
					noteLabel.setForeground(ImageCan.activeColor);
				}
				public void mouseExited(MouseEvent e) {
					labelLabel.setForeground(ImageCan.darkGreyColor);
					noteLabel.setForeground(ImageCan.darkGreyColor);					
				}
			};
			
			labelLabel.addMouseListener(labelListener);
			noteLabel.addMouseListener(labelListener);
			
			resultsPanel.add(rowPanel);	
		}
		public void cancel() {
			closeMe();
		}		
	}
}
