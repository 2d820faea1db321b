/*
 * Shows a modal dialog where the user picks an export file and chooses between exporting every
 * descriptor of one kind or a hand-picked subset. The constructor builds the controls and also a
 * nested modal selector dialog that holds one checkbox per descriptor, all of them checked at the
 * start. OK and Cancel both close through bye, which copies the checked descriptors into a list
 * only when Specify is selected and then disposes both dialogs. Once the modal dialog returns, the
 * caller reads saidOk, getFile, specify and getDescriptors.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExportDescriptorFrame extends JDialog {

	private JRadioButton allRadio = new JRadioButton("Export all", true);
	private JRadioButton specifyRadio = new JRadioButton("Specify");
	private JButton specifyButton;
	private JLabel whatLabel;

	private JButton fileButton = new JButton("...");
	private JTextField fileText = new JTextField(24);
	private JLabel fileLabel = new JLabel("Export to file:");

	private JButton cancelButton = new JButton("Cancel");
	private JButton okButton = new JButton("  OK  "); 

	private DescriptorSelector descriptorSelector;

	/**
	 * Stays empty unless Specify was selected when the dialog closed; createDescriptorList clears
	 * it and refills it.
	 */
	private List descriptorList = new ArrayList();

	/**
	 * Null until the file dialog returns both a directory and a file name, so OK can never be
	 * pressed while this is null.
	 */
	private File outputFile;
	private Frame parent;

	/**
	 * Indexes descriptorLabelsPlural for every caption, and tells the selector what to list: 0
	 * lists types, and any other value lists tasks.
	 */
	private int type;

	/**
	 * True only after OK is pressed and the confirmation prompt in doExport is not answered No.
	 */
	private boolean saidOk = false;
	/**
	 * Set once the selector window has been opened and never reset, so opening it once is enough
	 * to skip the confirmation prompt.
	 */
	private boolean selectedDescriptors = false;

	public ExportDescriptorFrame(Frame parent, int type) {
		// The true flag makes this dialog modal, so a caller's setVisible(true) blocks until bye
		// hides it.
		super(parent, "Export " + ActivityDescriptor.descriptorLabelsPlural[type], true);
		this.type = type;
		this.parent = parent;
		init();
	}

	private void init() {
		specifyButton = new JButton("specify " + ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase() + "...");
		whatLabel = new JLabel("Export which " + ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase() + "?");
		
		// fix up so this window looks right
		TBUtils.makeStandardTextConform(allRadio);
		TBUtils.makeStandardTextConform(specifyRadio);
		TBUtils.makeStandardTextConform(fileText);
        TBUtils.makeStandardTextConform(fileLabel);
        TBUtils.makeStandardTextConform(whatLabel);
		TBUtils.makeStandardButtonConform(specifyButton);
		TBUtils.makeStandardButtonConform(fileButton);
		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardButtonConform(okButton);

		// set up some intelligent listeners
		ButtonGroup bg = new ButtonGroup();
		bg.add(allRadio);
		bg.add(specifyRadio);

		// Both radios share one listener, so the specify button is enabled exactly while
		// specifyRadio is selected, whichever radio fires.
		allRadio.addChangeListener(radioListener);
		specifyRadio.addChangeListener(radioListener);

		// by default, Specify button should be disabled
		specifyButton.setEnabled(false);
		specifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doSpecify(); }
		});

		// text field should be disabled
		fileText.setEnabled(false);

		fileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { chooseFile(); }
		});

		// by default, OK button should be disabled too
		okButton.setEnabled(false);

		// saidOk is set before doExport runs because doExport may set it back to false if the user
		// declines the prompt.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { saidOk = true;
				doExport(); }
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { saidOk = false;
				bye(); }
		});

		// now lay out the window
		JPanel filePanel = new JPanel();
		filePanel.setBorder(new EmptyBorder(4,4,2,4));
		filePanel.setLayout(new BorderLayout());
		filePanel.add(fileLabel, BorderLayout.NORTH);
		filePanel.add(fileButton, BorderLayout.EAST);
		filePanel.add(fileText, BorderLayout.CENTER);

		JPanel whatPanel = new JPanel();
		whatPanel.setBorder(new EmptyBorder(2,4,4,4));
		// Three rows of two cells; the glue fills the empty right-hand cells so the radios line up
		// under the label, and the specify button sits beside the Specify radio.
		whatPanel.setLayout(new GridLayout(3, 2));
		whatPanel.add(whatLabel);
		whatPanel.add(Box.createHorizontalGlue());
		whatPanel.add(allRadio);
		whatPanel.add(Box.createHorizontalGlue());
		whatPanel.add(specifyRadio);
		whatPanel.add(specifyButton);

		JPanel buttonPanel = new JPanel();
		JPanel cancelPanel = new JPanel();
		cancelPanel.add(cancelButton);
		JPanel okPanel = new JPanel();
		okPanel.add(okButton);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(cancelPanel);
		buttonPanel.add(okPanel);

		this.getContentPane().add(filePanel, BorderLayout.NORTH);
		this.getContentPane().add(whatPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Built now rather than on demand, so its checkboxes exist, all checked, even if the user
		// never opens it; an export with Specify but no visit therefore gets every descriptor.
		descriptorSelector = new DescriptorSelector(this, this);

		pack();
		setResizable(false);
		getRootPane().setDefaultButton(okButton);
	}

	private void chooseFile() {
		// The save dialog blocks until closed. If it is cancelled, the file or directory comes
		// back null, and the previous file, text and OK state stay as they were.
		FileDialog chooser = new FileDialog(parent,"Export " + ActivityDescriptor.descriptorLabelsPlural[type] + " to File", FileDialog.SAVE);
		chooser.setVisible(true);
		String dirName = chooser.getDirectory();
		String fileName = chooser.getFile();
		if (fileName != null && dirName != null) {
			outputFile = new File(dirName, fileName);
			fileText.setText(outputFile.getPath());
			okButton.setEnabled(true);
		}
	} 

	private void doExport() {
		// Only an explicit No aborts and leaves this dialog open so the user can press OK again.
		// Closing the prompt any other way returns a value other than NO_OPTION, so the export
		// goes on.
		if (specify() && !selectedDescriptors) {
			String descs = ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase();
			int goOn = JOptionPane.showConfirmDialog(parent, "You've selected 'Specify', but you didn't even open the specify window by clicking the 'specify " 
					+ descs + "' window.\nAre you sure you want to trust the list of " + descs + " that TimeStor selects by default?\n("
					+ "Typically this means that all of them are selected, but, well, you never know...)",
					"Specify " + descs + "?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (goOn == JOptionPane.NO_OPTION) {
				saidOk = false;
				return;
			}
		}
		bye();
	}

	private void bye() {
		// The list must be built before the selector is disposed and cleared, because
		// createDescriptorList reads the selector's checkbox map.
		setVisible(false);
		if (specify()) {
			createDescriptorList();
		}
		descriptorSelector.dispose();
		descriptorSelector = null;
		dispose();
	}

	public File getFile() {
		return this.outputFile;
	}

	public boolean specify() {
		return specifyRadio.isSelected();
	}

	public List getDescriptors() {
		return this.descriptorList;
	}

	/**
	 * Walks a HashMap, so the list follows hash order rather than the on-screen checkbox order.
	 */
	private void createDescriptorList() {
		Map m = descriptorSelector.getDescriptorMap();
		descriptorList.clear();
		Iterator iter = m.keySet().iterator();
		while (iter.hasNext()) {
			ActivityDescriptor ad = (ActivityDescriptor)iter.next();
			JCheckBox cb = (JCheckBox)(m.get(ad));
			if (cb.isSelected()) {
				descriptorList.add(ad);
			}
		}
	}

	public boolean saidOk() {
		return saidOk;
	}

	/**
	 * The selector is modal, so this call blocks and the flag is set only after the user closes
	 * it.
	 */
	private void doSpecify() {
		descriptorSelector.setVisible(true);
        selectedDescriptors = true;
	}

	private ChangeListener radioListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			specifyButton.setEnabled(specifyRadio.isSelected());
		}
	};
		

	/**
	 * A modal child dialog holding one checkbox per descriptor, keyed by descriptor in
	 * checkboxMap; the owner reads that map when it closes.
	 */
	static class DescriptorSelector extends JDialog {
		private Map checkboxMap;

		private JPanel descPanel;
		private JScrollPane descScroller;
		private int heightForScroller;
		private JScrollBar scrollBarForHeight;
		private Component componentForHeight;

		private JLabel selectAllLabel;
		private JLabel selectActiveLabel;
		private JLabel deselectAllLabel;

		/**
		 * Hovering swaps the labels between these borders and the two colors below, so the plain
		 * labels behave like buttons.
		 */
		EmptyBorder emptyBorderLabel;
		EtchedBorder etchedBorderLabel;

		private JButton okButton;
		
		Color labelOffColor;
		Color labelOnColor;
		
		private final ExportDescriptorFrame frame;
		
		public DescriptorSelector(ExportDescriptorFrame frame, JDialog parent) {
			super(parent, "Select " + ActivityDescriptor.descriptorLabelsPlural[frame.type], true);
			this.frame = frame;
			checkboxMap = new HashMap();
			descPanel = new JPanel();
			descScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Stays as the scroll unit only if there are no descriptors, since setScrollerIncs
			// otherwise replaces it with the first checkbox's height.
			heightForScroller = 16;  // start by setting this to 16
			scrollBarForHeight = descScroller.getVerticalScrollBar();
			selectAllLabel = new JLabel("  Select All  ");
			selectActiveLabel = new JLabel(" Select Active ");
			deselectAllLabel = new JLabel(" Deselect All ");
			emptyBorderLabel = new EmptyBorder(2,2,2,2);
			etchedBorderLabel = new EtchedBorder(EtchedBorder.LOWERED);
			okButton = new JButton("Done");
			labelOffColor = ImageCan.darkGreyColor;
			labelOnColor = ImageCan.activeColor;
			// One listener serves all three labels; it uses the event source to tell them apart.
			labelButtonListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					doSelections((JLabel)e.getSource());
				}
				public void mouseEntered(MouseEvent e) {
					JLabel lbl = (JLabel)e.getSource();
					lbl.setBorder(etchedBorderLabel);
					lbl.setForeground(labelOnColor);
				}
				public void mouseExited(MouseEvent e) {
					JLabel lbl = (JLabel)e.getSource();
					lbl.setBorder(emptyBorderLabel);
					lbl.setForeground(labelOffColor);
				}
			};
			init();
		}
		
		private void init() {
			ActivityDescriptor[] descs = null;
			// Each checkbox starts selected, and only the first is kept as the sample row height
			// for scrolling.
			if (frame.type == 0) {
				descs =  ActivityManager.getAllTypes();
			} else {
				descs = ActivityManager.getAllTasks();
			}
			descPanel.setLayout(new RowLayout(true));
			int len = descs.length;
			for (int i = 0; i < len; i++) {
				JCheckBox cb = new JCheckBox(descs[i].getNickName(), true);
				TBUtils.makeStandardLabelConform(cb);
				checkboxMap.put(descs[i], cb);
				descPanel.add(cb);
				// only do this once
				if (i == 0) {
					componentForHeight = cb;
				}
			}
			descScroller.setViewportView(descPanel);

			TBUtils.makeSmallLabelConform(selectAllLabel);
			TBUtils.makeSmallLabelConform(selectActiveLabel);
			TBUtils.makeSmallLabelConform(deselectAllLabel);
			selectAllLabel.setBorder(emptyBorderLabel);
			selectActiveLabel.setBorder(emptyBorderLabel);
			deselectAllLabel.setBorder(emptyBorderLabel);
			selectAllLabel.addMouseListener(labelButtonListener);
			selectActiveLabel.addMouseListener(labelButtonListener);
			deselectAllLabel.addMouseListener(labelButtonListener);
			TBUtils.makeStandardButtonConform(okButton);
			JPanel labelButtonPanel = new JPanel();
			labelButtonPanel.setLayout(new GridLayout(1, 3));
			labelButtonPanel.add(selectAllLabel);
			labelButtonPanel.add(deselectAllLabel);
			labelButtonPanel.add(selectActiveLabel);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(okButton);
			this.getContentPane().add(labelButtonPanel, BorderLayout.NORTH);
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			this.getContentPane().add(descScroller, BorderLayout.CENTER);
			pack();
			// After pack, the height is capped at 300 pixels and the width is kept, so a list that
			// packs to 450 pixels high becomes 300 high and scrolls.
			int ht = getHeight();
			if (ht > 300) {
				setSize(getWidth(), 300);
			}
			// Called after pack because a component's height is 0 until it has been laid out.
			setScrollerIncs();
		}

		/**
		 * Makes one click on the scroll arrow move by one checkbox row.
		 */
		public void setScrollerIncs() {
			if (componentForHeight != null) {
				heightForScroller = componentForHeight.getHeight();
			}
			scrollBarForHeight.setUnitIncrement(heightForScroller);
		}

		public void setVisible(boolean b) {
			super.setVisible(b);
		}

		private MouseListener labelButtonListener;

		/**
		 * Uses the label identity to pick the action. Select Active copies each descriptor's
		 * isActive into its box, so inactive ones end up unchecked rather than left alone.
		 */
		final void doSelections(JLabel lbl) {
			Iterator iter = checkboxMap.keySet().iterator();
			while (iter.hasNext()) {
				ActivityDescriptor desc = (ActivityDescriptor)iter.next();
				JCheckBox cb = (JCheckBox)checkboxMap.get(desc);
				if (lbl.equals(selectAllLabel)) {
					cb.setSelected(true);
				} else if (lbl.equals(deselectAllLabel)) {
					cb.setSelected(false);
				} else if (lbl.equals(selectActiveLabel)) {
					cb.setSelected(desc.isActive());
				}
			}
		}

		/**
		 * Returns the live map, so the owner sees the checkbox states at the moment it reads them.
		 */
		public Map getDescriptorMap() {
			return checkboxMap;
		}
	}
}
