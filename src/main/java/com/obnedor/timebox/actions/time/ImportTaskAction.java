/*
 * Imports tasks from a file the user chooses, using the same steps as the project import but with
 * Task objects. The file text is parsed into a list, and parse warnings are shown as prompts.
 * Tasks with new keys are added directly, and tasks with existing keys are gathered into one
 * wrapped list. A single yes/no answer decides whether those duplicates replace the stored tasks.
 * The preferences are then saved, the task-name cache is reset, and the picker reloads.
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
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ImportTaskAction extends TBAction {

    private static ImportTaskAction instance = new ImportTaskAction(); 
    
    public static ImportTaskAction getInstance() {
        return ImportTaskAction.instance;
    }
    
    
    
    private ImportTaskAction() {
        super("Import Tasks...");
    }

    public void actionPerformed(ActionEvent e) {
       
		JFrame trackerFrame = TimeTracker.getInstance().getMasterFrame();
		PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
		DescriptorPickerDialog picker = TimeTracker.getInstance().getDescriptorPickerDialog();
        
		FileDialog chooser = new FileDialog(
				trackerFrame, "Choose Tasks File", FileDialog.LOAD);
		chooser.setVisible(true);
		String dirName = chooser.getDirectory();
		String fileName = chooser.getFile();

        if ((fileName != null) && (dirName != null)) {
            File f = new File(dirName, fileName);            
            // The whole file is read into one string before parsing.
            String contents = FilesystemReader.readFromFile(f);
            
			// parseTasks fills this list. After a warning exception, the loop below uses whatever
			// items the list already holds.
			List tasksList = new ArrayList();
			try {
				PrefsManager.parseTasks(contents, tasksList);
			} catch (DescriptorFileMismatchException dfme) {			
				int keepGoing = JOptionPane.showConfirmDialog(trackerFrame, 
					"TimeBox has determined that the file you are importing\n"
					+"consists of projects, not tasks. Continue anyway?",
					"File mismatch detected",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				
				// Only an explicit No stops the import; a Yes or a closed dialog continues with
				// the parsed tasks.
				if (keepGoing == JOptionPane.NO_OPTION) {
					return;
				}
			} catch (ImportTypeNotSpecifiedException itnse) {
				// The exception carries a description of the first entry read, and the prompt
				// shows it to the user.
				String firstItem = itnse.getFirstItem();
				int keepGoing = JOptionPane.showConfirmDialog(trackerFrame, 
					"The file that you are importing may not contain any valid tasks.\n"
					+"The first item it is attempting to read has these characteristics:\n" 
					+firstItem
					+"\nContinue importing the file anyway?" ,
					"Wrong file type detected",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);	
					
				if (keepGoing == JOptionPane.NO_OPTION) {
					return;
				}		
			
			} catch (BadCharacterException bce) {
                // Illegal characters only produce a notice; processing goes on with the tasks
                // parsed so far.
                JOptionPane.showMessageDialog(trackerFrame,
                        bce.getMessage(),
                        "Illegal Values Encountered",
                        JOptionPane.INFORMATION_MESSAGE);
            }
				
			List dupes = new ArrayList();
			int added = 0;
			
			for (Iterator iter = tasksList.iterator(); iter.hasNext(); ) {
				Task task = (Task) iter.next();
				String key = task.getKey();
				
				// New keys are added at once without overwriting. A duplicate key is held back for
				// the question below, except Not specified, which is skipped silently and is never
				// offered for overwrite.
				if (ActivityManager.isDuplicateTaskKey(key)) {
					if (!key.equals("Not specified")) {
						dupes.add(task);
					} 
				} else {
					prefsManager.addTask(task, false);
					added++;
				}
			}
			
			
			// With no new tasks and no duplicates, nothing would change, so the method reports
			// this and returns before saving.
			if (added == 0 && dupes.size() == 0) {
                ExceptionManager.showException(
                        "No importable tasks were found.");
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
					// 2, and at 65 or more the list wraps with an indent. For example, with
					// 20-character keys the count goes 2, 24, 46, 68. The fourth key therefore
					// starts a new line and the count resets to 2.
					count = 2;

					sb = new StringBuffer(
                            "TimeBox is trying to import some tasks"
                            + " whose keys match the keys\n");
					sb.append("of projects that you have already entered. "
                            + "Those tasks are:\n\n  ");
					
					while (iter.hasNext()) {
						if (count >= 65) {
							sb.append(",\n  ");
							count = 2;
						} else {
							if (count > 2) {
								sb.append(", ");
							}
						}
						
						Task thisTask = (Task) iter.next();
						
						sb.append(thisTask.getKey());
						count += thisTask.getKey().length() + 2;
					}
					sb.append("\n\nShould the new values be ignored? (Answering 'Yes' will cause\n");
					sb.append("nothing to change with the duplicate tasks. Answering\n");
					sb.append("'No' will cause the new values to overwrite the existing ones.)");
	
					overwrite = JOptionPane.showConfirmDialog(trackerFrame, 
							sb.toString(), 
							"Overwrite existing tasks?",
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
							
					// Yes keeps the stored tasks. Only No replaces every duplicate, by adding it
					// again with the overwrite flag set to true.
					if (overwrite == JOptionPane.NO_OPTION) {
						
						for (Iterator iter2 = dupes.iterator(); iter2.hasNext(); ) {
							Task t = (Task) iter2.next();
							prefsManager.addTask(t, true);
						}
					}
				}
			}

			// Saving happens before the task-name cache is reset, and the picker is refreshed only
			// after the reset, so it shows the new names.
			prefsManager.savePrefs();
            ActivityManager.resetTaskNames();							
			picker.setTypes();	
			picker.setTasks();
        }           
    }
}
