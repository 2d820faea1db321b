/*
 * Sets up the project and task preferences at startup, runs the activities and preferences
 * windows, and turns backup text into Project and Task arrays. The constructor gets a
 * PrefsContainer from PrefsFactory and publishes it in the static prefs field. When no stored
 * container exists, it rebuilds projects and tasks from the backup files with parseActivityTypes
 * and parseTasks, then saves. On both paths it then copies types and tasks into ActivityManager,
 * which addActivityType and addTask consult to choose between replace and add. savePrefs writes
 * the container and then has TimeTracker write both backup files, so the two formats stay in step.
 */
package com.obnedor.timebox.prefs;

import com.obnedor.filesystem.FilesystemReader;
import com.obnedor.timebox.BadCharacterException;
import com.obnedor.timebox.ImportTypeNotSpecifiedException;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.ActivitiesFrame;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DescriptorFileMismatchException;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Manages the ActivitiesFrame and PrefsFrame, loading and saving of prefs, and parsing of
 * project and task descriptor text (as stored in the backup files).
 */
public class PrefsManager {
  /**
   * Held from the first showActivitiesFrame until cancelFrame receives an ActivitiesFrame. A
   * non-null value is what isActivitiesFrameActive and actsFrameIsShowing report, whether or not
   * the window is visible.
   */
  private ActivitiesFrame actsFrame;
  private PrefsFrame prefsFrame;
  /**
   * Set in the constructor when stored prefs exist, and in savePrefs otherwise, so it is true
   * after construction on both paths.
   */
  private boolean havePrefs;
  private PrefsContainer prefsContainer;
  private PrefsFactory prefsFactory;
  private TimeTracker manager;
  private File propertiesFile = new File(TimeWriter.getRootPrefsDir(),"tb.properties");
  private static final String accountLabel = "account";
  private static final String separator = "=";

  public PrefsManager(TimeTracker ttmanager) {
    manager = ttmanager;
    prefsFactory = new PrefsFactory();
    prefsContainer = prefsFactory.getPrefsContainerInstance();
    // Publishes the same container through the static prefs field, so code without a PrefsManager
    // reference can reach it.
    prefs = prefsContainer;

    if(!prefsContainer.isExisting()) {
      // no prefs file: reconstruct projects and tasks from the backup files, if present.
      Project[] pTypes = reconstructActivityTypes();
      // A null array means the backup file was missing or failed to parse, and the container keeps
      // the types it started with; the same holds for tasks below.
      if(pTypes != null) {
        prefsContainer.setActivityTypes(pTypes);
      }

      Task[] pTasks = reconstructTasks();
      if(pTasks != null) {
        prefsContainer.setTasks(pTasks);
      }

      // Saving here also sets havePrefs and rewrites both backup files from the reconstructed
      // data.
      savePrefs();

    }
    else {
      havePrefs = true;
    }
    // update the ActivityManager with values read from prefs file.
    ActivityManager.setAllTypes(prefsContainer.getActivityTypes());
    // Runs on both constructor paths, so ActivityManager mirrors the container after construction.
    // The duplicate-key checks in addActivityType and addTask depend on this.
    ActivityManager.setAllTasks(prefsContainer.getTasks());
  }

  public boolean hasPrefs() {
    return havePrefs;
  }

  public void notifyPrefsHaveChanged() {
    // Calls ActivityManager's reset methods for type and task names so that later name lookups
    // reflect edited data.
    ActivityManager.resetTypeNames();
    ActivityManager.resetTaskNames();
  }

  public void savePrefs() {
    // The container is written first. TimeTracker then writes the activity-type and task backup
    // files, which reconstructActivityTypes and reconstructTasks read back when no stored
    // container exists.
    havePrefs = true;

    prefsFactory.savePrefsContainer(prefsContainer);

    // also save prefs in backup format!
    manager.saveActivityTypesBackup();
    manager.saveTasksBackup();
  }

  public void cancelFrame(Object frameInstance) {
    // Dropping the reference makes the next show call build a new frame. Objects of any other type
    // are ignored.
    if(frameInstance instanceof ActivitiesFrame) {
      actsFrame = null;
    }
    else if(frameInstance instanceof PrefsFrame) {
      prefsFrame = null;
    }
  }

  public void addActivityType(Project at, boolean replace){
    if(prefsContainer == null) {
      // not yet initialized, do nothing.
    }
    else {
      // Replacement needs both the flag and a key ActivityManager already knows. For example,
      // replace=true with a new key falls through to a plain add.
      if(replace && ActivityManager.isDuplicateTypeKey(at.getKey())) {
        prefsContainer.replaceActivityType(at);
      }
      else {
        prefsContainer.addActivityType(at);
      }
    }
  }

  public void addTask(Task t, boolean replace) {
    if(prefsContainer == null) {
      // not yet initialized, do nothing.
    }
    else {
      // Same rule as addActivityType: the flag alone does not replace an unknown task key.
      if(replace && ActivityManager.isDuplicateTaskKey(t.getKey())) {
        prefsContainer.replaceTask(t);
      }
      else {
        prefsContainer.addTask(t);
      }
    }
  }

  /**
   * Sets the value of the global boolean "useAccounts".
   * @param isTrue
   */
  public void setUseAccounts(boolean isTrue) {
    manager.setUseAccounts(isTrue);
  }

  public boolean useAccounts() {
    return TimeTracker.useAccounts();
  }

  /*
   --------------------------------------------------------------------
     Notify TimeTracker about any changes to the GUI.
   --------------------------------------------------------------------
  */
  public void guiItemChanged() {
    manager.guiItemChanged();
  }
  /*
   --------------------------------------------------------------------
     Below methods manage the activities and preferences UI.
   --------------------------------------------------------------------
  */
  public void showActivitiesFrame() {
    // The first call builds the frame on this manager's container; later calls reuse it and bring
    // it to the front before showing it.
    if(actsFrame == null) {
      actsFrame = new ActivitiesFrame(manager.getMasterFrame(),false,this,prefsContainer);
    }
    else {
      actsFrame.toFront();
    }
    actsFrame.setVisible(true);
  }

  public boolean isActivitiesFrameActive() {
    if(actsFrame != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public void showPrefsFrame() {
    // Unlike showActivitiesFrame, an existing frame is only made visible again, not brought to the
    // front.
    if(prefsFrame == null) {
      prefsFrame = new PrefsFrame(manager.getMasterFrame(),this,prefsContainer);
    }
    prefsFrame.setVisible(true);
  }

  private Project[] reconstructActivityTypes() {
    File atbFile = TimeTracker.getActivityTypeBackupFile();
    if(!atbFile.exists()) {
      return null;
    }

    String atString = FilesystemReader.readFromFile(atbFile);
    Project[] activityTypes = null;
    try {
      // Any exception, including a file-kind mismatch or a bad-character one, discards the whole
      // result. One rejected line therefore loses every project in the file.
      activityTypes = parseActivityTypes(atString,null);
    }
    catch (Exception e) {
      return null;
    }

    return activityTypes;
  }

  private Task[] reconstructTasks() {
    File tbFile = TimeTracker.getTaskBackupFile();
    if(!tbFile.exists()) {
      return null;
    }

    String tString = FilesystemReader.readFromFile(tbFile);
    Task[] tasks = null;
    try {
      tasks = parseTasks(tString,null);
    }
    catch (Exception e) {
      // Same as reconstructActivityTypes, except that the stack trace is printed before null is
      // returned.
      e.printStackTrace();
      return null;
    }

    return tasks;
  }

  public boolean actsFrameIsShowing() {
    if(actsFrame != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Shared reference to the current prefs container.
   */
  public static PrefsContainer prefs = null;

  /**
   * Parses one project per line from tab-separated fields: key, nickname, active, locked,
   * description. Further fields are ignored. Every accepted line is added to activityList when one
   * is given, even if an exception follows, because all exceptions are thrown only after the loop
   * ends.
   */
  public static Project[] parseActivityTypes(String s, List activityList) throws DescriptorFileMismatchException,
      ImportTypeNotSpecifiedException, BadCharacterException {
    DescriptorFileMismatchException dfme = null;
    ImportTypeNotSpecifiedException itnse = null;
    List logErrors = null;
    // Each character of TimeWriter.lineSep acts as a line separator. Runs of separators yield no
    // empty tokens, so blank lines are skipped.
    StringTokenizer tok = new StringTokenizer(s,TimeWriter.lineSep);
    int tokSize = tok.countTokens();
    // Sized for every line, then reallocated one shorter when the first line is a header, so each
    // remaining line still gets a slot.
    Project[] activityTypes = new Project[tokSize];
    int i = 0;
    int fileLine = 0;
    String thisTok = null;
    lines:
    while(tok.hasMoreTokens()) {
      fileLine++;
      thisTok = tok.nextToken();
      if(fileLine == 1) {
        // A first line starting with @@@# is a header and is not parsed as a project. Only the
        // exact task marker counts as the wrong file kind; any other header is accepted.
        if(thisTok.startsWith("@@@#")) {
          activityTypes = new Project[tokSize-1];
          if(thisTok.equals("@@@#task#@@@")) {
            // file contains task, not project, information.
            dfme = new DescriptorFileMismatchException(DescriptorFileMismatchException.ACTUAL_TASK);
          }
          continue;
        }
        else {
          // Without a header the line is still parsed below as a project. An
          // ImportTypeNotSpecifiedException is also recorded, and its message shows the line's id,
          // nickname and description; fields 2 and 3 are read but not shown.
          StringTokenizer tok2 = new StringTokenizer(thisTok,"\t");
          StringBuffer sb = new StringBuffer();
          for(int j = 0; (tok2.hasMoreTokens() && j < 5); j++) {
            String tok2tok = tok2.nextToken();
            switch(j) {
              case 0: {
                sb.append(" id=");
                // A value of 50 characters or more is cut to its first 49 plus "...". For example,
                // a 60-character id shows as 52 characters.
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                sb.append("\n");
                break;
              }
              case 1: {
                sb.append(" nickname=");
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                sb.append("\n");
                break;
              }
              case 4: {
                sb.append(" description=");
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                break;
              }
            }
          }
          itnse = new ImportTypeNotSpecifiedException(sb.toString());
        }
      }

      // Fields are numbered by order of appearance. StringTokenizer skips the empty field between
      // adjacent tabs, so every field must be nonempty to keep its position.
      StringTokenizer tok2 = new StringTokenizer(thisTok, "\t");
      Project at = new Project();
      int j = 0;
      while(tok2.hasMoreTokens()) {
        String tok2tok = tok2.nextToken();
        if(tok2tok == null) {
          tok2tok = "";
        }
        switch(j) {
          case 0: {
            // A key containing >, < or &, or ]], is logged and the rest of the line is abandoned.
            // The project is neither stored nor added to activityList.
            if(hasBadChars(tok2tok)) {
              if(logErrors == null) {
                logErrors = new ArrayList();
              }
              logErrors.add(tok2tok);
              // skip this project; continue with the next line.
              continue lines;
            }
            at.setKey(tok2tok);
            break;
          }
          case 1: {
            at.setNickName(tok2tok);
            break;
          }
          case 2: {
            // Boolean(String) yields true only for "true", ignoring case. Any other text, such as
            // "yes" or "1", gives false.
            at.setActive(new Boolean(tok2tok));
            break;
          }
          case 3: {
            at.setLocked(new Boolean(tok2tok));
            break;
          }
          case 4: {
            at.setDescription(tok2tok);
            break;
          }
        }
        j++;
      }

      activityTypes[i++] = at;
      if(activityList != null) {
        activityList.add(at);
      }
    }

    // Only one exception is thrown, chosen in this order: wrong file kind, then missing header,
    // then bad characters.
    if(dfme != null) {
      throw dfme;
    }
    else if(itnse != null) {
      throw itnse;
    }
    else if(logErrors != null) {
      Iterator iter = logErrors.iterator();
      StringBuffer sb = new StringBuffer("The following projects contained names with illegal characters (>, <, &, ]]) and could not be imported: \n");
      while(iter.hasNext()) {
        sb.append((String)iter.next());
        sb.append("\n");
      }
      throw new BadCharacterException(sb.toString());
    }
    else {
      return activityTypes;
    }
  }

  /**
   * Works like parseActivityTypes for tasks. The project marker is the mismatch case, and the
   * header-less summary is joined with semicolons on one line.
   */
  public static Task[] parseTasks(String s, List taskList) throws DescriptorFileMismatchException,
      ImportTypeNotSpecifiedException, BadCharacterException {
    DescriptorFileMismatchException dfme = null;
    ImportTypeNotSpecifiedException itnse = null;
    List logErrors = null;
    StringTokenizer tok = new StringTokenizer(s,TimeWriter.lineSep);
    int tokSize = tok.countTokens();
    Task[] tasks = new Task[tokSize];
    int i = 0;
    int fileLine = 0;
    String thisTok = null;
    lines:
    while(tok.hasMoreTokens()) {
      fileLine++;
      thisTok = tok.nextToken();
      if(fileLine == 1) {
        if(thisTok.startsWith("@@@#")) {
          tasks = new Task[tokSize-1];
          if(thisTok.equals("@@@#project#@@@")) {
            // file contains project, not task, information.
            dfme = new DescriptorFileMismatchException(1);
          }
          continue;
        }
        else {
          StringTokenizer tok2 = new StringTokenizer(thisTok,"\t");
          StringBuffer sb = new StringBuffer();
          for(int j = 0; (tok2.hasMoreTokens() && j < 5); j++) {
            String tok2tok = tok2.nextToken();
            switch(j) {
              case 0: {
                // The summary is a single line here, e.g. "id=k1; nickname=n; description=d",
                // where the project version puts each field on its own line.
                sb.append("id=");
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                sb.append("; ");
                break;
              }
              case 1: {
                sb.append("nickname=");
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                sb.append("; ");
                break;
              }
              case 4: {
                sb.append("description=");
                sb.append(tok2tok.length() < 50 ? tok2tok : (tok2tok.substring(0,49) + "..."));
                break;
              }
            }
          }
          itnse = new ImportTypeNotSpecifiedException(sb.toString());
        }
      }

      StringTokenizer tok2 = new StringTokenizer(thisTok, "\t");
      Task t = new Task();
      int j = 0;
      while(tok2.hasMoreTokens()) {
        String tok2tok = tok2.nextToken();
        if(tok2tok == null) {
          tok2tok = "";
        }

        switch(j) {
          case 0: {
            // A rejected key skips the whole line, so the task is neither stored nor added to
            // taskList.
            if(hasBadChars(tok2tok)) {
              if(logErrors == null) {
                logErrors = new ArrayList();
              }
              logErrors.add(tok2tok);
              // skip this task; continue with the next line.
              continue lines;
            }

            t.setKey(tok2tok);
            break;
          }
          case 1: {
            t.setNickName(tok2tok);
            break;
          }
          case 2: {
            t.setActive(new Boolean(tok2tok));
            break;
          }
          case 3: {
            t.setLocked(new Boolean(tok2tok));
            break;
          }
          case 4: {
            t.setDescription(tok2tok);
            break;
          }
        }
        j++;
      }

      tasks[i++] = t;
      if(taskList != null) {
        taskList.add(t);
      }
    }

    // Same precedence as in parseActivityTypes: mismatch first, then missing header, then bad
    // characters.
    if(dfme != null) {
      throw dfme;
    }
    else if(itnse != null) {
      throw itnse;
    }
    else if(logErrors != null) {
      Iterator iter = logErrors.iterator();
      StringBuffer sb = new StringBuffer("The following tasks contained names with illegal characters (>, <, &, ]]) and could not be imported: \n");
      while(iter.hasNext()) {
        sb.append((String)iter.next());
        sb.append("\n");
      }
      throw new BadCharacterException(sb.toString());
    }
    else {
      return tasks;
    }
  }

  /**
   * Checks the four substrings named in the import messages. For example, "a&b" and "x]]" return
   * true, while a single "]" returns false.
   */
  private static boolean hasBadChars(String s) {
		if(s.indexOf(">") == -1 && s.indexOf("<") == -1 && s.indexOf("&") == -1 && s.indexOf("]]") == -1) {
			return false;
		}
		return true;
	}

}
