package com.obnedor.timebox.submit;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog used to set which activities are selected for sending.
 *	
 */
public class SpecifyActivitiesFrame extends JDialog {
	
	private Map startActivitiesMap; // Key is String key, Value is Boolean 
	private Map endActivitiesMap; // " "

	private ActivityDescriptor[] descriptors;
	private SubmitManager manager;

	private JPanel mapPanel = new JPanel();
	private JScrollPane scroller = new JScrollPane();

	private JButton saveButton = new JButton(" Save ");
	private JButton cancelButton = new JButton("Cancel");
	
	/**
	 * Creates a new SpecifyActivitiesFrame. 
	 */
	public SpecifyActivitiesFrame (SubmitManager sm, Map m, ActivityDescriptor[] ads) {
		super(sm.getPrefsFrame(), "Send:");
		// Call superclass constructor
		
		manager = sm;
		startActivitiesMap = m;
		endActivitiesMap = new HashMap();
		descriptors = ads;
		initComponents();
	}
	
	/**
	 * Initialize the GUI components of this SpecifyActivitiesFrame.
	 */
	public void initComponents() {
		mapPanel.setLayout(new RowLayout(2)); // Use RowLayout for check boxes
		int len = descriptors.length;
		for (int i = 0; i < len; i++) {
			ActivityDescriptor ad = descriptors[i];
			if (ad instanceof Project && ad.getKey().equals("Off-clock")) {
				continue;
			}
			mapPanel.add(makeCheckbox(ad));
		}		
		
		scroller.setViewportView(mapPanel);
		
		cancelButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				closeMe();
			}
		});
		
		saveButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent ae) {
				saveMap();
			}
		});
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.add(cancelButton);
		JPanel savePanel = new JPanel();
		savePanel.add(saveButton);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(cancelPanel);
		buttonPanel.add(savePanel);
		
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		
		// Make sure frame is less than the screen height
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenHeight = screenSize.height;
		
		int myHeight = getHeight();
		if (myHeight > (screenHeight - 20)) {
			setSize(getWidth(), (screenHeight - 20));
		}
		
		setResizable(false);
		
		getRootPane().setDefaultButton(saveButton);
	}
	
	/**
	 * Makes a JCheckBox for the specified ActivityDescriptor.
	 */
	public JComponent makeCheckbox (final ActivityDescriptor ad) {
		final JCheckBox jc = new JCheckBox(ad.getNickName(), getMapping(ad));
		endActivitiesMap.put(ad.getKey(), new Boolean(getMapping(ad)));		
		TBUtils.makeStandardLabelConform(jc);
		jc.addItemListener(new ItemListener() {
			public void itemStateChanged (ItemEvent e) {
				endActivitiesMap.put(ad.getKey(), new Boolean(jc.isSelected()));
			}
		});
		return jc;
	}
	
	/**
	 * Gets the value for the specified ActivityDescriptor from the map associated with this SpecifyActivitiesFrame,
	 * defaulting to true.
	 */
	public boolean getMapping (ActivityDescriptor ad) {
		boolean currMap = true;
		if (startActivitiesMap != null && startActivitiesMap.get(ad.getKey()) != null) {
			currMap = ((Boolean)startActivitiesMap.get(ad.getKey())).booleanValue();	
		}
		return currMap;
	}
	
	/**
	 * Notifies the manager and closes this dialog.
	 */
	public void closeMe () {
		manager.nullMe(this);
		setVisible(false);
		dispose();
	}
	
	/**
	 * Saves the map of ActivityDescriptors to Booleans to the parent SubmitManager.
	 */
	public void saveMap () {
		manager.swapActivitiesMaps(endActivitiesMap, descriptors[0]);
		closeMe();
	}
}
