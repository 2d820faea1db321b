/*
 * Collects report options in a Swing window (output format, whether to include notes, which
 * activity types, a from/to week range and a title) and passes them to a ReportCompiler that is
 * started when View, Print or Save is pressed. Those three buttons stay disabled until a format
 * radio button is clicked while week data exists, which is tracked by haveWeeks. The frame
 * registers for filesystem change notices on construction, so the week combo boxes are rebuilt
 * when files change. closeMe unregisters it, disposes the window and tells the owning
 * ApplicationScreen through nullMe.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *	A front-end GUI to run reports against the data files.
 */

public class ReportFrame extends JFrame implements FilesystemChangeListener {

	/**
	 * The same bold font is shared by the radio buttons, the notes check box and the labels.
	 */
	private final Font checkFont = ImageCan.standardBoldFont;

	private ApplicationScreen manager;
	/**
	 * Only ever set to true: by initComponents when the week array is non-null (even if empty), or
	 * by filesystemChanged when at least one week is found. It gates the format-button listener.
	 */
	private boolean haveWeeks = false;
	/**
	 * This list runs in parallel with activityTypeList: the check box at index i stands for the
	 * activity type at index i, and doReport depends on that alignment.
	 */
	private ArrayList activityButtonList = new ArrayList();
	private ArrayList activityTypeList = new ArrayList();

	private JButton closeButton = new JButton("    Close    ", new ImageIcon(ImageCan.xImage));
	private JButton printButton = new JButton("Print Report", new ImageIcon(ImageCan.printerImage));
	private JButton saveButton = new JButton("Save Report", new ImageIcon(ImageCan.saveImage));
	private JButton viewButton = new JButton("View Report", new ImageIcon(ImageCan.viewImage));
	private JPanel closePanel = new JPanel();
	private JPanel printPanel = new JPanel();
	private JPanel savePanel = new JPanel();
	private JPanel viewPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();

	private JPanel reportTypePanel = new JPanel();
	private ButtonGroup typeGroup = new ButtonGroup();
	private JRadioButton tabDelimitedButton = new JRadioButton("Tab Delimited");
	private JRadioButton xmlButton = new JRadioButton("XML");
	private JRadioButton formattedButton = new JRadioButton("Formatted for Viewing");

	private JPanel includeExtraPanel = new JPanel();
	private JCheckBox includeNotesBox = new JCheckBox("Include Notes", true);

	private JPanel includeClientsPanel = new JPanel();
	private JPanel includeClientsInnerPanel = new JPanel();
	private JScrollPane includeClientsScrollPane = new JScrollPane(includeClientsInnerPanel);

	private JPanel dateRangePanel = new JPanel();
	/**
	 * Both combo boxes are built in initComponents, either from the week array or empty, and
	 * refilled by filesystemChanged.
	 */
	private JComboBox dateFromCombo;
	private JComboBox dateToCombo;

	private JPanel titlePanel = new JPanel();
	private JLabel titleLabel = new JLabel("Title of report: ");
	private JTextField titleText = new JTextField();

	private JPanel upperContentPanel = new JPanel();
	private JPanel lowerContentPanel = new JPanel();
	private JPanel buttonsAndTextPanel = new JPanel();
	private JPanel contentPanel = new JPanel();


/**
 *	Construct the screen.
 */

	public ReportFrame(ApplicationScreen manager) {
		super();

		// The manager is kept so closeMe can call nullMe on it. initComponents must run before
		// pack so the components exist to be measured.
		this.manager = manager;
		this.initComponents();

		setTitle("Report Generator");
		this.setLocation(20,20);
		// On Mac the window gets a fixed size. Elsewhere pack sizes it from the preferred sizes of
		// its contents.
		if (StaticProperties.isMac)
			this.setSize(440,340);
		else
			this.pack();
		this.setResizable(false);
		this.setIconImage(ImageCan.reportImage);

		// Register to hear about changes to files.
		FilesystemChangeNotifier.addFilesystemChangeListener(this);

		// Initially, the buttons are all turned off, until a Type radio
		// button is tapped while weeks are available.
		this.setOkToAct(false);

	}

	private void initComponents() {

		this.typeGroup.add(this.tabDelimitedButton);
		this.tabDelimitedButton.setMnemonic(KeyEvent.VK_T);
		this.typeGroup.add(this.xmlButton);
		this.xmlButton.setMnemonic(KeyEvent.VK_X);
		this.typeGroup.add(this.formattedButton);
		this.formattedButton.setMnemonic(KeyEvent.VK_F);

		this.reportTypePanel.setLayout(new GridLayout(3,1));
		this.reportTypePanel.add(this.tabDelimitedButton);
		// One listener is shared by all three format buttons. On the first click while haveWeeks
		// is true, it enables the action buttons and then detaches itself from all three, so later
		// clicks do nothing more. If there are no weeks yet, it stays attached, so a click after
		// filesystemChanged finds weeks can still enable the buttons.
		ActionListener reportTypeListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (haveWeeks) {
						setOkToAct(true);
						tabDelimitedButton.removeActionListener(this);
						xmlButton.removeActionListener(this);
						formattedButton.removeActionListener(this);
					}
				}
			};

		this.tabDelimitedButton.addActionListener(reportTypeListener);
		this.tabDelimitedButton.setFont(checkFont);
		this.tabDelimitedButton.setForeground(ImageCan.darkGreyColor);

		this.reportTypePanel.add(this.xmlButton);
		this.xmlButton.addActionListener(reportTypeListener);
		this.xmlButton.setFont(checkFont);
		this.xmlButton.setForeground(ImageCan.darkGreyColor);

		this.reportTypePanel.add(this.formattedButton);
		this.formattedButton.addActionListener(reportTypeListener);
		this.formattedButton.setFont(checkFont);
		this.formattedButton.setForeground(ImageCan.darkGreyColor);

		this.upperContentPanel.setLayout(new GridLayout(1,2));
		this.upperContentPanel.add(this.reportTypePanel);
		this.upperContentPanel.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED), 
				"Format of Report", TitledBorder.LEFT, 
				TitledBorder.TOP, 
				ImageCan.miniFont));

		this.includeNotesBox.setFont(this.checkFont);
		this.includeNotesBox.setForeground(ImageCan.darkGreyColor);
		this.includeExtraPanel.add(this.includeNotesBox);
		this.upperContentPanel.add(this.includeExtraPanel);

		ActivityType[] clientArray = ActivityTypeManager.activeTypes;
		// The grid has one row fewer than there are active types, which matches the box count when
		// one entry has the key Off-clock. For example, 5 active types with one Off-clock give 4
		// boxes in 4 rows.
		this.includeClientsInnerPanel.setLayout(new GridLayout(clientArray.length - 1, 1));
		for (int i=0; i<clientArray.length; i++) {
			// The Off-clock type gets no check box. Every other type starts checked and is
			// recorded in both parallel lists at the same index.
			if (!(clientArray[i].getKey().equals("Off-clock"))) {
				JCheckBox checkBox = new JCheckBox(clientArray[i].getNickName(), true);
				checkBox.setFont(ImageCan.standardFont);
				this.includeClientsInnerPanel.add(checkBox);

				this.activityButtonList.add(checkBox);
				this.activityTypeList.add(clientArray[i]);
			}
		}

		this.includeClientsPanel.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED), 
				"Include these activities in report:", TitledBorder.LEFT, 
				TitledBorder.TOP, 
				ImageCan.miniFont));
		this.includeClientsPanel.add(this.includeClientsScrollPane);
		this.includeClientsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// A fixed preferred size keeps the list small, so a long list of types scrolls vertically
		// instead of growing the window.
		this.includeClientsScrollPane.setPreferredSize(new Dimension(150,80));

		// Make the Date Range combo boxes.
		String[] dateRanges = TBUtils.getAllWeeksArray();
		// A null array leaves both combos empty and haveWeeks false. A non-null but empty array
		// sets haveWeeks but disables the combos, and the item-count check in doReport then blocks
		// any report.
		if (dateRanges != null) {
			this.dateFromCombo = new JComboBox(dateRanges);
			this.dateToCombo = new JComboBox(dateRanges);

			this.haveWeeks = true;

			if (dateRanges.length == 0) {
				this.dateFromCombo.setEnabled(false);
				this.dateToCombo.setEnabled(false);
			}
		}
		else {
			this.dateFromCombo = new JComboBox();
			this.dateToCombo = new JComboBox();
		}

		this.dateRangePanel.setLayout(new GridLayout(4,1));
		this.dateRangePanel.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED), 
				"Date Range", TitledBorder.LEFT, 
				TitledBorder.TOP, 
				ImageCan.miniFont));

		JLabel fromLabel = new JLabel("From week containing Monday:");
		fromLabel.setFont(this.checkFont);
		fromLabel.setForeground(ImageCan.darkGreyColor);

		JLabel toLabel = new JLabel("To week containing Monday:");
		toLabel.setFont(this.checkFont);
		toLabel.setForeground(ImageCan.darkGreyColor);

		this.dateFromCombo.setEditable(false);
		this.dateToCombo.setEditable(false);
		// Default the end of the range to the last week in the list.
		if (this.dateToCombo.getItemCount() > 1)
			this.dateToCombo.setSelectedIndex(this.dateToCombo.getItemCount() - 1);

		this.dateRangePanel.add(fromLabel);
		this.dateRangePanel.add(this.dateFromCombo);
		this.dateRangePanel.add(toLabel);
		this.dateRangePanel.add(this.dateToCombo);

		// Put the activity and date range panels into the lower panel.
		this.lowerContentPanel.setLayout(new GridLayout(1,2));
		this.lowerContentPanel.add(this.includeClientsPanel);
		this.lowerContentPanel.add(this.dateRangePanel);

		this.contentPanel.setLayout(new GridLayout(2,1));
		this.contentPanel.add(this.upperContentPanel);
		this.contentPanel.add(this.lowerContentPanel);

		this.titleLabel.setFont(this.checkFont);
		this.titleLabel.setForeground(ImageCan.darkGreyColor);

		// In the title row, the label is anchored east and given horizontal weight, while the text
		// field is anchored west and takes the rest of the row.
		GridBagLayout gbl = new GridBagLayout();
		this.titlePanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(this.titleLabel, gbc);
		this.titlePanel.add(this.titleLabel);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(this.titleText, gbc);
		this.titleText.setColumns(25);
		this.titlePanel.add(this.titleText);

		this.closeButton.setMnemonic(KeyEvent.VK_C);
		this.closeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeButtonActionPerformed(e);
				}
			}
		);
		this.saveButton.setMnemonic(KeyEvent.VK_S);
		this.saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			}
		);
		this.printButton.setMnemonic(KeyEvent.VK_P);
		this.printButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					printButtonActionPerformed(e);
				}
			}
		);
		this.viewButton.setMnemonic(KeyEvent.VK_V);
		this.viewButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewButtonActionPerformed(e);
				}
			}
		);

		this.closePanel.add(this.closeButton);
		this.printPanel.add(this.printButton);
		this.savePanel.add(this.saveButton);
		this.viewPanel.add(this.viewButton);

		this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.X_AXIS));
		this.buttonPanel.add(this.viewPanel);
		this.buttonPanel.add(this.printPanel);
		this.buttonPanel.add(this.savePanel);
		this.buttonPanel.add(this.closePanel);
		this.buttonsAndTextPanel.setLayout(new GridLayout(2,1));
		this.buttonsAndTextPanel.add(this.titlePanel);
		this.buttonsAndTextPanel.add(this.buttonPanel);
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.getContentPane().add(this.buttonsAndTextPanel, BorderLayout.SOUTH);

		// Closing the window from its title bar goes through closeMe, just like the Close button,
		// so the listener is always unregistered.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					closeMe();
				}
			}
		);
	}

/**
 *	Enable or disable the action buttons.
 */

	public void setOkToAct(boolean ok) {
		// Close is left out here, so it stays usable whatever state the other buttons are in.
		this.printButton.setEnabled(ok);
		this.saveButton.setEnabled(ok);
		this.viewButton.setEnabled(ok);
	}

	public void showSelf() {
		this.setVisible(true);
	}

/**
 *	Filesystem has changed, so redo the Date Range combo-boxes.
 */

	public void filesystemChanged() {
		// Both combos are emptied and refilled from the same week list, so any earlier selections
		// are lost. The to-combo is then pointed back at the last week.
		this.dateFromCombo.removeAllItems();
		this.dateToCombo.removeAllItems();
		Object[] obj = TBUtils.getAllWeeks().toArray();
		for (int i=0; i<obj.length; i++) {
			this.dateFromCombo.addItem(obj[i]);
			this.dateToCombo.addItem(obj[i]);
		}
		// Default the end of the range to the last week in the list.
		if (this.dateToCombo.getItemCount() > 1)
			this.dateToCombo.setSelectedIndex(this.dateToCombo.getItemCount() - 1);
		// The combos are enabled only when weeks exist. This method never enables the action
		// buttons itself: a format button must still be clicked, and then only if its listener is
		// still attached.
		boolean anyWeeks = this.dateFromCombo.getItemCount() > 0;
		this.dateFromCombo.setEnabled(anyWeeks);
		this.dateToCombo.setEnabled(anyWeeks);
		if (anyWeeks)
			this.haveWeeks = true;
	}

	public void closeButtonActionPerformed(ActionEvent e) {
		this.closeMe();
	}

	public void closeMe() {
		// The frame unregisters before disposing, so no change notice reaches a disposed frame.
		// nullMe comes last so the manager can release its reference.
		FilesystemChangeNotifier.removeFilesystemChangeListener(this);
		this.setVisible(false);
		this.dispose();
		this.manager.nullMe(this);
	}

	public void saveButtonActionPerformed(ActionEvent e) {
		// Action code 1 asks ReportCompiler to save.
		this.doReport(1);
	}

	public void printButtonActionPerformed(ActionEvent e) {
		// Action code 2 asks ReportCompiler to print.
		this.doReport(2);
	}

	public void viewButtonActionPerformed(ActionEvent e) {
		// The wait cursor covers only the doReport call, which builds the options and calls start
		// on the compiler.
		this.setCursor(Cursor.WAIT_CURSOR);
		this.doReport(0);
		this.setCursor(Cursor.DEFAULT_CURSOR);
	}

/**
 *	Run the report in the required mode (0 = view, 1 = save, 2 = print).
 */

	private void doReport(int action) {

		// Either combo being empty means there are no weeks to report on, so an error message is
		// shown and nothing is started.
		if ((this.dateFromCombo.getItemCount() < 1) || (this.dateToCombo.getItemCount() < 1)) {
			ExceptionManager.showException("There is no data with which to create a report.");
			return;
		}

		// Find desired Activity Types
		ArrayList neededClients = new ArrayList();
		// Unchecked or null boxes are skipped. If every box is unchecked, an empty list is still
		// passed on.
		for (int i=0; i<this.activityButtonList.size(); i++) {
			JCheckBox thisBox = (JCheckBox) this.activityButtonList.get(i);
			if ((thisBox != null) && thisBox.isSelected()) {
				neededClients.add(this.activityTypeList.get(i));
			}
		}

		// 0 = tab delimited, 1 = XML, 2 = formatted
		int outputType = 0;
		// If no format button is selected, outputType stays 0 (tab delimited). The action buttons
		// are normally enabled only after a format click, though.
		if (this.tabDelimitedButton.isSelected()) {
			outputType = 0;
		}
		else if (this.formattedButton.isSelected()) {
			outputType = 2;
		}
		else if (this.xmlButton.isSelected()) {
			outputType = 1;
		}

		// The guard above ensures both combos hold items, so their selected items are used as the
		// week range strings. The frame itself is passed as the last argument.
		ReportCompiler rc = new ReportCompiler(
			action,
			outputType,
			neededClients,
			this.dateFromCombo.getSelectedItem().toString(),
			this.dateToCombo.getSelectedItem().toString(),
			this.titleText.getText(),
			this.includeNotesBox.isSelected(),
			this);
		rc.start();
	}

}
