package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemReader;
import com.obnedor.filesystem.FilesystemWriter;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;

import java.io.File;
import java.io.FileFilter;

/**
 * Utility class to scan data files and fix every occurrence of information that
 * contains the entity "&" by replacing it with "+".
 */
public class EntityFixer {
	
	/**
	 * Fixes data files by, in-situ, replacing occurrences of the "&" entity with "+".
	 * @param includeArchives	whether or not to fix archive data files as well as current ones.
	 * @return the number of files fixed
	 */
	public int fixDataFiles(boolean includeArchives){
		// Counts only files whose rewrite succeeded, not files merely found to contain '&'.
		int numFixedFiles = 0;
		File[] baseDirs = new File[]{new File(TimeWriter.getCurrentDataDir()), new File(TimeWriter.getCurrentArchiveDir())}; 
		// j = 0 is the current data directory and j = 1 the archive directory, so archives are
		// scanned only when includeArchives is true.
		for(int j = 0; (includeArchives && j < 2) || (!includeArchives && j < 1); j++){
			File baseDir = baseDirs[j];
			// Only subdirectories of the base directory are scanned. listFiles returns null when
			// the directory is missing or unreadable, which the loop condition below checks.
			File[] weekDirs = baseDir.listFiles(new FileFilter(){
				public boolean accept(File testFile) {
					return testFile.isDirectory();
				}
			});
			for(int i = 0; weekDirs != null && i < weekDirs.length; i++){
				File[] days = weekDirs[i].listFiles(new FileFilter(){
					public boolean accept(File testFile) {
						return testFile.isFile();
					}
				});
				for(int k = 0; days != null && k < days.length; k++){
					File dataFile = days[k];
					//read the contents
					String fileContents = FilesystemReader.readFromFile(dataFile);
					// Files without '&' are neither backed up nor rewritten.
					if(fileContents.indexOf("&") != -1){
						//we've got a problem
						//backup
						File tmpFile = null;
						String tmpFileName = dataFile.getName() + ".tmp";
						tmpFile = new File(dataFile.getParentFile(), tmpFileName);
						// The backup is removed at JVM exit even if the delete after the rewrite
						// never runs.
						tmpFile.deleteOnExit();
						boolean backupSuccess;
						boolean restoreFailed = false;
						try {
							FilesystemWriter.copyFile(dataFile, tmpFile);
							backupSuccess = true;
						} catch (Exception e) {
							backupSuccess = false;
                        }
						// If the backup copy failed, the data file is left untouched and is not
						// counted.
						if(backupSuccess){
							// Every '&' becomes '+', e.g. "R&D & QA" becomes "R+D + QA".
							fileContents = fileContents.replace('&', '+');
							try {
								FilesystemWriter.writeToFile(dataFile, fileContents);
								numFixedFiles += 1;
							} catch (Exception e) {
								//uggh
								ExceptionManager.writeToLogFile("Error writing entity-fixed content to data file: "
								        + ExceptionManager.extractStackTrace(e));
                                //recover the backup
                                boolean renameSuccess = tmpFile.renameTo(dataFile);
                                // If the rename fails, the backup's contents are written over the
                                // data file instead.
                                if(!renameSuccess){
									String buFileContents = FilesystemReader.readFromFile(tmpFile);
									try {
										FilesystemWriter.writeToFile(dataFile, buFileContents);
									} catch (Exception e1) {
										//another problem. very bad.
										restoreFailed = true;
										ExceptionManager.writeToLogFile(
										        "Error restoring entity-fix backup file: " 
										        + ExceptionManager.extractStackTrace(e1));
                                    }
                                }
                            }
							//delete the backup, or keep a lasting copy of it in the account folder, outside
							//the week folders, if the data file could not be restored
							if(restoreFailed){
								try {
									FilesystemWriter.copyFile(tmpFile, new File(TimeWriter.getCurrentAccountDir(), dataFile.getName() + ".bak"));
								} catch (Exception e2) {
									ExceptionManager.writeToLogFile("Error keeping entity-fix backup file: "
									        + ExceptionManager.extractStackTrace(e2));
								}
							} else if(tmpFile.exists())
								tmpFile.delete();
                        }
                    }
                }
            }
        }
		return numFixedFiles;
    }
	
	/**
	 * Fixes project type keys that contain the "&" entity, and saves the prefs
	 * if any key was changed.
	 * @return  the number of project keys modified
	 */
	public int fixProjects(){
		//simply fix current types.
		//no fixing of the types and tasks in the data files.
		int numFixedProjects = 0;
		Project[] types = ActivityManager.getAllTypes();
		int len = types.length;
		for(int i = 0; i < len; i++){
			Project type = types[i];
			String key = type.getKey();
			// Only keys containing '&' are changed and counted.
			if(key.indexOf("&") == -1){
				continue;
			}
			key = key.replace('&', '+');
			type.setKey(key);
			numFixedProjects += 1;
		}
		
		// Prefs are saved once, and only when at least one key changed.
		if(numFixedProjects > 0){
			TimeTracker.getInstance().savePrefs();
		}
		return numFixedProjects;
	}
	
	/**
	 * Fixes task keys that contain the "&" entity, and saves the prefs
	 * if any key was changed.
	 * @return  the number of task keys modified
	 */
	public int fixTasks(){
		int numFixedTasks = 0;
		Task[] tasks = ActivityManager.getAllTasks();
		int len = tasks.length;
		for(int i = 0; i < len; i++){
			Task task = tasks[i];
			String key = task.getKey();
			if(key.indexOf("&") == -1){
				continue;
			}
			key = key.replace('&', '+');
			task.setKey(key);
			numFixedTasks += 1;
		}
		
		// Prefs are saved once, and only when at least one key changed.
		if(numFixedTasks > 0){
			TimeTracker.getInstance().savePrefs();
		}
		return numFixedTasks;
	}
}
