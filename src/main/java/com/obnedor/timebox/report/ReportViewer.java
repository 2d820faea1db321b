/*
 * Shows a compiled report in its own window, picking one of three views from the report's type.
 * Tab reports become a read-only table, formatted reports a paged canvas with a page chooser, and
 * anything else a text area with word-wrap and font-size controls. handleReport builds the chosen
 * view, restores the saved size and location, and shows the frame. setPageCount later fills the
 * chooser, whose listener drives the canvas. Every resize or move is written back to preferences,
 * and exitForm tears the frame down.
 */
package com.obnedor.timebox.report;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.BorderButton;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ReportViewer extends JFrame implements ReportHandler {

	private JToggleButton toggleButton;

	private JButton textSizeButton;

	private JTextArea textArea;

	private JTable table;

	private TabReportTableModel tableModel;

	private JPopupMenu textSizeCombo;

	/**
	 * Parallel to labels, index for index (0 tiny through 3 large); the popup items, setFontSize
	 * and setMenuElementIsSelected all rely on these positions, and index 2 is the starting font.
	 */
	private Font[] fonts = { ImageCan.tinyMonospaceFont, ImageCan.smallMonospaceFont, ImageCan.monospaceFont, ImageCan.largeMonospaceFont, };

	private String[] labels = { " tiny", " small", " normal", " large" };

	/**
	 * Set by handleReport from the report type; when both flags are false the text view is built,
	 * and setPageCount and exitForm check useCanvas before touching canvas controls.
	 */
	private boolean useTable = false;

	private boolean useCanvas = false;

	private FormattedReportCanvas canvas;

	private JComboBox pageChoice;

	private BorderButton backButton;

	private BorderButton forwardButton;

	/**
	 * Created with the frame, so it exists before setPageCount rewrites it to, for example, " of 3
	 * ".
	 */
	private JLabel ofLabel = new JLabel(" of 0 ");

	public ReportViewer() {
		// Remember the window size and location
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Saved on every resize, so the next handleReport call reopens the window at its
				// last size.
				QuickPrefs.getInstance().setReportResultsFrameSize(getSize());
			}

			public void componentMoved(ComponentEvent e) {
				QuickPrefs.getInstance().setReportResultsFrameLocation(getLocation());
			}

		});
	}

	/**
	 * Handle a report
	 * 
	 * @param r
	 * @throws Exception
	 */
	public void handleReport(Report r) throws Exception {

		String msg = r.getReport();
		String header = r.getReportHeading();

		// A null report aborts before any component is built, leaving the frame empty and hidden.
		if (msg == null) {
			throw new Exception("There was no report to generate");
		}

		useTable = (r.getType() == ReportCompiler.TYPE_TAB);
		useCanvas = (r.getType() == ReportCompiler.TYPE_FORMAT);

		if (useTable) {
			// Only the table view puts the heading in the title; the other views get the fixed
			// title set after the branches.
			setTitle("Report: " + ((header == null) ? "" : header));
			table = new JTable();
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setRowSelectionAllowed(false);
			table.setFont(ImageCan.standardFont);
			table.getTableHeader().setFont(ImageCan.standardBoldFont);
			// The model splits msg into lines and tabs and uses the first line as column headers.
			tableModel = new TabReportTableModel(msg);
			table.setModel(tableModel);
			// These widths suit the leading row-number, week and day columns of a tab report, and
			// they need at least three header cells.
			table.getColumnModel().getColumn(0).setPreferredWidth(12);
			table.getColumnModel().getColumn(1).setPreferredWidth(70);
			table.getColumnModel().getColumn(2).setPreferredWidth(80);
			JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			this.getContentPane().add(scrollPane, "Center");

		} else if (useCanvas) {
			canvas = new FormattedReportCanvas(r, this);
			JScrollPane scrollPane = new JScrollPane(canvas, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane.getVerticalScrollBar().setUnitIncrement(10);

			// put controls: back and forward buttons and page chooser
			JToolBar toolBar = new JToolBar();
			toolBar.setLayout(new FlowLayout());

			JLabel pageLabel = new JLabel("Page:");
			backButton = new BorderButton(new ImageIcon(ImageCan.backImage));
			forwardButton = new BorderButton(new ImageIcon(ImageCan.forwardImage));
			// The first page starts selected, so back starts disabled; forward is settled in
			// setPageCount.
			backButton.setEnabled(false);
			pageChoice = new JComboBox();

			TBUtils.makeStandardLabelConform(pageLabel);
			TBUtils.makeStandardLabelConform(ofLabel);
			TBUtils.makeStandardListConform(pageChoice);

			// Populate the tool bar
			toolBar.add(pageLabel);
			toolBar.add(backButton);
			toolBar.add(pageChoice);
			toolBar.add(ofLabel);
			toolBar.add(forwardButton);
			toolBar.add(Box.createHorizontalGlue());

			// Add listeners
			backButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The buttons only move the combo selection, and the item listener added in
					// setPageCount then shows the page and updates the buttons.
					int curSel = pageChoice.getSelectedIndex();
					if (curSel > 0) {
						pageChoice.setSelectedIndex(curSel - 1);
					}

				}
			});

			forwardButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int curSel = pageChoice.getSelectedIndex();
					// With 5 pages, index 4 is the last, so a press there changes nothing.
					if (curSel < (pageChoice.getItemCount() - 1)) {
						pageChoice.setSelectedIndex(curSel + 1);
					}

				}
			});

			this.getContentPane().add(toolBar, "North");
			this.getContentPane().add(scrollPane, "Center");

		} else {
			// For text reports
			// create toolbar here
			JToolBar toolBar = new JToolBar();

			toggleButton = new JToggleButton(new ImageIcon(ImageCan.wordwrapImage));
			toggleButton.setToolTipText("Word wrap");
			toggleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					toggleWordWrap();
				}
			});
			JPanel fontTogglePanel = new JPanel();
			fontTogglePanel.add(toggleButton);
			// The 35x35 cap stops the toolbar from stretching the button panel.
			fontTogglePanel.setMaximumSize(new Dimension(35, 35));

			toolBar.add(fontTogglePanel);

			textSizeButton = new JButton(new ImageIcon(ImageCan.fontsizeImage));
			textSizeButton.setToolTipText("Font size...");
			textSizeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showTextPopup(e);
				}
			});

			textSizeCombo = new JPopupMenu("Font size");
			JMenuItem tinyItem = new JMenuItem(labels[0]);
			tinyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					setFontSize(0);
				}

			});

			JMenuItem smallItem = new JMenuItem(labels[1]);
			smallItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					setFontSize(1);
				}

			});

			JMenuItem normalItem = new JMenuItem(labels[2]);
			normalItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					setFontSize(2);
				}

			});

			JMenuItem largeItem = new JMenuItem(labels[3]);
			largeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					setFontSize(3);
				}

			});

			textSizeCombo.add(tinyItem);
			textSizeCombo.add(smallItem);
			textSizeCombo.add(normalItem);
			textSizeCombo.add(largeItem);

			JPanel textSizePanel = new JPanel();
			textSizePanel.add(textSizeButton);
			textSizePanel.setMaximumSize(new Dimension(35, 35));
			toolBar.add(textSizePanel);

			toolBar.add(Box.createHorizontalGlue());

			textArea = new JTextArea();

			// Make the text area and scroll pane
			this.getContentPane().add(toolBar, "North");
			textArea.setText(msg);
			textArea.setCaretPosition(0); // Make sure it scrolls up
			JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// The menu items must already be in the popup for the highlight to find them;
			// toggleWordWrap then reads the unpressed toggle, so wrapping starts off.
			setMenuElementIsSelected(2);
			setFontSize(2);
			toggleWordWrap();
			textArea.setWrapStyleWord(true);
			textArea.setEditable(false);
			this.getContentPane().add(scrollPane, "Center");
		}
		// Size and location are applied after the content is added; these calls fire the component
		// listener, which stores the same values again.
		setSize(QuickPrefs.getInstance().getReportResultsFrameSize());
		setLocation(QuickPrefs.getInstance().getReportResultsFrameLocation());
		if (!useTable) {
			setTitle("Report");
		}
		setIconImage(ImageCan.reportImage);

		// Handle closing from titlebar
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm();
			}
		});

		setVisible(true);

	}

	/**
	 * For canvas reports, fills the page chooser with the page numbers
	 */
	public void setPageCount(final int numPages) {
		// The item-count check makes only the first call fill the chooser and add the listener;
		// later calls neither duplicate pages nor stack listeners. Example: numPages 3 adds items
		// 1, 2, 3.
		if (useCanvas && pageChoice.getItemCount() == 0) {
			for (int i = 1; i <= numPages; i++) {
				pageChoice.addItem(new Integer(i));
			}
			ofLabel.setText(" of " + numPages + " ");
			pageChoice.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					int selPage = ((Integer) pageChoice.getSelectedItem()).intValue();
					// Items hold 1-based page numbers, so page 1 disables back and page numPages
					// disables forward.
					backButton.setEnabled(selPage != 1);
					forwardButton.setEnabled(selPage != numPages);
					canvas.showPage(selPage);
				}
			});
		}

		// A single page leaves no next page, so forward is turned off even though no selection
		// event has fired.
		if (numPages < 2) {
			forwardButton.setEnabled(false);
		}
	}

	/**
	 * Toggles word wrap state
	 * 
	 */
	public void toggleWordWrap() {
		// The toggle has already changed state when its action fires, so the wrap setting follows
		// the button's current state.
		textArea.setLineWrap(this.toggleButton.isSelected());
	}

	/**
	 * Set font size
	 * 
	 * @param index
	 * 
	 */
	public void setFontSize(final int index) {
		// index must be 0 to 3 to match the fonts array.
		textArea.setFont(fonts[index]);
		setMenuElementIsSelected(index);
	}

	/**
	 * For popping the font combo at the right place
	 * 
	 */
	public void showTextPopup(ActionEvent e) {
		// show takes coordinates in the button's own space, so the popup opens at the button's
		// location within its panel plus half its width and height.
		textSizeCombo.show(textSizeButton, textSizeButton.getLocation().x + textSizeButton.getWidth() / 2, textSizeButton.getLocation().y + textSizeButton.getHeight() / 2);

	}

	/**
	 * Internal routine for indicating selected font size
	 * 
	 * @param index
	 */
	private void setMenuElementIsSelected(final int index) {
		// Sub-elements come back in the order they were added (tiny to large), so position i lines
		// up with fonts[i]; the chosen size is shown in bold.
		MenuElement[] menuElements = textSizeCombo.getSubElements();
		for (int i = 0; i < menuElements.length; i++) {
			JMenuItem currItem = (JMenuItem) menuElements[i];
			if (i == index) {
				currItem.setFont(ImageCan.standardBoldFont);
			} else {
				currItem.setFont(ImageCan.standardFont);
			}
		}

	}

	// Handle close button
	public void exitForm() {
		setVisible(false);

		// Only the canvas view created a canvas, so other views skip the destroy call.
		if (useCanvas) {
			canvas.destroy();
			canvas = null;
		}

		// delete junk
		toggleButton = null;
		textSizeButton = null;
		textArea = null;
		table = null;
		tableModel = null;
		textSizeCombo = null;
		backButton = null;
		forwardButton = null;
		fonts = null;
		labels = null;
		pageChoice = null;

		// dispose releases the window's native resources after it has been hidden and emptied of
		// references.
		dispose();
	}

	private TableModelListener tableModelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			if (table != null) {
				table.repaint();
			}
		}
	};
}
