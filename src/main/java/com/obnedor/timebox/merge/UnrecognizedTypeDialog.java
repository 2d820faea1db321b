/*
 * Modal dialog asking how to treat one project or task name that an imported file uses but the
 * local lists lack: add it as new, or map it onto an existing descriptor picked from a combo box.
 * The constructor builds the layout and shows the dialog, and because the dialog is modal the
 * constructor returns only after OK is pressed. The caller then reads getResultingDescriptor,
 * where null means the name should be added and a non-null value is the chosen replacement.
 */
package com.obnedor.timebox.merge;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class UnrecognizedTypeDialog extends JDialog {

	private String typeName;
	/**
	 * Index into ActivityDescriptor.descriptorLabels for the texts, also compared with
	 * ActivityDescriptor.PROJECT to pick the list offered.
	 */
	private int descType;
	private Collection checkboxes;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton addRadio;
	private JRadioButton convertRadio;
	private JComboBox descsCombo;

	public UnrecognizedTypeDialog(String typeName, int descType, Frame f) {
		super(f, "Unrecognized "
				+ ActivityDescriptor.descriptorLabels[descType], true);
		this.descType = descType;
		this.typeName = typeName;
		// descriptor type 0 offers the projects, any other type the tasks
		if (descType == ActivityDescriptor.PROJECT)
			descsCombo = new JComboBox(ActivityManager.getAllTypes());
		else
			descsCombo = new JComboBox(ActivityManager.getAllTasks());
		// Add starts selected, so pressing OK straight away leaves the result null.
		addRadio = new JRadioButton("Add " + typeName + " as a new "
				+ ActivityDescriptor.descriptorLabels[descType].toLowerCase(),
				true);
		convertRadio = new JRadioButton(
				"Convert merged instances of " + typeName + " to", false);
		initComponents();
		pack();
		setResizable(false);
		// The window's close button does nothing, so OK, which runs done, is the only way out and
		// a result is always decided.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Being modal, this call blocks until done hides the dialog.
		setVisible(true);
	}

	public void initComponents() {
		checkboxes = new ArrayList();
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		checkboxPanel.setLayout(new RowLayout(4, true));
		JLabel label1 = new JLabel("\"" + typeName
				+ "\" was not recognized as a valid "
				+ ActivityDescriptor.descriptorLabels[descType].toLowerCase());
		JLabel label2 = new JLabel("How should it be handled?");
		JPanel instructionsPanel = new JPanel();
		instructionsPanel.setLayout(new RowLayout(0, false));
		TBUtils.makeStandardLabelConform(label1);
		TBUtils.makeStandardLabelConform(label2);
		instructionsPanel.add(label1);
		instructionsPanel.add(label2);
		checkboxPanel.add(instructionsPanel);
		buttonGroup.add(addRadio);
		buttonGroup.add(convertRadio);
		TBUtils.makeStandardLabelConform(addRadio);
		TBUtils.makeStandardLabelConform(convertRadio);
		TBUtils.makeStandardListConform(descsCombo);
		descsCombo.setEditable(false);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(gbl);
		// Row 0 holds the add option across the full width; row 1 puts the convert option and the
		// combo box side by side.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(addRadio, gbc);
		radioPanel.add(addRadio);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.7;
		gbl.setConstraints(convertRadio, gbc);
		radioPanel.add(convertRadio);
		gbc.gridx = 1;
		gbc.weightx = 0.4;
		gbl.setConstraints(descsCombo, gbc);
		radioPanel.add(descsCombo);
		checkboxPanel.add(radioPanel);
		JButton okButton = new JButton(" OK ");
		TBUtils.makeStandardButtonConform(okButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalGlue());
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done();
			}
		});
		checkboxPanel.add(buttonPanel);
		getContentPane().add(checkboxPanel, BorderLayout.CENTER);
	}

	public void done() {
		// If convert is chosen with no combo selection, getSelectedItem gives null and the result
		// reads the same as choosing add.
		if (convertRadio.isSelected())
			resultingDescriptor = (ActivityDescriptor) descsCombo
					.getSelectedItem();
		setVisible(false);
		dispose();
	}

	/**
	 * Initialized with the other fields before the constructor body runs, so it stays null until
	 * done assigns it.
	 */
	private ActivityDescriptor resultingDescriptor = null;

	public ActivityDescriptor getResultingDescriptor() {
		return resultingDescriptor;
	}

} // end class UnrecognizedTypeDialog
