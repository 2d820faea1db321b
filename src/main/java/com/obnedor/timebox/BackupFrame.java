package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class BackupFrame extends JFrame {
		
	/**
	 * The manager is told through nullMe when the frame closes.
	 */
	public BackupFrame(ApplicationScreen as) {
		
		super("Create Backup");
		manager = as;
		initComponents();	
		// pack sizes the window to its components before it is placed. setResizable(false) then
		// fixes that size.
		this.pack();		
		setLocation(20,20);
		setIconImage(ImageCan.backupImage);		
		setResizable(false);
	}
	
	private void initComponents() {

		// Select file panel
		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();

		selectPanel.setLayout(gbl);
		selectPanel.setBorder(new EmptyBorder(5,5,5,5));

		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

		// The label spans both columns of row 0. The field and the "..." button share row 1 with
		// weights 0.9 and 0.1. The checkbox spans row 2.
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.fill = java.awt.GridBagConstraints.NONE;

		// Set a title label for the file field
		JLabel fileLabel = new JLabel("Backup File:");
		TBUtils.makeStandardLabelConform(fileLabel);
		gbl.setConstraints(fileLabel, gbc);
		selectPanel.add(fileLabel);

		TBUtils.makeStandardTextConform(selectField);
		selectField.setColumns(22);

		selectField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Typed text clears fileSetByOs, so badFileName checks the name again.
				fileSetByOs = false;
				checkForReadiness();
			}
		});

		// While the field is read-only, its text is set only by chooseFile.
		selectField.setEditable(false);

		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.weightx = 0.9;
		gbl.setConstraints(selectField, gbc);
		selectPanel.add(selectField);

		selectButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}

		});

		TBUtils.makeSmallButtonConform(selectButton);
		gbc.gridx = 1;
		gbc.weightx = 0.1;
		gbl.setConstraints(selectButton, gbc);
		selectPanel.add(selectButton);
		
		// Checkbox for include archived data
		TBUtils.makeStandardLabelConform(archiveCheckBox);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbl.setConstraints(archiveCheckBox, gbc);
		selectPanel.add(archiveCheckBox);

		// Button at the bottom, initially disabled
		TBUtils.makeStandardButtonConform(okButton);
		TBUtils.makeStandardButtonConform(cancelButton);

		okButton.setEnabled(false);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createBackup();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeSelf();
			}
		});

		// Add the button to its panel
		cancelPanel.add(cancelButton);
		okPanel.add(okButton);

		// Compose the button panel
		buttonsPanel.add(cancelButton);
		buttonsPanel.add(okButton);		
		buttonsPanel.setBorder(new EmptyBorder(1,4,1,4));
		
		// Place the panels on the form
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(selectPanel);				
		getContentPane().add(buttonsPanel);
		
		// Set default CR button to "OK"
		getRootPane().setDefaultButton(okButton);
		
		// Make the window listen for closure
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeSelf();
			}
		});

	} // End of initComponents()

	public void showSelf() {
		setVisible(true);
	}

	/**
	 * Hides the frame, lets the manager drop its reference, then disposes.
	 */
	public void closeSelf() {
		
		setVisible(false);		
		
		manager.nullMe(this);
		
		this.dispose();
	}

	public void createBackup() {

		// Null or blank text is rejected before any file is built.
		String s = selectField.getText();

		if (s == null || s.trim().equals("")) {
			ExceptionManager.showException("Please ensure a valid filename is entered");
			return;
		}

		if (backupFile == null || backupFile.getPath() != s) {
			if (badFileName(s)) {
				ExceptionManager.showException(s + " doesn't appear to be a proper file name.");
				return;
			}
			
			if (s == null || s.trim().equals("")) {
				ExceptionManager.showException("Please ensure a valid filename is entered");
				return;
			}

			backupFile = new File(s);
		}

		// The checkbox decides whether archived data goes into the backup. The frame closes once
		// the call returns.
		TimeTracker.getInstance().performBackup(archiveCheckBox.isSelected(), backupFile);

		closeSelf();

	}

	/* Determines whether the name passed in appears to be a valid
	 * file name. This is just a superficial check to head
	 * off some obvious syntax errors, not a check to see if the
	 * file actually exists or is writeable. Slashes are interpreted
	 * as they appear for the operating environment this program
	 * is running in.
	 */
	public boolean badFileName(String s) {

		// Returns true for a name to reject. A blank name is always bad. A name from the file
		// dialog is accepted without further checks. Outside Windows, only names starting with "/"
		// pass.
		if (s == null || s.trim().equals(""))
			return true;

		// If fileSetByOs is true, then no need to check for
		// errors
		if (fileSetByOs)
			return false;

		// Under Windoze, the first character will be a drive letter, followed
		// by a colon, followed by a backslash
		if (StaticProperties.isWindows) {
			// Windows names shorter than three characters pass unchecked.
			if (s.length() < 3)
				return false;

			char drive = s.charAt(0);
			char colon = s.charAt(1);
			char slash = s.charAt(2);

			// A letter, a colon and a backslash are required. "C:\x" passes, while "data.txt"
			// fails because its second character is not a colon.
			if (!((('a' <= drive) && (drive <= 'z'))
				|| (('A' <= drive) && (drive <= 'Z')))) {
				return true;
			}

			if (colon != ':')
				return true;

			if (slash != '\\')
				return true;

			// not a check of file system
			return false;
		}

		// Under Unix only check is the first character is a slash...
		return !s.startsWith("/");

	}

	private void chooseFile() {
		
		boolean write = true;
		
		FileDialog chooser = new FileDialog(this, "Create Backup File", FileDialog.SAVE);
		chooser.setVisible(true);

		String dirName = chooser.getDirectory();
		String fileName = chooser.getFile();

		// Cancelling the dialog yields a null file, so the earlier backupFile and field text stay
		// as they were.
		if (fileName == null)
			return;
		if (dirName == null)
			return;

		// Marks the name as supplied by the OS dialog, so badFileName skips the syntax checks.
		backupFile = new File(dirName, fileName);
		selectField.setText(backupFile.getPath());
		fileSetByOs = true;
		checkForReadiness();
	}

	final void checkForReadiness() {

		// OK is enabled only for non-blank text. It is also the default button for Enter.
		if (selectField.getText() == null || selectField.getText().trim().equals("")) {
			okButton.setEnabled(false);
			return;
		}
		
		okButton.setEnabled(true);

	}
	
	// ******** GENERAL CLASS VARIABLES ****
	// Buttons
	private JButton selectButton = new JButton("...");
	private JTextField selectField = new JTextField();
	private JCheckBox archiveCheckBox = new JCheckBox("Include archived data in backup");
	private JButton okButton = new JButton(" OK ");
	private JButton cancelButton = new JButton("Cancel");
	
	// Panels and such
	private JPanel selectPanel = new JPanel();
	private JPanel buttonsPanel = new JPanel();
	private JPanel okPanel = new JPanel();
	private JPanel cancelPanel = new JPanel();

	// Whether the file was picked through the file dialog
	boolean fileSetByOs = false;

	// The calling screen
	private ApplicationScreen manager;
	
	// The backup file
	private File backupFile;
	
} // End of Class
