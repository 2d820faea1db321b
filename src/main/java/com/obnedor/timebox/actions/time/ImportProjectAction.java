/*
 * Imports projects from a file the user chooses. The file text is parsed into Project objects, and
 * any parse warnings are shown as dialogs. Projects with new keys are added at once. Projects
 * whose keys already exist are gathered and shown in one wrapped list, and the user decides
 * whether they replace the stored ones. Finally the preferences are saved, the cached type names
 * are reset, and the picker dialog reloads its types and tasks.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemReader;
import com.obnedor.timebox.BadCharacterException;
import com.obnedor.timebox.ImportTypeNotSpecifiedException;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DescriptorFileMismatchException;
import com.obnedor.timebox.entities.DescriptorPickerDialog;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ImportProjectAction extends TBAction {

    private static ImportProjectAction instance = new ImportProjectAction(); 
    
    public static ImportProjectAction getInstance() {
        return ImportProjectAction.instance;
    }
    
    
    
    private ImportProjectAction() {
        super("Import Projects...");
    }

    public void actionPerformed(ActionEvent e) {
       
		JFrame trackerFrame = TimeTracker.getInstance().getMasterFrame();
		PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
		DescriptorPickerDialog picker = TimeTracker.getInstance().getDescriptorPickerDialog();
        
        FileDialog chooser = new FileDialog(
                trackerFrame, "Choose Projects File", FileDialog.LOAD);
        chooser.setVisible(true);
        String dirName = chooser.getDirectory();
        String fileName = chooser.getFile();

        if ((fileName != null) && (dirName != null)) {
            File f = new File(dirName, fileName);            
            // The whole file is read into one string before parsing.
            String contents = FilesystemReader.readFromFile(f);

			// parseActivityTypes fills this list. After a warning exception, the loop below uses
			// whatever items the list already holds.
			List typesList = new ArrayList();
			try {
				PrefsManager.parseActivityTypes(contents, typesList);
			} catch (DescriptorFileMismatchException dfme) {
				int keepGoing = JOptionPane.showConfirmDialog(trackerFrame, 
					"TimeBox has determined that the file you are importing\n"
					+"consists of tasks, not projects. Continue anyway?",
					"File mismatch detected",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				
				// Only an explicit No stops the import; a Yes or a closed dialog continues with
				// the parsed items.
				if (keepGoing == JOptionPane.NO_OPTION) {
					return;
				}							
			} catch (ImportTypeNotSpecifiedException itnse) {
				// The exception carries a description of the first entry read, and the prompt
				// shows it to the user.
				String firstItem = itnse.getFirstItem();
				int keepGoing = JOptionPane.showConfirmDialog(trackerFrame, 
					"The file that you are importing may not contain any valid projects.\n"
					+"The first item it is attempting to read has these characteristics:\n" 
					+firstItem
					+"\nContinue importing the file anyway?" ,
					"Wrong file type detected",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);	
					
				if (keepGoing == JOptionPane.NO_OPTION) {
					return;
				}		
			
			} catch (BadCharacterException bce) {
                // Illegal characters only produce a notice; the import then goes on with the list
                // as filled so far.
                JOptionPane.showMessageDialog(trackerFrame,
                        bce.getMessage(),
                        "Illegal Values Encountered",
                        JOptionPane.INFORMATION_MESSAGE);
            }
				
			List dupes = new ArrayList();
			int added = 0;
			
			for (Iterator iter = typesList.iterator(); iter.hasNext(); ) {
				Project type = (Project) iter.next();
				String key = type.getKey();
				// New keys are added at once without overwriting. A duplicate key is held back for
				// the question below, except Off-clock, which is skipped silently and is never
				// offered for overwrite.
				if (ActivityManager.isDuplicateTypeKey(key)) {
					if (!key.equals("Off-clock")) {
						dupes.add(type);	
					}
				} else {
					prefsManager.addActivityType(type, false);
					added++;
				}
			}
			
			// With no new projects and no duplicates, nothing would change, so the method reports
			// this and returns before saving.
			if (added == 0 && dupes.size() == 0) {
                ExceptionManager.showException(
                        "No importable projects were found.");
				return;
			}
			
			if (dupes.size() > 0) {
				
				StringBuffer sb;
				int overwrite;
				int count;
				// The inner while drains the same iterator, so the outer loop body runs only once;
				// it builds one message for all duplicates.
				for (Iterator iter = dupes.iterator(); iter.hasNext(); ) {
					// The count approximates the current line width. Each key adds its length plus
					// 2, and at 65 or more the list wraps with an indent. For example, with ten
					// 8-letter keys the count goes 2, 12, 22, up to 62. The seventh key is still
					// joined with a comma and raises the count to 72. The eighth key then starts a
					// new line and resets the count to 2.
					count = 2;

					sb = new StringBuffer(
                            "TimeBox is trying to import some activity types"
                            + " whose keys match the keys\n");
					sb.append("of activity types that you have already entered. "
                            + "Those types are:\n\n  ");
					
					while (iter.hasNext()) {
						if (count >= 65) {
							sb.append(",\n  ");
							count = 2;
						} else {
							if (count > 2) {
								sb.append(", ");
							}
						}
						
						Project thisType = (Project) iter.next();
						
						sb.append(thisType.getKey());
						count += thisType.getKey().length() + 2;
					}
					sb.append("\n\nShould the new values be ignored? (Answering 'Yes' will cause\n");
					sb.append("nothing to change with the duplicate activity types. Answering\n");
					sb.append("'No' will cause the new values to overwrite the existing ones.)");
	
					overwrite = JOptionPane.showConfirmDialog(trackerFrame, 
							sb.toString(), 
							"Overwrite existing activity types?",
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
							
					// Yes means keep the stored values. Only No replaces every duplicate, by
					// adding it again with the overwrite flag set to true.
					if (overwrite == JOptionPane.NO_OPTION) {
						
						for (Iterator iter2 = dupes.iterator(); iter2.hasNext(); ) {
							Project at = (Project) iter2.next();
							prefsManager.addActivityType(at, true);
						}
					}
				}
			}

			// Saving happens before the caches are reset, and the picker is refreshed only after
			// the reset, so it shows the new names.
			prefsManager.savePrefs();
            ActivityManager.resetTypeNames();							
			picker.setTypes();	
			picker.setTasks();
        }           
    }
}
