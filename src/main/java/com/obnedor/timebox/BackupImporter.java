package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackupImporter {
    public static final int OVERWRITE_NONE = 0;
    public static final int OVERWRITE_SOME = 1;
    public static final int OVERWRITE_ALL = 2;

    /* Class members */
    private File file = null;

    /* Constructor */
    public BackupImporter(File file) {
        this.file = file;
    }

    /* Class methods */

    /*
     * Verifies that the backup can be restored to the selected account.
     *
     * RETURN         OVERWRITE_NONE, OVERWRITE_SOME, or OVERWRITE_ALL
     */
    public int verifyBackup() throws Exception {
        // Scans entries against the current account directory. No entry present gives
        // OVERWRITE_NONE, which also covers an empty archive; all present gives OVERWRITE_ALL; a
        // mix gives OVERWRITE_SOME.
        boolean foundMatch = false;
        boolean foundUnmatch = false;

        ZipFile zipFile = new ZipFile(this.file);
        for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();
            File fileToCheck = new File(TimeWriter.getCurrentAccountDir() + entry.getName());

            if (fileToCheck.exists())
                foundMatch = true;
            else
                foundUnmatch = true;

            // Once both kinds are seen the answer is OVERWRITE_SOME, so the remaining entries need
            // no check.
            if(foundMatch && foundUnmatch)
                break;
        }

        int retVal = 0;
        if(!foundMatch)
            retVal = OVERWRITE_NONE;
        else if(foundMatch && !foundUnmatch)
            retVal = OVERWRITE_ALL;
        else if(foundMatch && foundUnmatch)
            retVal = OVERWRITE_SOME;
        else throw new Exception("Unexpected error trying to restore backup.");

        return retVal;
    }

    /*
     * Imports the file into the current account.
     *
     * PARAMS         boolean overwrite (allow this file to be overwritten
     *                     if it already exists?)
     */
    public void importBackup(boolean overwrite) throws Exception {
        ZipFile zipFile = new ZipFile(this.file);
        for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();

            /* We use at.bak and tasks.bak files to cache the Activity
             * and Task prefs (respectively). Reconstruct these
             * into the prefs file, then continue; */
            String entryName = entry.getName();
            // The suffix tests match any entry name ending in these strings, in any folder. Such
            // entries are merged into prefs instead of written as files.
            if(entryName != null && entryName.endsWith("at.bak")) {
                // Read in the ZipEntry
                InputStream instrm = zipFile.getInputStream(entry);
                BufferedInputStream bis = new BufferedInputStream(instrm);
                StringBuffer sb = new StringBuffer();
                int read;
                while ((read = bis.read()) >= 0) {
                    // Each byte becomes one char, so the text reaches the parser with no charset
                    // decoding.
                    char c = (char) read;
                    sb.append(c);
                }
                String backupContents = sb.toString();
                reconstructActivityTypes(backupContents);

                // Continue
                continue;

            } else if(entryName != null && entryName.endsWith("tasks.bak")) {
                // Read in the ZipEntry
                InputStream instrm = zipFile.getInputStream(entry);
                BufferedInputStream bis = new BufferedInputStream(instrm);
                StringBuffer sb = new StringBuffer();
                int read;
                while ((read = bis.read()) >= 0) {
                    char c = (char) read;
                    sb.append(c);
                }
                String backupContents = sb.toString();
                reconstructTasks(backupContents);

                // Continue
                continue;
            }

            String entryRawName = entry.getName();
            char entryDirDelim = '/';

            // Normalize the delims
            if(entryRawName.indexOf('\\') != -1)
                entryDirDelim = '\\';
            char thisDirDelim = TimeWriter.fileSepChar;
            if(thisDirDelim != entryDirDelim)
                entryRawName = entryRawName.replace(entryDirDelim, thisDirDelim);

            String accountDir = TimeWriter.getCurrentAccountDir();
            File f = new File(accountDir + entryRawName);
            // Entries resolving outside the current account directory are never written.
            if(!isInsideDir(new File(accountDir), f))
                continue;
            // With overwrite false only files not already in the account are written; existing
            // ones keep their contents.
            if(overwrite || !f.exists()) {
                // Verify the directories are built before we write to the file
                // without this check, there would be no guarantee that the appropriate
                // directory exists yet.
                File parentDir = f.getParentFile();
                // Entries may name files in subdirectories the account lacks, so parents are
                // created before the file is opened.
                if(!parentDir.exists())
                    parentDir.mkdirs();

                // Read in the ZipEntry
                InputStream instrm = zipFile.getInputStream(entry);
                BufferedInputStream bis = new BufferedInputStream(instrm);
                FileOutputStream fos = new FileOutputStream(f);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int read;
                while ((read = bis.read()) >= 0)
                    bos.write(read);
                // Close files
                bos.flush();
                bos.close();
                fos.close();
                bis.close();
                instrm.close();
            }
        }
    }

    // Whether f resolves to a location within baseDir
    private static boolean isInsideDir(File baseDir, File f) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the prefix test, so an entry like
        // "../x" resolves outside and is skipped.
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "acct2" from matching base "acct"; the
        // base directory itself also fails the test.
        if(!basePath.endsWith(File.separator))
            basePath += File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

    // Merge the Types in rawTypes with the ones in the current prefs file
    // (ActivityManager)
    private void reconstructActivityTypes(String rawTypes)
        throws DescriptorFileMismatchException, ImportTypeNotSpecifiedException {
        // Process activity types tag
        java.util.List projectList = new java.util.ArrayList();

        try {
            // A parse failure is only logged. Any types parsed before it are still merged, and
            // prefs are still saved.
            PrefsManager.parseActivityTypes(rawTypes, projectList);
        } catch(Exception e) {
            ExceptionManager.writeToLogFile(ExceptionManager.extractStackTrace(e));
        }

        int len = projectList.size();
        for(int j=0; j<len; j++) {
            ActivityType currAt = (ActivityType)projectList.get(j);
            // Keys already present win; backup types with the same key are dropped.
            if(!ActivityManager.isDuplicateTypeKey(currAt.getKey())) {
                TimeTracker.getInstance().addActivityType(currAt);
            }
        }
        ActivityManager.resetTypeNames();
        TimeTracker.getInstance().savePrefs();
    }

    // Merge the Tasks in rawTasks with the ones in the current prefs file
    // (ActivityManager)
    private void reconstructTasks(String rawTasks) {
        // Process tasks tag
        java.util.List taskList = new java.util.ArrayList();
        
        try {
            PrefsManager.parseTasks(rawTasks, taskList);
        } catch(Exception e) {
            ExceptionManager.writeToLogFile(ExceptionManager.extractStackTrace(e));
        }

        int len = taskList.size();
        for(int j=0; j<len; j++) {
            Task currTask = (Task)taskList.get(j);
            // Same rule as for activity types: existing task keys are kept and duplicates from the
            // backup are skipped.
            if(!ActivityManager.isDuplicateTaskKey(currTask.getKey())) {
                TimeTracker.getInstance().addTask(currTask);
            }
        }
        ActivityManager.resetTaskNames();
        TimeTracker.getInstance().savePrefs();
    }
}
