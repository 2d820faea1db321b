/*
 * Loads the preferences container from PrefsFactory at construction and publishes it through the
 * static prefs field. When no stored preferences exist, it rebuilds activity types and tasks from
 * TimeTracker's backup files. Otherwise it hands the stored types and tasks to ActivityManager. It
 * keeps at most one ActivitiesFrame and one PrefsFrame reference, which cancelFrame clears when a
 * window closes. Two static parsers turn line-separated, tab-separated text into ActivityType and
 * Task arrays and can optionally append each entry to a caller's list.
 */
package com.obnedor.timebox;

import com.obnedor.filesystem.FilesystemReader;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

public class PrefsManager {

    private ActivitiesFrame actsFrame;
    private PrefsFrame prefsFrame;
    private PrefsContainer prefsContainer;
    private PrefsFactory prefsFactory;
    private TimeTracker manager;
    /**
     * This is false until stored preferences are found or savePrefs runs.
     */
    private boolean havePrefs;

    private File propertiesFile = new File(TimeWriter.getRootPrefsDir(),"tb.properties");

    private static final String accountLabel = "account";
    private static final String separator    = "=";

    /** Creates a new instance of PrefsManager */
	public PrefsManager(TimeTracker manager) {
		this.manager = manager;
		prefsFactory = new PrefsFactory();
		prefsContainer = prefsFactory.getPrefsContainerInstance();
		// PrefsFrame reads the time format and totals through this static field.
		prefs = prefsContainer;
		// With no stored prefs, types and tasks are rebuilt from the backups. havePrefs becomes true only
		// if that succeeds and savePrefs runs.
		if (!prefsContainer.isExisting()) {
			ActivityType[] activityTypes = reconstructActivityTypes();
			Task[] tasks = reconstructTasks();
			if (tasks != null) {
				prefsContainer.setTasks(tasks);
			}
			// If only tasks are recovered, they stay in the container without being saved, and
			// havePrefs stays false.
			if (activityTypes != null) {
				prefsContainer.setActivityTypes(activityTypes);
				savePrefs();
			}
		} else {
			havePrefs = true;
			ActivityManager.setAllTypes(prefsContainer.getActivityTypes());
			ActivityManager.setAllTasks(prefsContainer.getTasks());
		}
	}

	public boolean hasPrefs() { return havePrefs; }

	public void notifyPrefsHaveChanged() {
		ActivityManager.resetTypeNames();
		ActivityManager.resetTaskNames();
	}

	/**
	 * The flag is set before writing, and TimeTracker is then asked to rewrite its type and task
	 * backups from the current state.
	 */
	public void savePrefs() {
		havePrefs = true;
		prefsFactory.savePrefsContainer(prefsContainer);
		manager.saveActivityTypesBackup();
		manager.saveTasksBackup();
	}

	/**
	 * Clearing a reference makes the next show call build a new window. Closing the activities
	 * frame also re-enables the import-settings menu item that showActivitiesFrame disabled.
	 */
	public void cancelFrame(Object winObject) {
		if (winObject instanceof ActivitiesFrame) {
			actsFrame = null;
			manager.okayToEnableImportSettingsMenuItem(true);
		} else if (winObject instanceof PrefsFrame) {
			prefsFrame = null;
		}
		System.gc();
	}


	/**
	 * An entry is replaced only when replace is true and ActivityManager already knows the key.
	 * Otherwise it is appended. With no container, nothing happens.
	 */
	public void addActivityType(ActivityType at, boolean replace) {
		if (prefsContainer != null) {
			if (replace && ActivityManager.isDuplicateTypeKey(at.getKey())) {
				prefsContainer.replaceActivityType(at);
			} else {
				prefsContainer.addActivityType(at);
			}
		}
	}

	public void addTask(Task t, boolean replace) {
		if (prefsContainer != null) {
			if (replace && ActivityManager.isDuplicateTaskKey(t.getKey())) {
				prefsContainer.replaceTask(t);
			} else {
				prefsContainer.addTask(t);
			}
		}
	}


	public void setUseAccounts(boolean b) {
		manager.setUseAccounts(b);
	}

	public boolean useAccounts() {
		return manager.useAccounts();
	}

	public void guiItemChanged() {
		manager.guiItemChanged();
	}

	/**
	 * An existing frame is reused. The import-settings menu item stays disabled until cancelFrame
	 * receives this frame.
	 */
	public void showActivitiesFrame() {
		if (actsFrame == null) {
			actsFrame = new ActivitiesFrame(manager.getMasterFrame(), false, this, prefsContainer);
		}
		actsFrame.setVisible(true);
		actsFrame.requestFocus();
		manager.okayToEnableImportSettingsMenuItem(false);
	}

	/**
	 * An existing dialog is reused, but PrefsFrame.closeMe clears the reference, so each opening
	 * after a close builds a new dialog with current values.
	 */
	public void showPrefsFrame() {
		if (prefsFrame == null) {
			prefsFrame = new PrefsFrame(manager.getMasterFrame(), this, prefsContainer);
		}
		prefsFrame.setVisible(true);
	}


	/**
	* If the saved prefs somehow go missing, try to reconstitute
	* the user's activity types from the last auto-backup of their
	* types.
	*/
	private ActivityType[] reconstructActivityTypes() {
		// This returns null when the backup is missing or parsing throws. Parsing throws both for
		// a backup with no "@@@#" header line and for one carrying the task header.
		File backupFile = TimeTracker.getActivityTypeBackupFile();
		if (!backupFile.exists()) return null;
		String rawTypes = FilesystemReader.readFromFile(backupFile);
		ActivityType[] activityTypes = null;
		try {
			activityTypes = parseActivityTypes(rawTypes, null);
		} catch (Exception e) {
			activityTypes = null;
		}
		return activityTypes;
	}

	/**
	* If the saved prefs somehow go missing, try to reconstitute
	* the user's tasksfrom the last auto-backup of their tasks.
	*/
	private Task[] reconstructTasks() {
		File backupFile = TimeTracker.getTaskBackupFile();
		if (!backupFile.exists()) return null;
		String rawTasks = FilesystemReader.readFromFile(backupFile);
		Task[] tasks = null;
		try {
			tasks = parseTasks(rawTasks, null);
		} catch (Exception e) {
			tasks = null;
		}
		return tasks;
	}

	/**
	 * This reports whether a frame reference is held, from show until cancelFrame, not whether the
	 * frame is visible.
	 */
	public boolean actsFrameIsShowing() { return (actsFrame != null); }

	public static PrefsContainer prefs = null;

	/**
	* Parse a block of read-in text to reconstruct
	* an array of user activity types.
	*/
    public static ActivityType[] parseActivityTypes(String rawTypes, List activityList) throws DescriptorFileMismatchException, ImportTypeNotSpecifiedException {
        DescriptorFileMismatchException dfme = null;
        ImportTypeNotSpecifiedException itnse = null;
        // StringTokenizer treats each character of the separator as a delimiter and skips empty
        // tokens, so blank lines are neither counted nor parsed.
        StringTokenizer tok = new StringTokenizer(rawTypes, TimeWriter.lineSep);
        int tokSize = tok.countTokens();
        ActivityType[] activityTypes = new ActivityType[tokSize];
        int i = 0;
        int fileLine = 0;
        while (tok.hasMoreTokens()) {
        	fileLine++;
            String thisTok = tok.nextToken();
            // A first line starting with "@@@#" is a header. It shrinks the array by one and is
            // skipped. The task header records a mismatch, but parsing carries on and the
            // exception is thrown only at the end, after activityList has been filled.
            if (fileLine == 1) {
if (thisTok.startsWith("@@@#")) { // if file has one of the header lines.
	activityTypes = new ActivityType[tokSize-1];
	if (thisTok.equals("@@@#task#@@@")) {
		dfme = new DescriptorFileMismatchException(1);
	}
	continue; // Proceed as if nothing is wrong.
} else { // No header line: describe the first entry in the exception.
	// With no header, the first line is still parsed as data below. This block only describes its
	// fields 0, 1 and 4 for the exception, and a value of 50 or more characters is cut to its
	// first 49 plus "...".
	StringTokenizer badTok = new StringTokenizer(thisTok, "\t");
	StringBuffer sb = new StringBuffer();
	for (int count=0; badTok.hasMoreTokens() && count < 5; count++){
		String s = badTok.nextToken();
		switch(count) {
			case 0 :
				sb.append(" id="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); sb.append("\n");
				break;
			case 1 :
				sb.append(" nickname="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); sb.append("\n");
				break;
			case 4 :
				sb.append(" description="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); break;
		}
	}
	itnse = new ImportTypeNotSpecifiedException(sb.toString());
}
            }
            // Fields are key, nickname, active, locked and description, and any further fields are
            // ignored. Empty fields are skipped by the tokenizer, so an empty nickname shifts the
            // later fields one place left. The active and locked flags are true only for "true",
            // in any case.
            StringTokenizer tok2 = new StringTokenizer(thisTok, "\t");
            ActivityType at = new ActivityType();
            int count = 0;
            while (tok2.hasMoreTokens()) {
                String s = tok2.nextToken();
                if (s == null) {
                	s = "";
                }
                switch(count) {
                    case 0 : at.setKey(s); break;
                    case 1 : at.setNickName(s); break;
                    case 2 : at.setActive((new Boolean(s)).booleanValue()); break;
                    case 3 : at.setLocked((new Boolean(s)).booleanValue()); break;
                    case 4 : at.setDescription(s); break;
                }
                count++;
            }
            activityTypes[i++] = at;
            if (activityList != null) activityList.add(at);
        }
// At most one exception is set, since the first line either has a header or lacks one. Empty input
// returns an empty array.
if (dfme != null) throw dfme;
if (itnse != null) throw itnse;
        return activityTypes;
    }

	/**
	* Parse a block of read-in text to reconstruct
	* an array of user task.
	*/
    public static Task[] parseTasks(String rawTasks, List taskList) throws DescriptorFileMismatchException, ImportTypeNotSpecifiedException {
        DescriptorFileMismatchException dfme = null;
        ImportTypeNotSpecifiedException itnse = null;
        StringTokenizer tok = new StringTokenizer(rawTasks, TimeWriter.lineSep);
        int tokSize = tok.countTokens();
        Task[] tasks = new Task[tokSize];
        int i = 0;
        int fileLine = 0;
        while (tok.hasMoreTokens()) {
        	fileLine++;
            String thisTok = tok.nextToken();
            if (fileLine == 1) {
if (thisTok.startsWith("@@@#")) {
	tasks = new Task[tokSize-1];
	if (thisTok.equals("@@@#project#@@@")) {
		dfme = new DescriptorFileMismatchException(1);
	}
	continue; // Proceed as if nothing is wrong.
} else {

	StringTokenizer badTok = new StringTokenizer(thisTok, "\t");
	StringBuffer sb = new StringBuffer();
	for (int count=0; badTok.hasMoreTokens() && count < 5; count++){
		String s = badTok.nextToken();
		switch(count) {
			case 0 :
				sb.append("id="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); sb.append("; ");
				break;
			case 1 :
				sb.append("nickname="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); sb.append("; ");
				break;
			case 4 :
				sb.append("description="); sb.append((s.length() < 50) ? (s) : (s.substring(0, 49) + "...")); break;
		}
	}
	itnse = new ImportTypeNotSpecifiedException(sb.toString());
}
            }
            StringTokenizer tok2 = new StringTokenizer(thisTok, "\t");
            Task t = new Task();
            int count = 0;
            while (tok2.hasMoreTokens()) {
                String s = tok2.nextToken();
                if (s == null) {
                	s = "";
                }
                switch(count) {
                    case 0 : t.setKey(s); break;
                    case 1 : t.setNickName(s); break;
                    case 2 : t.setActive((new Boolean(s)).booleanValue()); break;
                    case 3 : t.setLocked((new Boolean(s)).booleanValue()); break;
                    case 4 : t.setDescription(s); break;
                }
                count++;
            }
            // After a header line the array has one slot fewer than the tokens, and the skipped
            // header keeps the index within that size.
            tasks[i++] = t;
            if (taskList != null) taskList.add(t);
        }
if (dfme != null) throw dfme;
if (itnse != null) throw itnse;
        return tasks;
    }


}
