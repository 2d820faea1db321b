/*
 * Restores days from a backup file the user picks. BackupImporter first checks how many of the
 * file's days already exist, and the answer chooses the prompt. If none exist, the import goes
 * ahead without a prompt. If all exist, a yes/no confirmation appears. If some exist, the user can
 * cancel, keep the existing days, or overwrite them. The answer sets two flags, goAhead and
 * overwriteAnyExisting, which control the final importBackup call. The main frame shows a wait
 * cursor only during the check and during the import.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.backup.BackupImporter;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ImportBackupAction extends TBAction {

    private static ImportBackupAction instance = new ImportBackupAction(); 
    
    public static ImportBackupAction getInstance() {
        return ImportBackupAction.instance;
    }
    
    private ImportBackupAction() {
        super("Import Backup File...");
    }

    public void actionPerformed(ActionEvent e) {
        
        
        // The file chosen in a native load dialog; the dialog blocks until the user picks a file
        // or cancels.
        File file = null;
		JFrame trackerFrame = TimeTracker.getInstance().getMasterFrame();
        FileDialog chooser = new FileDialog(
                trackerFrame, "Import Backup File", FileDialog.LOAD);
        chooser.setVisible(true);
        String dirName = chooser.getDirectory();
        String fileName = chooser.getFile();     
        
        
        // Cancelling the dialog leaves the name or directory null, so nothing is imported; the
        // code still falls through to completeBackup.
        if ((fileName != null) && (dirName != null)) {
			trackerFrame.setCursor(Cursor.WAIT_CURSOR);
            file = new File(dirName, fileName);
            BackupImporter importer = new BackupImporter(file);

			// goAhead is false until a branch below permits the import, so any path with no
			// decision imports nothing.
			boolean goAhead = false;	
			// overwriteAnyExisting starts true, which means overwrite existing days; only the
			// keep-existing choice in the partial-overlap prompt sets it to false.
			boolean overwriteAnyExisting = true;		
			// The default matters only if verifyBackup throws, and in that case the method returns
			// before the value is read.
			int overwriteSitch = BackupImporter.OVERWRITE_NONE;			
			
			try {
				// verifyBackup reports which existing days the backup would overwrite: none, some
				// or all.
				overwriteSitch = importer.verifyBackup();
			} catch (Exception ex) {
                ExceptionManager.showException(
                        "Error trying restore file " + file, ex);
				// The cursor is reset here because the early return skips the reset below; this
				// path also skips completeBackup.
				trackerFrame.setCursor(Cursor.DEFAULT_CURSOR);
				return;
			}
			
			trackerFrame.setCursor(Cursor.DEFAULT_CURSOR);

			if (overwriteSitch == BackupImporter.OVERWRITE_ALL) {
				JOptionPane pane = new JOptionPane("All of days contained within the backup file\n"
					+"already exist on your system.\n"
					+"If you continue restoring the backup,\n"
					+"all of your existing data will be overwritten.\n"
					+"Is this what you want to do?",
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.YES_NO_OPTION);
					
				JDialog dialog = pane.createDialog(trackerFrame,
					"Confirm Overwrite Data");
				dialog.show();
				
				// getValue is null when the dialog is closed without a button; the method then
				// returns without importing and without calling completeBackup.
				Object selectedValue = pane.getValue();

				if (selectedValue == null) {
					return;
				} else {
					try {
						// With YES_NO_OPTION the value is a boxed option constant, so the cast
						// works; a No answer leaves goAhead false.
						int i = ((Integer)selectedValue).intValue();
						if (i == JOptionPane.YES_OPTION) {
							goAhead = true;
						}
					} catch (Exception ex) {
                        ExceptionManager.showException(
                                "Unable to restore backup file " 
                                + file.getName(), ex);
					}	
				}						
			} else if (overwriteSitch == BackupImporter.OVERWRITE_SOME) {
				Object[] options = {"Cancel this operation altogether", 
					"Don't overwrite existing days; restore other backed-up days",
					"Overwrite all existing days"};
					
					
				JOptionPane pane = new JOptionPane("Some of the days contained within the backup file already\n"
					+"exist on your system. If you continue restoring the backup,\n"
					+"some of your existing data will be overwritten.\n"
					+"What would you like to do?",
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION);
				
				// Adding selection values turns the pane into an input chooser, so the answer is
				// read through getInputValue rather than getValue.
				pane.setSelectionValues(options);
				JDialog dialog = pane.createDialog(trackerFrame,
					"Confirm Overwrite Data");
				dialog.show(); 
				
				Object selectedValue = pane.getInputValue();
				
				// The returned choice is compared by identity with the options array entries.
				// Option 2 overwrites all days, option 1 restores only new days without
				// overwriting, and option 0 cancels. A null choice returns at once and skips
				// completeBackup.
				if (selectedValue == null) {
					return;
				} else if (selectedValue == options[2]) {
					// if user has selected 3rd option - then set overwrite to 'all'
					goAhead = true;
				} else if (selectedValue == options[1]) {
                    goAhead = true;
                    overwriteAnyExisting = false;
                } else if (selectedValue == options[0]) {
                    goAhead = false;
                } 
			} else if (overwriteSitch == BackupImporter.OVERWRITE_NONE) {
				// No overlap means there is nothing to confirm, so the import runs with
				// overwriteAnyExisting still true.
				goAhead = true;
			}
				
			if (goAhead) {
				trackerFrame.setCursor(Cursor.WAIT_CURSOR);
				
				try {
					// Import errors are reported but not rethrown, so the cursor reset and
					// completeBackup below still run.
					importer.importBackup(overwriteAnyExisting);
				} catch (Exception ex) {
                    ExceptionManager.showException(
                            "Unable to import backup file: " 
                            + file.getName(), ex);
				}
				
				trackerFrame.setCursor(Cursor.DEFAULT_CURSOR);
			}
		}

        // This call runs after a cancelled file dialog, a declined prompt or a finished import,
        // but not after the early returns above.
        TimeTracker.getInstance().completeBackup();
	}
}
