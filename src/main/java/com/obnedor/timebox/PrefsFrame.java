/*
 * Builds the modal preferences dialog and fills its widgets from the stored preferences container.
 * The settings are time format, where totals are shown, user accounts, and a signed hour offset
 * for time adjustment. Save writes the widgets back into the container, passes the adjust settings
 * to TBUtils and has PrefsManager persist everything. Both Save and Cancel go through closeMe,
 * which tells PrefsManager to drop its reference, so the next showPrefsFrame builds a fresh dialog
 * from the current values.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Basic preferences frame.
*/
public class PrefsFrame extends JDialog {

	private JRadioButton hourMinuteRadio = new JRadioButton("Hour:minute (7:30)");
	private JRadioButton decimalRadio    = new JRadioButton("Decimal (7.5)");
	private JRadioButton commaRadio    = new JRadioButton("Hour, minute (7 hrs, 30 mins)");
	/**
	 * The group keeps the three radios mutually exclusive. Their add order (hour:minute, decimal,
	 * comma) is also the index order that getSelectedTimeFormat reports and the switch below
	 * reads.
	 */
	private final ButtonGroup formatGroup  = new ButtonGroup();
	private JCheckBox totalInTitleBox    = new JCheckBox("In the title bar");
	private JCheckBox totalInSummaryBox  = new JCheckBox("In the Time Totals line");
	private JCheckBox enableUsersBox     = new JCheckBox("Enable user accounts");
	private JButton newUsersButton       = new JButton("New account...");
	private JButton manageUsersButton    = new JButton("Manage accounts...");
	private JButton okButton         = new JButton(" Save ");
	private JButton cancelButton     = new JButton("Cancel");

	// System time adjust stuff.
	private JCheckBox adjustTimeBox = new JCheckBox("Tell TimeBox to adjust time by");
	private static final String ADJUST_ADD = "Adding";
	private static final String ADJUST_SUBTRACT = "Subtracting";
	private static final String ADJUST_ONE_HOUR = "1 hour";
	private static final String ADJUST_TWO_HOURS = "2 hours";
	private static final String ADJUST_THREE_HOURS = "3 hours";
	private JComboBox adjustAddSubtractList = new JComboBox(new String[] { ADJUST_ADD, ADJUST_SUBTRACT });
	private JComboBox adjustHowManyHoursList = new JComboBox(new String[] { ADJUST_ONE_HOUR, ADJUST_TWO_HOURS, ADJUST_THREE_HOURS });

	JLabel adjustTimeHelpLabel   = new JLabel(" What's this?");


	private PrefsManager manager;
	private PrefsContainer prefsContainer;

	/**
	* Creates a new instance of PrefsFrame
	*/
	public PrefsFrame(Frame parent, PrefsManager mgr, PrefsContainer pc) {
		// The true flag makes the dialog modal, so PrefsManager.showPrefsFrame's setVisible call
		// blocks until the dialog is closed.
		super(parent,"Preferences",true);
		this.manager = mgr;
		this.prefsContainer = pc;
		initComponents();
		pack();
		setResizable(false);
		// The window's close control does nothing, so the dialog is closed through Save or Cancel,
		// and both of these run closeMe.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocation(10, 10);
	}

	private void initComponents() {
		TBUtils.makeStandardLabelConform(hourMinuteRadio);
		TBUtils.makeStandardLabelConform(decimalRadio);
		TBUtils.makeStandardLabelConform(commaRadio);
		TBUtils.makeStandardLabelConform(totalInTitleBox);
		TBUtils.makeStandardLabelConform(totalInSummaryBox);
		TBUtils.makeStandardLabelConform(enableUsersBox);
		TBUtils.makeStandardButtonConform(newUsersButton);
		TBUtils.makeStandardButtonConform(manageUsersButton);
		// System time adjust stuff.
		TBUtils.makeStandardLabelConform(adjustTimeBox);
		TBUtils.makeStandardLabelConform(adjustTimeHelpLabel);
		TBUtils.makeStandardListConform(adjustAddSubtractList);
		TBUtils.makeStandardListConform(adjustHowManyHoursList);

		JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new RowLayout(2));
		formatPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), "Time format", TitledBorder.LEFT, TitledBorder.TOP, ImageCan.miniFont));
		formatGroup.add(hourMinuteRadio);
		formatGroup.add(decimalRadio);
		formatGroup.add(commaRadio);
		formatPanel.add(hourMinuteRadio);
		formatPanel.add(decimalRadio);
		formatPanel.add(commaRadio);

		// The format and totals come from the static PrefsManager.prefs, while the adjust settings
		// come from the field. The PrefsManager constructor sets both to the same container.
		PrefsContainer pc = PrefsManager.prefs;
		// Any value other than 0, 1 or 2 leaves no radio selected. Saving then writes 0, because
		// getSelectedTimeFormat falls back to it.
		switch (pc.getTimeFormat()) {
			case 0 :
				hourMinuteRadio.doClick();
				break;
			case 1 :
				decimalRadio.doClick();
				break;
			case 2 :
				commaRadio.doClick();
				break;
		}

		JPanel totalPanel = new JPanel();
		totalPanel.setLayout(new RowLayout(2));
		totalPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), "Show today's totals", TitledBorder.LEFT, TitledBorder.TOP, ImageCan.miniFont));
		totalPanel.add(totalInTitleBox);
		totalPanel.add(totalInSummaryBox);
		totalInTitleBox.setSelected(pc.showTotalInTitle());
		totalInSummaryBox.setSelected(pc.showTotalInSummary());

		JPanel usersPanel = new JPanel();
		usersPanel.setLayout(new RowLayout(3));
		usersPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), "User accounts", TitledBorder.LEFT, TitledBorder.TOP, ImageCan.miniFont));
		// This keeps both account buttons enabled only while the checkbox is ticked.
		enableUsersBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				newUsersButton.setEnabled(enableUsersBox.isSelected());
				manageUsersButton.setEnabled(enableUsersBox.isSelected());
			}
		});
		enableUsersBox.setSelected(manager.useAccounts());
		newUsersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openNewAccountFrame();
			}
		});
		// The enabled state is set directly because setSelected above fires no change event when
		// the box is already in the requested state.
		newUsersButton.setEnabled(manager.useAccounts());
		manageUsersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openManageAccountFrame();
			}
		});
		manageUsersButton.setEnabled(manager.useAccounts());

		usersPanel.add(enableUsersBox);
		usersPanel.add(newUsersButton);
		usersPanel.add(manageUsersButton);

		JPanel adjustPanel = new JPanel();
		adjustPanel.setLayout(new RowLayout(false));
		adjustPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), "Daylight savings", TitledBorder.LEFT, TitledBorder.TOP, ImageCan.miniFont));
		// The item listener enables the two adjust drop-downs only while the adjust box is ticked.
		adjustTimeBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean sel = adjustTimeBox.isSelected();
				adjustAddSubtractList.setEnabled(sel);
				adjustHowManyHoursList.setEnabled(sel);
			}
		});
		adjustTimeBox.setSelected(prefsContainer.adjustTime());
		// The item listener doesn't fire when the box stays unselected.
		adjustAddSubtractList.setEnabled(adjustTimeBox.isSelected());
		adjustHowManyHoursList.setEnabled(adjustTimeBox.isSelected());
		JPanel adjustTimeSubPanel = new JPanel();
// The stored offset is signed: a negative value selects "Subtracting", and its magnitude picks
// index magnitude minus one. For example, -2 gives "Subtracting" with index 1, which is "2 hours".
// Zero leaves the defaults, "Adding" and "1 hour".
int howManyHours = prefsContainer.getAdjustHours();
if (howManyHours < 0) adjustAddSubtractList.setSelectedIndex(1);
howManyHours = Math.abs(howManyHours);
if (howManyHours > 0) adjustHowManyHoursList.setSelectedIndex(howManyHours-1);
		adjustTimeSubPanel.add(adjustAddSubtractList);
		adjustTimeSubPanel.add(adjustHowManyHoursList);
		// The label acts like a link. A press opens the help dialog, and hovering switches its
		// colour between the active and grey colours.
		adjustTimeHelpLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showAdjustHelp();
			}
			public void mouseEntered(MouseEvent me) {
				adjustTimeHelpLabel.setForeground(ImageCan.activeColor);
			}
			public void mouseExited(MouseEvent me) {
				adjustTimeHelpLabel.setForeground(ImageCan.darkGreyColor);
			}
		});

		adjustPanel.add(adjustTimeBox);
		adjustPanel.add(adjustTimeSubPanel);
		adjustPanel.add(adjustTimeHelpLabel);

		JPanel settingsPanel = new JPanel();
		// The 2 by 2 grid places the panels in add order: format and totals on top, accounts and
		// adjustment below.
		settingsPanel.setLayout(new GridLayout(2, 2));
		settingsPanel.add(formatPanel);
		settingsPanel.add(totalPanel);
		settingsPanel.add(usersPanel);
		settingsPanel.add(adjustPanel);

		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardButtonConform(okButton);
		// Save stores the settings before closing, so closeMe's cancelFrame runs only after the
		// preferences have been persisted.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				savePrefs();
				closeMe();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				closeMe();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JPanel cancelPanel = new JPanel(); cancelPanel.add(cancelButton);
		JPanel okPanel = new JPanel(); okPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(cancelPanel);
		buttonPanel.add(okPanel);

		getContentPane().add(settingsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}

	private void openNewAccountFrame() {
		new NewAccountFrame(this).setVisible(true);
	}

	private void openManageAccountFrame() {
		new AccountMaintenanceFrame(this).setVisible(true);
	}

	/**
	 * This reverses the decoding done in initComponents. The list index plus one gives 1 to 3, and
	 * that value is negated for "Subtracting". For example, "Subtracting" with "3 hours" is index
	 * 2, so 3, returned as -3.
	 */
	private int makeAdjustHours() {
int retVal = adjustHowManyHoursList.getSelectedIndex() + 1;
String addSubtract = adjustAddSubtractList.getSelectedItem().toString();
if (ADJUST_SUBTRACT.equals(addSubtract)) retVal = 0 - retVal;
return retVal;
	}

	/**
	 * The offset is stored even when the adjust box is unticked, so it reappears the next time the
	 * dialog opens. TBUtils receives the magnitude and an add flag separately instead of the
	 * signed value. The manager then persists the container, and only after that is the account
	 * switch passed on and the GUI told to refresh.
	 */
	private void savePrefs() {
		prefsContainer.setTimeFormat(getSelectedTimeFormat());
		prefsContainer.setShowTotalInTitle(totalInTitleBox.isSelected());
		prefsContainer.setShowTotalInSummary(totalInSummaryBox.isSelected());
		prefsContainer.setAdjustTime(adjustTimeBox.isSelected());
		prefsContainer.setAdjustHours(makeAdjustHours());
		TBUtils.setAdjustTimeHours(adjustHowManyHoursList.getSelectedIndex() + 1, ADJUST_ADD.equals(adjustAddSubtractList.getSelectedItem().toString()));
		TBUtils.setDoAdjustTime(adjustTimeBox.isSelected());
		manager.savePrefs();
		manager.setUseAccounts(enableUsersBox.isSelected());
		manager.guiItemChanged();
	}

	/**
	 * cancelFrame clears PrefsManager's reference to this dialog, so the next showPrefsFrame
	 * creates a new one rather than reshowing this disposed one.
	 */
	private void closeMe() {

		manager.cancelFrame(this);
		setVisible(false);
		dispose();
	}

	/**
	 * This walks the group in add order and returns the index of the first selected button. For
	 * example, decimal selected gives 1. It returns 0 when nothing is selected.
	 */
	private int getSelectedTimeFormat() {
		Enumeration elements = formatGroup.getElements();
		int selVal = 0;
		int currCount = 0;
		while (elements.hasMoreElements()) {
			AbstractButton but = (AbstractButton)elements.nextElement();
			if (but.isSelected()) {
				selVal = currCount;
				break;
			}
			currCount++;
		}
		return selVal;
	}

	/**
	 * Each call builds a new help dialog with this frame as both its owner and its parent.
	 */
	final void showAdjustHelp() {
		new AdjustHelpDialog(this, this).setVisible(true);
	}
}
