package com.obnedor.timebox.entities;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Frame for asking user about an export operation. Asks whether to export all
 *  descriptors or a select group, and, if select, lets the user specify the identity.
 *  @see ActivityDescriptor
 */
public class ExportDescriptorFrame extends JDialog implements WindowUtils.Cancelable, WindowUtils.Saveable {
	/**
	 * "Export all" starts selected, so specify() is false until the user picks "Specify".
	 */
	private JRadioButton allRadio = new JRadioButton("Export all", true),
						 specifyRadio = new JRadioButton("Specify"); 
	private JButton specifyButton, fileButton = new JButton("...");
	private JLabel whatLabel;
	private JTextField fileText = new JTextField(24);
	private JLabel fileLabel = new JLabel("Export to file:");
	private JButton cancelButton = new JButton("Cancel"),
					okButton = new JButton("  OK  ");
	private DescriptorSelector descriptorSelector;
	private List descriptorList = new ArrayList();
	private File outputFile;
	private Frame parent;
	private int type;
	private boolean saidOk = false,
					selectedDescriptors = false;
	/**
	 *  @param parent  the frame to which this dialog will be attached
	 *  @param type  index into ActivityDescriptor.descriptorLabelsPlural; 0 to export
	 *  projects, otherwise tasks are exported.
	 */
	public ExportDescriptorFrame(Frame parent, int type){
		// type must be a valid index into descriptorLabelsPlural. The dialog is modal.
		super(parent, "Export " + ActivityDescriptor.descriptorLabelsPlural[type], true);
		this.type = type;
		this.parent = parent;
		// init() packs the dialog, so it must run before setLocationRelativeTo, which positions by
		// size.
		init();
		setLocationRelativeTo(parent);
		WindowUtils.addCloseListeners(this);
	}
	
	/**
	 * Shared by both radios, so the specify button is enabled exactly while "Specify" is selected.
	 */
	private ChangeListener radioListener = new ChangeListener(){
		public void stateChanged(ChangeEvent e) {
			specifyButton.setEnabled(specifyRadio.isSelected());
		}
	};
	
	private void init(){
		specifyButton = new JButton("specify " + ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase() + "...");
		whatLabel = new JLabel("Export which " + ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase() + "?");
		TBUtils.makeStandardTextConform(allRadio);
		TBUtils.makeStandardTextConform(specifyRadio);
		TBUtils.makeStandardTextConform(fileText);
		TBUtils.makeStandardTextConform(fileLabel);
		TBUtils.makeStandardTextConform(whatLabel);
		TBUtils.makeStandardButtonConform(specifyButton);
		TBUtils.makeStandardButtonConform(fileButton);
		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardButtonConform(okButton);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(allRadio);
		bg.add(specifyRadio);
		allRadio.addChangeListener(radioListener);
		specifyRadio.addChangeListener(radioListener);
		// Starts disabled to match the default "Export all" selection.
		specifyButton.setEnabled(false);
		specifyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doSpecify();
			}
		});
		// The path can only be set through chooseFile.
		fileText.setEnabled(false);
		fileButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				chooseFile();
			}
		});
		// OK stays disabled until a file is chosen. canSave and the default button depend on this.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saidOk = true;
				doExport();
			}
		});
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saidOk = false;
				bye();
			}
		});
		JPanel filePanel = new JPanel();
		filePanel.setBorder(new EmptyBorder(4, 4, 2, 4));
		filePanel.setLayout(new BorderLayout());
		filePanel.add(fileLabel, BorderLayout.NORTH);
		filePanel.add(fileButton, BorderLayout.EAST);
		filePanel.add(fileText, BorderLayout.CENTER);
		
		JPanel whatPanel = new JPanel();
		whatPanel.setBorder(new EmptyBorder(2, 4, 4, 4));
		// Cells fill row by row: label and glue, "Export all" and glue, "Specify" and its button.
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
		
		//add all panels to content pane
		getContentPane().add(filePanel, BorderLayout.NORTH);
		getContentPane().add(whatPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Built once and reused, so checkbox states persist when the selector is reopened.
		descriptorSelector = new DescriptorSelector(this);
		
		pack();
		setResizable(false);
		
		getRootPane().setDefaultButton(okButton);
	}

	private void chooseFile(){
        FileDialog chooser = new FileDialog(parent, "Export " + ActivityDescriptor.descriptorLabelsPlural[type] + " to File", FileDialog.SAVE);
        chooser.setVisible(true);
	    String dirName = chooser.getDirectory();
    	String fileName = chooser.getFile();
    	// Both are null when the user cancels the file dialog; any earlier choice is then kept.
    	if(fileName != null && dirName != null){
			outputFile = new File(dirName, fileName);
			fileText.setText(outputFile.getPath());
			okButton.setEnabled(true);
		}
	}
	
	private void doExport(){
		//if they chose 'Specify' but never opened the selector,
		//ask whether to trust the default selection
		if(specify() && !selectedDescriptors){
			String descs = ActivityDescriptor.descriptorLabelsPlural[type].toLowerCase();
			int goOn = JOptionPane.showConfirmDialog(
			        parent, "You've selected 'Specify', but you didn't even open the specify window by clicking the 'specify "
					+ descs + "' window.\n" +
					"Are you sure you want to trust the list of " + descs + " that ClokBox selects by default?\n" +
					"(Typically this means that all of them are selected, but, well, you never know...)", 
					"Specify " + descs + "?", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			// Only an explicit No aborts. Closing the confirm box returns CLOSED_OPTION and the
			// export goes ahead.
			if(goOn == JOptionPane.NO_OPTION){
				saidOk = false;
				return;
			}
			
		}
		bye();
	}
	
	private void bye(){
		setVisible(false);
		// The list is built before the selector is disposed because it reads the selector's
		// checkboxes. Cancel also reaches here, so the list can be filled even when saidOk is
		// false.
		if(specify()){
			createDescriptorList();
		}
		descriptorSelector.dispose();
		descriptorSelector = null;
		dispose();
	}
	
	/**
	 *  @return   the file to which the user wants the export to go. The caller of this 
	 *  method is responsible for determining whether this is an existing file
	 *  that might need to be overwritten, or determining whether the
	 *  write succeeded.
	 */
	public File getFile(){
		return outputFile;
	}
	
	/**
	 *  @return   whether the user wants to export all projects/tasks, or only a 
	 *  select group
	 */
	public boolean specify(){
		return specifyRadio.isSelected();
	}
	
	/**
	 *  @return   the List of selected ActivityDescriptors if {@link #specify()} returns
	 *  true; otherwise an empty List
	 */
	public List getDescriptors(){
		return descriptorList;
	}
	
	private void createDescriptorList(){
		Map m = descriptorSelector.getDescriptorMap();
		// Cleared first so a repeated call does not duplicate entries.
		descriptorList.clear();
		// HashMap order, so the list order is unspecified and need not match the order shown.
		Iterator iter = m.keySet().iterator();
		while(iter.hasNext()){
			ActivityDescriptor ad = (ActivityDescriptor)iter.next();
			JCheckBox cb = (JCheckBox)m.get(ad);
			if(cb.isSelected()){
				descriptorList.add(ad);
			}
		}
	}
	
	/**
	 *  @return  true if pressed OK, false if pressed Cancel
	 */
	public boolean saidOk(){
		return saidOk;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//												select specific descriptors
	private void doSpecify(){
		descriptorSelector.setVisible(true);
		// The selector is modal, so this runs only after the user closes it.
		selectedDescriptors = true;
	}

	private class DescriptorSelector extends JDialog {
		private Map checkboxMap = new HashMap();
		private JPanel descPanel = new JPanel();
		private JScrollPane descScroller = new JScrollPane(
		        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
		        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		/**
		 * Fallback unit increment in pixels, used when there are no rows to measure.
		 */
		private int heightForScroller = 16;
		private JScrollBar scrollBarForHeight = descScroller.getVerticalScrollBar();
		private Component componentForHeight;
		
		private JLabel 
			selectAllLabel	 = new JLabel("  Select All  "), 
			selectActiveLabel = new JLabel(" Select Active "), 
			deselectAllLabel	 = new JLabel(" Deselect All ")	;
		private EmptyBorder emptyBorderLabel = new EmptyBorder(2, 2, 2, 2); 
		private EtchedBorder etchedBorderLabel = new EtchedBorder(EtchedBorder.LOWERED); 
		
		private JButton okButton = new JButton("Done");
		
		private Color labelOffColor = ImageCan.darkGreyColor,
					  labelOnColor	= ImageCan.activeColor;
		
		public DescriptorSelector(JDialog parent){
			// Uses the outer type, which is assigned before this selector is constructed.
			super(parent, "Select " + ActivityDescriptor.descriptorLabelsPlural[type], true);
			init();
		}
		
		private MouseListener labelButtonListener = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				doSelections((JLabel)e.getSource());
			}
			
			public void mouseEntered(MouseEvent e){
				JLabel lbl = (JLabel)e.getSource();
				lbl.setBorder(etchedBorderLabel);
				lbl.setForeground(labelOnColor);
			}
			
			public void mouseExited(MouseEvent e){
				JLabel lbl = (JLabel)e.getSource();
				lbl.setBorder(emptyBorderLabel);
				lbl.setForeground(labelOffColor);
			}
		};
		
		private void init(){
			//get all the projects or tasks and add checkboxes to the panel
			ActivityDescriptor[] descs = (ActivityDescriptor[])null;
			// 0 selects projects; any other value selects tasks.
			if(type == ActivityDescriptor.PROJECT){
				descs = ActivityManager.getAllTypes();
			}
			else{
				descs = ActivityManager.getAllTasks();
			}
			descPanel.setLayout(new RowLayout(true));
			int len = descs.length;
			for(int i = 0; i < len; i++){
				// Every box starts checked, so an unopened "Specify" selection means all
				// descriptors.
				JCheckBox cb = new JCheckBox(descs[i].getNickName(), true);
				TBUtils.makeStandardLabelConform(cb);
				checkboxMap.put(descs[i], cb);
				descPanel.add(cb);
				// The first row's checkbox is the one measured for the scroll increment.
				if(i == 0)
					componentForHeight = cb;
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
			// Add order fixes the left-to-right order: Select All, Deselect All, Select Active.
			labelButtonPanel.add(selectActiveLabel);
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Only hides the selector; its checkboxes stay alive until bye() disposes it.
					setVisible(false);
				}
			});
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(okButton);
			getContentPane().add(labelButtonPanel, BorderLayout.NORTH);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getContentPane().add(descScroller, BorderLayout.CENTER);
			pack();
			
			//don't make it higher than 300
			int ht = getHeight();
			// Caps the height at 300; the vertical scrollbar is always shown, so the rest scrolls.
			if(ht > 300)
				setSize(getWidth(), 300);
			
			//make the scroll increments correspond with the size of project rows
			setScrollerIncs();
		}
		
		public void setScrollerIncs(){
			if(componentForHeight != null)
				heightForScroller = componentForHeight.getHeight();
			scrollBarForHeight.setUnitIncrement(heightForScroller);
		}
		
		public void setVisible(boolean visible){
			super.setVisible(visible);
		}
		
		private void doSelections(JLabel lbl){
			Iterator iter = checkboxMap.keySet().iterator();
			while(iter.hasNext()){
				ActivityDescriptor desc = (ActivityDescriptor)iter.next();
				JCheckBox cb = (JCheckBox)checkboxMap.get(desc);
				// The clicked label picks the action; any other label changes nothing.
				if(lbl.equals(selectAllLabel)){
					cb.setSelected(true);
				}
				else if(lbl.equals(deselectAllLabel)){
					cb.setSelected(false);
				}
				else if(lbl.equals(selectActiveLabel)){
					cb.setSelected(desc.isActive());
				}
			}
		}
		
		/**
		 *  @return a map of the descriptors selected for export mapped to the JCheckBoxes 
		 *  with which the user specified that they be selected
		 */
		public Map getDescriptorMap(){
			// Returns the live map, so checkbox changes made afterwards are visible to the caller.
			return checkboxMap;
		}
	}
	/**
	 *  Invokes {@link #bye()}. Has no effect on the 
	 *  value returned from {@link #saidOk()}.
	 */
	public void cancel() {
		// saidOk keeps its last value, which is false here: an OK answered No resets it.
		bye();
	}
	/**
	 *  @return true if the OK button is enabled, false otherwise
	 */
	public boolean canSave() {
		return okButton.isEnabled();
	}
	/**
	 *  Sets {@link #saidOk()} to true and 
	 *  invokes {@link #doExport()}.
	 */
	public void save() {
		saidOk = true;
		doExport();
	}
}
