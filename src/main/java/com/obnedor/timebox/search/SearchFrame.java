/*
 * Builds a non-resizable Swing window where the user enters a notes phrase with optional case
 * sensitivity, ticks which activity types and tasks to include with an any/all choice for each,
 * and picks a from/to week range, then hands these choices to a SearchCompiler thread. The
 * checkbox lists are built once at construction from ActivityManager's active types and tasks and
 * stored in parallel lists, so a checkbox's index finds its type or task. The week combos are
 * filled from the subdirectory names of the current data directory and refilled each time the
 * filesystem notifier reports a change. The frame registers itself with the notifier in the
 * constructor and unregisters when closed, whether by Cancel or by the window's close control.
 */
package com.obnedor.timebox.search;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.ActivityManager;
import com.obnedor.timebox.ActivityType;
import com.obnedor.timebox.DayEntity;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.Task;
import com.obnedor.timebox.TimeFileFrame;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *
 *            Calls for a search of all time files between certain date ranges
 *            using certain conditions
 */
public class SearchFrame extends JFrame implements
		FilesystemChangeListener {
	/**
	 * Set true in initComponents only when the data directory could be listed for weeks.
	 */
	private boolean haveWeeks = false;

	/**
	 * Parallel to activityTypeList: the checkbox at index i stands for the type at index i, which
	 * doSearch relies on when it collects selections.
	 */
	private ArrayList activityButtonList = new ArrayList();

	private ArrayList activityTypeList = new ArrayList();

	/**
	 * Parallel to taskList in the same way activityButtonList pairs with activityTypeList.
	 */
	private ArrayList taskButtonList = new ArrayList();

	private ArrayList taskList = new ArrayList();

	private JButton cancelButton = new JButton("    Cancel    ");

	private JButton searchButton = new JButton("    Search    ");

	private JPanel cancelPanel = new JPanel();

	private JPanel searchPanel = new JPanel();

	private JPanel buttonPanel = new JPanel();

	private JPanel phrasePanel = new JPanel();

	private JLabel phraseLabel = new JLabel("Notes include the word or phrase: ");

	private JTextField phraseText = new JTextField(30);

	private JCheckBox phraseCaseCheckbox = new JCheckBox("Case Sensitive");

	private JPanel includePanel = new JPanel();

	private JPanel includeProjectsInnerPanel = new JPanel();

	private JScrollPane includeProjectsScrollPane = new JScrollPane(
			includeProjectsInnerPanel);

	/**
	 * Index 0 means any and index 1 means all; doSearch passes selectedIndex == 1 as the all flag.
	 */
	private final String[] clientConjunctions = new String[] { "Include any selected projects:",
			"Include all selected projects:" };

	private JComboBox includeProjectsList = new JComboBox(
			clientConjunctions);

	private JPanel includeTasksInnerPanel = new JPanel();

	private JScrollPane includeTasksScrollPane = new JScrollPane(
			includeTasksInnerPanel);

	private final String[] taskConjunctions = new String[] { "Include any selected tasks:",
			"Include all selected tasks:" };

	private JComboBox includeTasksList = new JComboBox(
			taskConjunctions);

	private JPanel dateRangePanel = new JPanel();

	private JComboBox dateFromCombo;

	private JComboBox dateToCombo;

	private JPanel contentPanel = new JPanel();

	/**
	 * The first project checkbox created; showSelf uses its laid-out height as the scroll step.
	 */
	private JComponent projectComponentForHeight;

	private JComponent taskComponentForHeight;

	/**
	 * Not used by the frame itself, only passed on to each SearchCompiler.
	 */
	private TimeFileFrame timeFileFrame;

	/**
	 * Creates new form SearchFrame
	 */
	public SearchFrame(TimeFileFrame tff) {
		timeFileFrame = tff;
		initComponents();
		setTitle("Search for Days");
		setLocation(20, 20);
		// On Mac the window gets a fixed size; elsewhere pack sizes it from the components'
		// preferred sizes.
		if (StaticProperties.isMac) {
			setSize(455, 315);
		} else {
			pack();
		}
		setResizable(false);
		setIconImage(ImageCan.searchImage);
		// Paired with the removal in closeMe; a frame shown again after closing gets no further
		// week refreshes, since only the constructor registers it.
		FilesystemChangeNotifier.addFilesystemChangeListener(this);
	}

	private void initComponents() {
		phrasePanel.setLayout(new RowLayout(4, false));
		phrasePanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED), "Notes", TitledBorder.LEFT,
				TitledBorder.TOP, ImageCan.miniFont));

		TBUtils.makeStandardLabelConform(phraseLabel);
		TBUtils.makeStandardTextConform(phraseText);
		TBUtils.makeStandardLabelConform(phraseCaseCheckbox);

		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardButtonConform(searchButton);

		phrasePanel.add(phraseLabel);
		phrasePanel.add(phraseText);
		phrasePanel.add(phraseCaseCheckbox);

		ActivityType[] typeNames = ActivityManager
				.getActiveTypes();
		// one row fewer, since the off-clock type gets no checkbox
		includeProjectsInnerPanel.setLayout(new GridLayout(
				typeNames.length - 1, 1));
		for (int i = 0, len = typeNames.length; i < len; i++) {
			// Types are matched on the key string, so only types whose key differs from
			// "Off-clock" get a checkbox, and each one starts ticked.
			if (!typeNames[i].getKey().equals("Off-clock")) {
				JCheckBox newCheckBox = new JCheckBox(typeNames[i]
						.getNickName(), true);
				TBUtils.makeStandardLabelConform(newCheckBox);
				includeProjectsInnerPanel.add(newCheckBox);
				activityButtonList.add(newCheckBox);
				activityTypeList.add(typeNames[i]);
				if (projectComponentForHeight == null) {
					projectComponentForHeight = newCheckBox;
				}
			}
		}
		Task[] tasks = ActivityManager.getActiveTasks();
		// One grid row per active task, and every task checkbox starts ticked.
		includeTasksInnerPanel.setLayout(new GridLayout(tasks.length, 1));
		for (int i = 0, len = tasks.length; i < len; i++) {
			JCheckBox newCheckBox = new JCheckBox(tasks[i].getNickName(), true);
			TBUtils.makeStandardLabelConform(newCheckBox);
			includeTasksInnerPanel.add(newCheckBox);
			taskButtonList.add(newCheckBox);
			taskList.add(tasks[i]);
			if (taskComponentForHeight == null) {
				taskComponentForHeight = newCheckBox;
			}
		}

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		includePanel.setLayout(gbl);
		includePanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED), "Projects & Tasks", TitledBorder.LEFT,
				TitledBorder.TOP, ImageCan.miniFont));

		// Top row of the grid: the projects conjunction combo in column 0 and the tasks combo in
		// column 1. The same constraints object is reused below, so fill, anchor and ipadx carry
		// over.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.2;
		gbc.ipadx = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		TBUtils.makeSmallListConform(includeProjectsList);
		gbl.setConstraints(includeProjectsList, gbc);
		includePanel.add(includeProjectsList);

		gbc.gridx = 1;
		TBUtils.makeSmallListConform(includeTasksList);
		gbl.setConstraints(includeTasksList, gbc);
		includePanel.add(includeTasksList);

		// Second row: each scroll pane sits under its matching combo, with a preferred size of 150
		// by 70.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.6;
		includeProjectsScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		includeProjectsScrollPane.setPreferredSize(new Dimension(150, 70));
		gbl.setConstraints(includeProjectsScrollPane, gbc);
		includePanel.add(includeProjectsScrollPane);

		gbc.gridx = 1;
		includeTasksScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		includeTasksScrollPane.setPreferredSize(new Dimension(150, 70));
		gbl.setConstraints(includeTasksScrollPane, gbc);
		includePanel.add(includeTasksScrollPane);

		// A fresh layout and constraints object, so settings from the include panel do not leak
		// into the date row.
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		dateRangePanel.setLayout(gbl);
		dateRangePanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED), "Date Range", TitledBorder.LEFT,
				TitledBorder.TOP, ImageCan.miniFont));

		// The directory is listed again for each combo and for the empty check. A null result
		// means the listing failed, and both combos are then left empty.
		ArrayList allWeeks = getAllWeeks();
		if (allWeeks != null) {
			dateFromCombo = new JComboBox(getAllWeeks().toArray());
			dateToCombo = new JComboBox(getAllWeeks().toArray());
			haveWeeks = true;
			// An empty but readable data directory leaves both combos disabled.
			if (getAllWeeks().toArray().length == 0) {
				dateFromCombo.setEnabled(false);
				dateToCombo.setEnabled(false);
			}
		} else {
			dateFromCombo = new JComboBox();
			dateToCombo = new JComboBox();
		}
		TBUtils.makeStandardListConform(dateFromCombo);
		TBUtils.makeStandardListConform(dateToCombo);
		JLabel fromLabel = new JLabel("From week:");
		TBUtils.makeStandardLabelConform(fromLabel);
		JLabel toLabel = new JLabel("To week:");
		TBUtils.makeStandardLabelConform(toLabel);
		dateFromCombo.setEditable(false);
		dateToCombo.setEditable(false);
		// The to-week defaults to the last entry. With three weeks, for example, from stays at
		// index 0 and to moves to index 2, so the first range spans every listed week in the order
		// File.list returned them.
		if (dateToCombo.getItemCount() > 1) {
			dateToCombo.setSelectedIndex(dateToCombo.getItemCount() - 1);
		}
		// Four columns: label, combo, label, combo. Labels get weight 0.5 and combos 1.0, so each
		// combo takes twice a label's share of spare width.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.5;
		gbc.ipadx = 6;
		gbl.setConstraints(fromLabel, gbc);
		dateRangePanel.add(fromLabel);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbl.setConstraints(dateFromCombo, gbc);
		dateRangePanel.add(dateFromCombo);
		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.5;

		gbl.setConstraints(toLabel, gbc);
		dateRangePanel.add(toLabel);
		gbc.gridx = 3;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbl.setConstraints(dateToCombo, gbc);
		dateRangePanel.add(dateToCombo);

		contentPanel.setLayout(new RowLayout(1, true));
		contentPanel.add(phrasePanel);
		contentPanel.add(includePanel);
		contentPanel.add(dateRangePanel);

		// Alt+C triggers Cancel and Alt+S triggers Search.
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		searchButton.setMnemonic(KeyEvent.VK_S);
		searchButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchButtonActionPerformed(evt);
			}
		});

		cancelPanel.add(cancelButton);
		searchPanel.add(searchButton);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(cancelPanel);
		buttonPanel.add(searchPanel);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The close control follows the Cancel path, so the listener is removed and the frame is
		// hidden rather than disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeMe();
			}
		});

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	}

	/**
	 * The unit increments are set after setVisible because a checkbox only has a real height once
	 * it has been laid out. One arrow click then scrolls by exactly one checkbox row.
	 */
	public void showSelf() {
		setVisible(true);
		if (projectComponentForHeight != null) {
			JScrollBar scrollBar = includeProjectsScrollPane
					.getVerticalScrollBar();
			scrollBar.setUnitIncrement(projectComponentForHeight.getHeight());
		}
		if (taskComponentForHeight != null) {
			JScrollBar scrollBar = includeTasksScrollPane.getVerticalScrollBar();
			scrollBar.setUnitIncrement(taskComponentForHeight.getHeight());
		}
	}

	/**
	 * Both combos are cleared first. If the listing fails they stay empty and keep their enabled
	 * state. Otherwise they are refilled and the selection resets to the first and last week, as
	 * in initComponents.
	 */
	public void filesystemChanged() {
		dateFromCombo.removeAllItems();
		dateToCombo.removeAllItems();
		ArrayList weeks = getAllWeeks();
		if (weeks == null) {
			return;
		}
		Object[] dates = weeks.toArray();
		for (int i = 0; i < dates.length; i++) {
			dateFromCombo.addItem(dates[i]);
			dateToCombo.addItem(dates[i]);
		}
		dateFromCombo.setEnabled(dates.length > 0);
		dateToCombo.setEnabled(dates.length > 0);
		if (dateToCombo.getItemCount() > 1) {
			dateToCombo.setSelectedIndex(dateToCombo.getItemCount() - 1);
		}
	}

	/**
	 * Both buttons are disabled before the search starts, so this frame cannot launch a second
	 * search while one is under way.
	 */
	public void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancelButton.setEnabled(false);
		searchButton.setEnabled(false);
		doSearch();
	}

	public void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		closeMe();
	}

	/**
	 * Unregistering stops the hidden frame from refreshing its combos. The frame stays alive for
	 * reuse because it is only hidden.
	 */
	public void closeMe() {
		FilesystemChangeNotifier.removeFilesystemChangeListener(this);
		setVisible(false);
	}

	/**
	 * Empty combos mean no weeks were found, so the user gets an error and the frame closes
	 * without starting a thread.
	 */
	private void doSearch() {
		if ((dateFromCombo.getItemCount() < 1) || (dateToCombo.getItemCount() < 1)) {
			ExceptionManager.showException("There is no data on which to search.");
			closeMe();
			return;
		}
		// Selected types are collected in checkbox order. The null check skips any empty slot in
		// the list.
		ArrayList al = new ArrayList();
		for (int i = 0, len = activityButtonList.size(); i < len; i++) {
			JCheckBox thisBox = (JCheckBox) activityButtonList.get(i);
			if ((thisBox != null) && (thisBox.isSelected())) {
				al.add(activityTypeList.get(i));
			}
		}
		ArrayList tal = new ArrayList();
		for (int i = 0, len = taskButtonList.size(); i < len; i++) {
			JCheckBox thisBox = (JCheckBox) taskButtonList.get(i);
			if ((thisBox != null) && (thisBox.isSelected())) {
				tal.add(taskList.get(i));
			}
		}

		// A conjunction index of 1 turns on all-mode for projects or tasks. The weeks go in as
		// their display strings, and the frame itself is passed along.
		Thread sCompiler = new SearchCompiler(al, tal, includeProjectsList
				.getSelectedIndex() == 1, includeTasksList.getSelectedIndex() == 1,
				dateFromCombo.getSelectedItem().toString(), dateToCombo
						.getSelectedItem().toString(), phraseText.getText(),
				phraseCaseCheckbox.isSelected(), timeFileFrame, this);

		sCompiler.start();
	}

	/**
	 * Returns the names of the data directory's subdirectories, or an empty array when the
	 * directory does not exist. Otherwise the File.list result is returned as it is.
	 */
	public String[] getAllClients() {
		String[] empty = new String[0];
		java.io.File rootDir = new java.io.File(TimeWriter.getCurrentDataDir());
		if (!rootDir.exists()) {
			return empty;
		}
		String[] clientNames = rootDir.list(new java.io.FilenameFilter() {
			public boolean accept(File file, String name) {
				if (new File(file, name).isDirectory()) {
					return true;
				} else {
					return false;
				}
			}
		});
		return clientNames;
	}

	/**
	 * Each subdirectory name is converted with DayEntity.convertMonthIntToMonthAbbr. A converted
	 * name is added only if it is not already present, so names that convert to the same label
	 * give a single entry at the position of the first.
	 */
	public ArrayList getAllWeeks() {
		ArrayList listOfWeeks = new ArrayList(64);
		java.io.File currDir = new java.io.File(TimeWriter.getCurrentDataDir());
		String[] weekNames = currDir.list(new java.io.FilenameFilter() {
			public boolean accept(File file, String name) {
				if (new File(file, name).isDirectory()) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Null, rather than an empty list, marks a listing that failed. Callers use this to tell a
		// failed listing from an empty directory, which gives disabled combos.
		if (weekNames == null) {
			return null;
		}
		for (int j = 0; j < weekNames.length; j++) {
			if (!listOfWeeks.contains(DayEntity
					.convertMonthIntToMonthAbbr(weekNames[j]))) {
				listOfWeeks.add(DayEntity
						.convertMonthIntToMonthAbbr(weekNames[j]));
			}
		}
		return listOfWeeks;
	}

}
