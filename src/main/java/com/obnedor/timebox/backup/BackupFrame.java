/*
 * Small dialog-like frame that collects a backup target path and an include-archives flag, then
 * runs BackupExporter and closes. A path comes from the native save dialog in chooseFile; the
 * fileSetByOs flag records that origin so badFileName accepts such paths without its own format
 * checks. checkForReadiness enables OK only while the field holds non-blank text, and canSave
 * reports that same state through the Saveable interface. Every close path, whether Cancel, the
 * window close box, cancel() or a finished backup, ends in closeSelf, which tells the FrameManager
 * to drop its reference before disposing.
 */
package com.obnedor.timebox.backup;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

/**
 * Front-end for backups.
 */
public class BackupFrame extends JFrame
										implements 	WindowUtils.Cancelable, 
													WindowUtils.Saveable
{
	/**
	 * Constructor - sets manager, 
	 * initializes boxes and arrangement,
	 * packs, positions, sets icon and adds close listeners.
	 * 
	 * @param fm
	 */
	public BackupFrame(FrameManager fm)
	{
		super("Create Backup");
		// Stored before anything else because closeSelf needs it to unregister this frame.
		manager = fm;
		initComponents();
		// Packing first gives the frame its final size, which setLocationRelativeTo needs to
		// center it over the master frame.
		pack ();
		setLocationRelativeTo (TimeTracker.getInstance().getMasterFrame());
		setIconImage(ImageCan.backupImage);
		setResizable(false);
		WindowUtils.addCloseListeners(this);
	}

	/**
	 * set up all components
	 */
	private void initComponents ()
	{
		GridBagLayout gbl = new GridBagLayout();
		selectPanel.setLayout (gbl);
		selectPanel.setBorder(new EmptyBorder (5,5,5,5));
		
		GridBagConstraints gbc = new GridBagConstraints ();
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		JLabel fileLabel = new JLabel ("Backup File:");
		TBUtils.makeStandardLabelConform (fileLabel);
		gbl.setConstraints (fileLabel, gbc);
		selectPanel.add (fileLabel);
		
		TBUtils.makeStandardTextConform (selectField);
		selectField.setColumns(22);
		// A typed edit clears fileSetByOs, so the text no longer counts as a dialog-chosen path
		// and badFileName checks its format.
		selectField.addKeyListener (new KeyAdapter ()
				{
					public void keyTyped (KeyEvent ke)
					{
						fileSetByOs = false;
						checkForReadiness();
					}					
				});
		// With the field read-only, the path is filled by chooseFile through setText.
		selectField.setEditable(false);
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.gridx = 0;
		gbc.weightx = 0.9;
		gbl.setConstraints (selectField, gbc);
		selectPanel.add (selectField);
		
		selectButton.addActionListener (new ActionListener () 
				{
					public void actionPerformed (ActionEvent e)
					{
						chooseFile();
					}
				});
		TBUtils.makeSmallButtonConform (selectButton);
		gbc.gridx = 1;
		gbc.weightx = 0.1;
		gbl.setConstraints (selectButton, gbc);
		selectPanel.add (selectButton);

		TBUtils.makeStandardLabelConform (archiveCheckBox);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbl.setConstraints (archiveCheckBox, gbc);
		selectPanel.add (archiveCheckBox);

		TBUtils.makeStandardButtonConform (okButton);
		TBUtils.makeStandardButtonConform (cancelButton);
		
		// Starts disabled and is switched on by checkForReadiness once the field holds non-blank
		// text.
		okButton.setEnabled(false);

		okButton.addActionListener (new ActionListener ()
				{
					public void actionPerformed (ActionEvent e)
					{
						createBackup ();
					}
				});
		
		cancelButton.addActionListener (new ActionListener ()
				{
					public void actionPerformed (ActionEvent e)
					{
						closeSelf();					
					}
				});
		cancelPanel.add (cancelButton);
		okPanel.add (okButton);
		buttonsPanel.add (cancelButton);
		buttonsPanel.add (okButton);
		buttonsPanel.setBorder(new EmptyBorder (1,4,1,4));
		getContentPane().setLayout (
				new BoxLayout (getContentPane(), BoxLayout.Y_AXIS)); 
		getContentPane().add (selectPanel);		
		getContentPane().add (buttonsPanel);	
		// Pressing Enter fires OK, which is a no-op while the button is disabled.
		getRootPane().setDefaultButton(okButton);
		// Closing with the window box goes through closeSelf, so the manager releases this frame
		// exactly as it does on Cancel.
		addWindowListener (new WindowAdapter ()
				{
					public void windowClosing (WindowEvent evt)
					{
						closeSelf();
					}					
				});	
	}

	/**
	 * Make it so
	 */
	public void showSelf ()
	{
		setVisible (true);
	}

	/**
	 * Kill it
	 */
	public void closeSelf ()
	{
		setVisible (false);
		// Unregistered before dispose so the manager never keeps a reference to a disposed frame.
		manager.nullMe (this);
		dispose();
	}

	/** 
	 * Create a backup.
	 */
	public void createBackup ()
	{
		// A blank field stops here with a message. Otherwise the path is validated and turned into
		// backupFile unless a dialog-chosen file is kept, and then the backup runs.
		String s = selectField.getText ();
		if ((s == null) || s.trim().equals(""))
		{
			ExceptionManager.showException("Please ensure a valid filename is entered");
			return;
		}
		else if ((backupFile == null) || (backupFile.getPath() != s)) 
		{
			if (badFileName (s))
			{
				ExceptionManager.showException(s + " doesn't appear to be a proper file name.");
				return;
			}
			else if ((s == null) || s.trim().equals(""))
			{
				ExceptionManager.showException("Please ensure a valid filename is entered");
				return;
			}
			// Replaces any earlier chosen file with one built from the field text.
			backupFile = new File (s);
		}		
		BackupExporter b = new BackupExporter ();
		// The export runs on the calling thread, and the frame closes afterwards whatever the
		// outcome; BackupExporter reports its own errors through ExceptionManager.
		b.performBackup (archiveCheckBox.isSelected(), backupFile);
		
		closeSelf ();
	}
	
	/**
	 * Determines if a file name is bad if it was not set via 
	 * operating system dialog.  
	 * 
	 * This isn't perfect as there are
	 * Windows files names which don't appear to start
	 * 'C:\' or 'D:\', for example "\\server.example\share".
	 * 
	 * @param str
	 * @return
	 */
	public boolean badFileName (String str)
	{
		if ((str == null) || str.trim().equals(""))
		{
			return true;
		}
		else if (fileSetByOs)
		{
			return false;
		}
		else if (StaticProperties.isWindows)
		{
			if (str.length() < 3)
			{
				return false;
			} 
			char drive = str.charAt(0);
			char colon = str.charAt(1);
			char slash = str.charAt(2);
			// Requires a drive letter, a colon and a backslash. For "C:\b.zip", 'C' is in A-Z, ':'
			// matches and '\' matches, so the result is false (good); for "b.zip", 'a' is not ':'
			// so the result is true (bad).
			return 	!(( ('a' <= drive) && (drive <= 'z') ) ||
					( ('A' <= drive) && (drive <= 'Z') )) ||
			  		((colon != ':') || (slash != '\\'));
		}
		else if (!str.startsWith ("/"))
		{
			// On other systems only absolute paths pass, so "/tmp/b.zip" is good and "b.zip" is
			// bad.
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a file chooser.
	 */
	private void chooseFile ()
	{
		// An AWT FileDialog is modal, so setVisible blocks until the user closes it; a cancelled
		// dialog leaves getFile null and nothing changes.
		FileDialog chooser = new FileDialog(this, "Create Backup File", FileDialog.SAVE);
		chooser.setVisible(true);
		String dirName = chooser.getDirectory();
		String fileName = chooser.getFile();
		if ((fileName != null) && (dirName != null))
		{
			backupFile = new File (dirName, fileName);
			selectField.setText(backupFile.getPath());
			// Set after the text so the path is treated as dialog-chosen when createBackup
			// validates it.
			fileSetByOs = true;
			checkForReadiness();		
		}
	}
	
	/**
	 * determines whether the ok button should be enabled.
	 */
	private void checkForReadiness ()
	{
		// Whitespace-only text counts as empty and keeps OK disabled.
		if ((selectField.getText() != null) && !selectField.getText().trim().equals(""))
		{
			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
	}
	
	private JButton selectButton = new JButton ("...");	
	private JTextField selectField = new JTextField ();
	private JCheckBox archiveCheckBox = new JCheckBox ("Include archived data in backup");
	private JButton okButton = new JButton (" OK ");
	private JButton cancelButton = new JButton ("Cancel");
	
	private	JPanel selectPanel = new JPanel ();
	private	JPanel buttonsPanel = new JPanel ();
	private JPanel okPanel = new JPanel ();
	private JPanel cancelPanel = new JPanel ();
	
	/**
	 * True only while the field text came from the native dialog; a key typed in the field resets
	 * it.
	 */
	private boolean fileSetByOs = false; 
	private FrameManager manager;
	private File backupFile;
	
	
	/**
	 * Closes the frame.
	 */
	public void cancel ()
	{
		closeSelf();
	}

	/**
	 * Determines if the ok button is enabled or disabled.
	 */
	public boolean canSave()
	{
		return (okButton.isEnabled());
	}

	/**
	 * Creates the backup.
	 */
	public void save()
	{
		createBackup();
	}
}
