/*
 * Moves logged day files between installations as a zip archive and merges imported days with the
 * local ones. Export gathers the day files inside a date range from the week directories under the
 * data directory and hands them to Compressor. Import opens the archive and copies each entry
 * whose local file is absent. For a local file that already exists, it parses both the entry and
 * that file through one shared MergeContentHandler into buckets, and mergeBuckets combines them
 * into a DayEntity. Merged days are queued in daysToWrite, written after every entry is read, and
 * one filesystem change notice follows; the remaining public methods let the merge dialogs
 * register new projects and tasks in the preferences.
 */
package com.obnedor.timebox.merge;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.Compressor;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MergeManager {

    private MergeFrame mergeFrame;
    /**
     * Merged days waiting to be written. initImportMerge creates a fresh list before each import,
     * and doImportMerge and handleMergeZipEntry depend on it already being set.
     */
    private Collection daysToWrite;
    private TimeTracker manager;

    public MergeManager(TimeTracker tt) {
        this.manager = tt;
    }

    public void initExportMerge() {
        // The frame is reused across calls and is only rebuilt after nullMe has cleared it.
        if (mergeFrame == null) mergeFrame = new MergeFrame(this);
        mergeFrame.setVisible(true);
        mergeFrame.requestFocus();
    }

    public void doExportMerge(Date from, Date to, File targetFile) {
        // A day file counts when its decoded date lies between from and to inclusive; both bounds
        // are read once as milliseconds for the filters below.
        final long fromMilli = from.getTime();
        final long toMilli = to.getTime();
        List fileHolder = new ArrayList();
        File baseDir = new File(TimeWriter.getCurrentDataDir());
        // Week directories are only a coarse prefilter, and the exact range test is applied to the
        // day files inside them; listFiles gives null when baseDir is not a readable directory,
        // which the loop condition checks.
        File[] weekDirs = baseDir.listFiles(new FileFilter() {

            public boolean accept(File testFile) {
                if (!testFile.isDirectory()) return false;
                Date d = DayEntity.deconstructFileName(testFile.getName());
                long thisMilli = d.getTime();
                // week directories are accepted with a margin of one week on either side
                if (thisMilli >= fromMilli - 604800000L
                        && thisMilli <= toMilli + 604800000L) return true;
                return false;
            }
        });
        for (int i = 0; weekDirs != null && i < weekDirs.length; i++) {
            File[] days = weekDirs[i].listFiles(new FileFilter() {

                public boolean accept(File testFile) {
                    if (!testFile.isFile()) return false;
                    Date d = DayEntity.deconstructFileName(testFile.getName());
                    long thisMilli = d.getTime();
                    if (thisMilli >= fromMilli && thisMilli <= toMilli) return true;
                    return false;
                }
            });
            for (int j = 0; j < days.length; j++)
                fileHolder.add(days[j]);
        }
        // When nothing matched the range, the user gets a message and no archive is written.
        if (fileHolder.size() == 0)
            ExceptionManager.showException("There are no times to export.");
        else {
            try {
                // The account directory goes along with the files; on import, handleMergeZipEntry
                // rebuilds local paths by prefixing entry names with that same directory.
                Compressor.compress(fileHolder, targetFile, TimeWriter.getCurrentAccountDir());
            }
            catch (FileNotFoundException fnfe) {
                ExceptionManager.showException(targetFile.getPath() + " could not be found or created.");
                fnfe.printStackTrace();
            }
            catch (Exception e) {
                ExceptionManager.showException("Compression error", e);
                e.printStackTrace();
            }
        }
    }

    public void initImportMerge() {
        // The AWT dialog blocks until the user chooses or cancels; cancelling leaves the file or
        // directory null, and nothing is imported.
        FileDialog chooser = new FileDialog(TimeTracker.getInstance().getMasterFrame(),
                "Import Merge File", FileDialog.LOAD);
        chooser.setVisible(true);
        String dirName = chooser.getDirectory();
        String fileName = chooser.getFile();
        if (fileName != null && dirName != null) {
            File inputFile = new File(dirName, fileName);
            // A new list per import keeps days from an earlier import from being written again.
            daysToWrite = new ArrayList();
            doImportMerge(inputFile);
        }
    }

    public void doImportMerge(File importFile) {
        ZipFile zipFile;
        zipFile = null;
        // One handler serves every entry, and handleMergeZipEntry resets it before each pair of
        // parses.
        MergeContentHandler contentHandler = new MergeContentHandler(this);
        try {
            zipFile = new ZipFile(importFile);
        }
        catch (ZipException ze) {
            ExceptionManager.showException("The file " + importFile.getName()
                    + " does not appear to be a valid merge file.", ze);
            return;
        }
        catch (java.io.IOException ioe) {
            ExceptionManager.showException("There was a problem reading the file "
                    + importFile.getName() + ".", ioe);
            return;
        }
        Enumeration enm = zipFile.entries();
        while (enm.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) enm.nextElement();
            // A failing entry is reported and skipped, so the remaining entries are still merged.
            try {
                handleMergeZipEntry(entry, zipFile, contentHandler);
            }
            catch (Exception e) {
                ExceptionManager.showException("There was a problem merging some data.");
            }
        }
        try {
            zipFile.close();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Writing starts only once every entry has been read and the archive closed.
        TimeWriter writer = new TimeWriter();
        Iterator iter = daysToWrite.iterator();
        while (iter.hasNext()) {
            DayEntity day = (DayEntity) iter.next();
            try {
                writer.writeToFile(day);
                // When the merged day is today, the in-memory today object takes the merged
                // activities and notes so it matches the file just written.
                if (TBUtils.zeroDate(day.getDate()).equals(
                        TBUtils.zeroDate(new Date(TBUtils.getCurrentTime())))) {
                    manager.getToday().setActivities(day.getActivitiesVector());
                    manager.getToday().setNotes(day.getNotes());
                }
            }
            catch (Exception e) {
                ExceptionManager.showException("Error writing merged times for "
                        + day.getReadableDate());
            }
        }
        // Listeners hear of the changed files once, after all days are written.
        FilesystemChangeNotifier.notifyFilesystemChanged();
    }

    /**
     * Copies the entry into the account directory if no local file exists yet;
     * otherwise merges the entry with the existing local file.
     */
    private void handleMergeZipEntry(
            ZipEntry entry,
            ZipFile zipFile,
            MergeContentHandler handler) throws FileNotFoundException, java.io.IOException {
        entry.getName();
        String accountDir = TimeWriter.getCurrentAccountDir();
        // Entry names are relative to the account directory, so the local path is that directory
        // plus the name, with separators rewritten below.
        String localFileName = accountDir + entry.getName();
        String myPathSep = System.getProperty("path.separator");
        // When path.separator is ":", backslashes and colons become "/" (for example "a\b" becomes
        // "a/b"); when it is "\", slashes and colons become backslashes; any other value leaves
        // the name as written.
        myPathSep = myPathSep.equals(":") ? "/" : myPathSep;
        if (myPathSep.equals("/")) {
            localFileName = localFileName.replace('\\', '/');
            localFileName = localFileName.replace(':', '/');
        }
        else
            if (myPathSep.equals("\\")) {
                localFileName = localFileName.replace('/', '\\');
                localFileName = localFileName.replace(':', '\\');
            }
        File file = new File(localFileName);
        // The character replacements keep the length unchanged, so the first accountDir.length()
        // characters are still the account directory in its rewritten form.
        File accountBase = new File(localFileName.substring(0, accountDir.length()));
        // An entry whose canonical path resolves outside that directory, for example through ".."
        // segments, raises an IOException that doImportMerge reports before it moves on to the
        // next entry.
        if (!isWithinDirectory(accountBase, file)) {
            throw new java.io.IOException("The entry " + entry.getName()
                    + " lies outside the account directory.");
        }
        // With no local file there is nothing to merge, so the entry bytes are copied as they are
        // and no day is queued for writing.
        if (!file.exists()) {
            // just copy the file
            File parentDir = file.getParentFile();
            // Missing week directories are created first, because FileOutputStream does not create
            // parent directories.
            if (!parentDir.exists()) parentDir.mkdirs();
            InputStream instrm = zipFile.getInputStream(entry);
            BufferedInputStream bis = new BufferedInputStream(instrm);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    int i;
                    // read returns -1 at end of stream, which ends the byte-by-byte copy; the
                    // buffered streams keep single bytes from going straight to disk.
                    while ((i = bis.read()) >= 0) {
                        bos.write(i);
                    }
                    bos.flush();
                }
                finally {
                    bos.close();
                    fos.close();
                }
            }
            finally {
                bis.close();
                instrm.close();
            }
            return;
        }
        try {
            // The handler is shared across entries, so it is reset before this entry's two parses.
            handler.reset();
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setValidating(false);
            parserFactory.setNamespaceAware(true);
            // External general and parameter entities are not fetched while parsing.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            String prop = System.getProperty("user.dir");
            // The working directory as a file URL serves as the system id, the base for resolving
            // relative references in the documents.
            String sysId = new File(prop).toURL().toExternalForm();
            // The archive entry is parsed before the local file into the same handler, and
            // mergeBuckets then reads the first two buckets the handler returns.
            parser.parse(zipFile.getInputStream(entry), handler, sysId);
            FileInputStream fis = new FileInputStream(file);
            try {
                parser.parse(fis, handler, sysId);
            }
            finally {
                fis.close();
            }
            MergeTimeBucket buckets[] = handler.getBuckets();
            // The day's date is recovered from the local file path, not from the XML content.
            Date fileDate = DayEntity.deconstructFilePath(file.getPath());
            DayEntity day = mergeBuckets(buckets, fileDate);
            daysToWrite.add(day);
        }
        catch (java.io.IOException ioe) {
            Date d = DayEntity.deconstructFilePath(file.getPath());
            ExceptionManager.showException("There was an error reading in the file for "
                    + TBUtils.makeDateString(d), ioe);
            return;
        }
        catch (SAXException se) {
            Date d = DayEntity.deconstructFilePath(file.getPath());
            ExceptionManager.showException("Some of the data in " + TBUtils.makeDateString(d)
                    + " is incorrect; it cannot be merged.", se);
            return;
        }
        catch (Exception e) {
            Date d = DayEntity.deconstructFilePath(file.getPath());
            ExceptionManager.showException("There was an error reading data for "
                    + TBUtils.makeDateString(d) + "; it cannot be merged.", e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing. The trailing
     * separator stops a sibling such as "/data/acct2" from passing a prefix test against
     * "/data/acct".
     */
    private static boolean isWithinDirectory(File baseDir, File file) throws java.io.IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Combines the two buckets of one day: activities from both are merged without duplicates and
     * sorted, and the two note texts are reconciled into one.
     */
    private DayEntity mergeBuckets(MergeTimeBucket[] buckets, Date d) {
        Vector allTimes = new Vector();
        String[] notes = new String[2];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 2; i++) {
            MergeTimeBucket bucket = buckets[i];
            for (int j = 0; j < bucket.size(); j++) {
                Date time = bucket.getTime(j);
                Project type = bucket.getProject(j);
                Task task = bucket.getTask(j);
                String specNote = bucket.getSpecNote(j);
                Activity act = new Activity(type, task, time, specNote);
                // An activity already present with the same hour and minute, project and task is
                // dropped, so the earlier bucket's entry and its special note are kept.
                if (!listContainsActivity(allTimes, act)) allTimes.add(act);
            }
            notes[i] = bucket.getNotes();
        }
        // Sorting uses Activity's natural ordering.
        Collections.sort(allTimes);
        // Now fix notes
        if ((notes[0] == null || notes[0].trim().equals("")) && notes[1] != null)
            sb.append(notes[1]);
        else
            if ((notes[1] == null || notes[1].trim().equals("")) && notes[0] != null)
                sb.append(notes[0]);
            else
                if (notes[1] != null && !notes[1].trim().equals("") && notes[1] != null
                        && !notes[1].trim().equals("")) {
                    if (notes[1].indexOf(notes[0]) != -1)
                        sb.append(notes[1]);
                    else
                        if (notes[0].indexOf(notes[1]) != -1)
                            sb.append(notes[0]);
                        else {
                            // neither string alone appears to be the base
                            sb.append(notes[0]);
                            sb.append("\n");
                            sb.append(notes[1]);
                        }
                }
        // The new day carries the date decoded from the file path.
        DayEntity day = new DayEntity(d);
        day.setActivities(allTimes);
        day.setNotes(sb.toString());
        return day;
    }

    /**
     * A linear scan, so building a day costs time quadratic in its activity count. Elements whose
     * class name does not end in "Activity" are skipped. A match needs equal times after
     * TBUtils.hourAndMinute and equal project and task, and special notes are not compared.
     */
    private boolean listContainsActivity(List list, Activity act) {
        boolean retVal = false;
        Iterator iter = list.iterator();
        Object o;
        while (iter.hasNext()) {
            o = iter.next();
            if (!o.getClass().getName().endsWith("Activity")) continue;
            Activity compareAct = (Activity) o;
            Date compareDate = TBUtils.hourAndMinute(compareAct.getTime());
            Date thisDate = TBUtils.hourAndMinute(act.getTime());
            if (compareDate.equals(thisDate) && compareAct.getType().equals(act.getType())
                    && compareAct.getTask().equals(act.getTask())) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Registers the name as a project in the preferences, then copies the updated list into
     * ActivityManager and saves, so the saved preferences and the in-memory list agree; addNewTask
     * does the same for tasks.
     */
    public void addNewType(String name) {
        PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
        Project at = new Project(name, true);
        prefsManager.addActivityType(at, false);
        ActivityManager.setAllTypes(PrefsManager.prefs.getActivityTypes());
        TimeTracker.getInstance().savePrefs();
    }

    public void addNewTask(String name) {
        PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
        Task t = new Task(name, true);
        prefsManager.addTask(t, false);
        ActivityManager.setAllTasks(PrefsManager.prefs.getTasks());
        TimeTracker.getInstance().savePrefs();
    }

    /**
     * Batch form of addNewType: the refresh and the save run once, after all names are added. Each
     * element must be a String, and an empty list still refreshes and saves.
     */
    public void addNewTypes(List types) {
        PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
        Iterator iter = types.iterator();
        String s;
        Project at;
        while (iter.hasNext()) {
            s = (String) iter.next();
            at = new Project(s, true);
            prefsManager.addActivityType(at, false);
        }
        ActivityManager.setAllTypes(PrefsManager.prefs.getActivityTypes());
        TimeTracker.getInstance().savePrefs();
    }

    /**
     * Batch form of addNewTask, with one refresh and one save after all names are added.
     */
    public void addNewTasks(List tasks) {
        PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
        Iterator iter = tasks.iterator();
        String s;
        Task t;
        while (iter.hasNext()) {
            s = (String) iter.next();
            t = new Task(s, true);
            prefsManager.addTask(t, false);
        }
        ActivityManager.setAllTasks(PrefsManager.prefs.getTasks());
        TimeTracker.getInstance().savePrefs();
    }

    /**
     * Sets the frame to null if that frame is MergeFrame
     */
    public void nullMe(Frame f) {
        // Afterwards the next initExportMerge builds a fresh MergeFrame instead of showing the old
        // one.
        if (f instanceof MergeFrame) mergeFrame = null;
    }

} // end class MergeManager
