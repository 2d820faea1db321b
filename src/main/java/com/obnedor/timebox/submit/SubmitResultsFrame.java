/*
 * Shows the outcome of time submissions in a table built from SubmitResults through a fresh
 * ResultsTableModel, with buttons to clear, show and close. Clicking a cell enables Show Text. A
 * double click or that button opens one shared TextViewer holding the chosen cell's text, titled
 * with that column's description. Clear asks for confirmation, has SubmitManager clear the
 * results, then rebuilds the table model. The frame's size and position are written to QuickPrefs
 * on every resize or move and read back when it is built. Closing disposes the frame and tells
 * SubmitFrameTracker to drop it.
 */
package com.obnedor.timebox.submit;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements TableModelListener so model changes repaint the table, and Cancelable so the
 * listeners added by WindowUtils.addCloseListeners can close it through cancel.
 */
public class SubmitResultsFrame extends JFrame implements TableModelListener, WindowUtils.Cancelable {

	private JTable resultsTable;
	private ResultsTableModel tableModel;
	private JScrollPane resultsScroller;
	
	private JPanel buttonPanel = new JPanel();
	private JPanel clearPanel = new JPanel();
	private JButton clearButton = new JButton("Clear Results");
	private JPanel closePanel = new JPanel();
	private JButton closeButton = new JButton("Close Window");
	private JPanel showPanel = new JPanel();
	private JButton showButton = new JButton("Show Text");
	
	private SubmitResults results;
	private SubmitManager manager;
	
	/**
	 * Created on first use and then reused; TextViewer sets it back to null through nullViewer
	 * when it closes, so the next showText builds a new dialog.
	 */
	private TextViewer textViewer;
	
	public SubmitResultsFrame(SubmitManager sm, SubmitResults sr) {
		super("Results of Submitting Time");
		// Both fields must be set before initComponents, because refreshTableColumns reads results
		// to build the model.
		this.manager = sm;
		this.results = sr;
		initComponents();
		this.setIconImage(ImageCan.submitImage);
		WindowUtils.addCloseListeners(this);
	}
	
	private void initComponents() {
		
		resultsTable = new JTable();
		resultsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Any click enables the button, even one that leaves nothing selected; showText
				// then returns at once when no row is selected.
				canShowText(true);
				if (e.getClickCount() >= 2) {
					showText();
				}
			}
		});
		resultsTable.setRowSelectionAllowed(false);
		resultsTable.setFont(ImageCan.standardFont);
		resultsTable.getTableHeader().setFont(ImageCan.standardBoldFont);
		refreshTableColumns();
		resultsScroller = new JScrollPane();
		resultsScroller.setViewportView(resultsTable);
		clearPanel.add(clearButton);
		closePanel.add(closeButton);
		showPanel.add(showButton);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				clearResults();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				closeMe();
			}
		});
		showButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showText();
			}
		});
		// The button starts disabled and stays so until the first click in the table.
		this.canShowText(false);
		this.buttonPanel.add(clearPanel);
		this.buttonPanel.add(showPanel);
		this.buttonPanel.add(closePanel);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeMe();
			}
		});
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Saved on every event, so a frame opened later starts at the last size and place
				// through the two calls at the end of this method.
				QuickPrefs.getInstance().setSubmissionResultsFrameSize(SubmitResultsFrame.this.getSize());
			}
			public void componentMoved(ComponentEvent e) {
				QuickPrefs.getInstance().setSubmissionResultsFrameLocation(SubmitResultsFrame.this.getLocation());
			}
		});
		getContentPane().add(resultsScroller, "Center");
		getContentPane().add(buttonPanel, "South");
		this.setSize(QuickPrefs.getInstance().getSubmissionResultsFrameSize());
		this.setLocation(QuickPrefs.getInstance().getSubmissionResultsFrameLocation());
	}
	
	/**
	 * Builds a new model from results rather than updating the old one, and adds this frame as
	 * listener on each new model; also called after clearing, so the table is rebuilt from what
	 * results then holds.
	 */
	public void refreshTableColumns() {
		tableModel = new ResultsTableModel(results);
		resultsTable.setModel(tableModel);
		tableModel.addTableModelListener(this);
		resultsTable.repaint();
	}

	public void tableChanged(TableModelEvent e) {
		resultsTable.repaint();
	}
	
	private void canShowText(boolean b) {
		this.showButton.setEnabled(b);
	}
	
	private void showText() {
		int selRow = resultsTable.getSelectedRow();
		if (selRow == -1) return;
		int selCol = resultsTable.getSelectedColumn();
		if (textViewer == null) {
			textViewer = new TextViewer(this);
		} else {
			textViewer.toFront();
		}
		// The cast expects the model to return String cell values; the dialog is moved next to
		// this frame each time it is shown.
		textViewer.setText((String)tableModel.getValueAt(selRow, selCol));
		textViewer.setTitle(results.getColumnDescription(selCol));
		textViewer.setLocationRelativeTo(this);
		textViewer.setVisible(true);
	}
	
	private void clearResults() {
		boolean delete = false;
		JOptionPane pane = new JOptionPane("Okay to delete all existing results?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dialog = pane.createDialog(this, "Confirm Delete");
		// show blocks here until the modal dialog is answered; getValue is null when the dialog is
		// closed without pressing a button, and then nothing is cleared.
		dialog.show();
		Object selectedValue = pane.getValue();
		if(selectedValue == null) {
			return;
		}
		// A value that is not an Integer fails the cast, the error is shown, and delete stays
		// false, so nothing is cleared.
		try {
			int i = ((Integer)selectedValue).intValue();
			if (i == JOptionPane.YES_OPTION) {
				delete = true;
			}
		} catch (Exception e) {
			ExceptionManager.showException("Unable to clear results.", e);
		}
		if (!delete) return;
		this.manager.clearResults();
		refreshTableColumns();
	}
	
	public void nullViewer() {
		this.textViewer = null;
	}
	
	private void closeMe() {
		this.setVisible(false);
		this.dispose();
		// The tracker is told last, after the window is gone, so it can release its reference to
		// this frame.
		SubmitFrameTracker.getInstance().nullMe(this);
	}

	public void cancel() {
		closeMe();
	}
}
