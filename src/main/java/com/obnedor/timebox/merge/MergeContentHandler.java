/*
 * Turns each parsed SAX document of Activity records into one MergeTimeBucket, and holds up to two
 * buckets between calls to reset. Each Activity start tag appends one project key, one task key
 * and one note to parallel lists. The Activity's text is collected and, at the end tag, stored as
 * a date string and checked for ascending order. endDocument converts the lists to arrays and
 * files the bucket. Type and task keys that ActivityManager does not report as duplicates are
 * resolved through a dialog, and those choices stay cached across documents. reset must run before
 * the first document, because buckets is only created there.
 */
package com.obnedor.timebox.merge;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.DtdWriter;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MergeContentHandler extends DefaultHandler {
    private Locator locator;
    /**
     * Raw text of each Activity, one entry per end tag seen while isTime is set; endDocument
     * parses these strings again into full Dates.
     */
    private List dayTimesList; // string objects for calendar stuff
    private List projectsList; // of keys
    private List tasksList; // of keys
    private List notesList;
    private StringBuffer sb;
    private StringBuffer sbNotes;
    private boolean isTime = false;
    private boolean isNotes = false;
    private long lastTime;
    private MergeManager manager;
    /**
     * Maps an unknown type key (and, in the next map, an unknown task key) to the descriptor the
     * dialog returned. A repeat of that key, in this document or the next, is mapped without
     * asking again; reset does not clear these maps.
     */
    private Map unrecognizedProjects = new HashMap();
    private Map unrecognizedTasks = new HashMap();
    /**
     * Index of the next free slot in buckets, advanced by endDocument; startDocument refuses a
     * document once it reaches maxBuckets.
     */
    private int counter = 0;
    private MergeTimeBucket[] buckets;
    private final int maxBuckets = 2; // if we generalize this, fix the 'throw new' below too

    /**
     * Makes sure the DTD file exists before any parsing; a failure is shown to the user but
     * construction still completes.
     */
    public MergeContentHandler(MergeManager mm) {
        manager = mm;
        try {
            DtdWriter.writeDtdIfNotExist("");
        } catch (Exception e) {
            ExceptionManager.showException("There was an error creating the DTD file.", e);
        }
    }

    /**
     * Starts a new merge round with a fresh array, so getBuckets afterwards holds only documents
     * parsed since this call.
     */
    public void reset() {
        counter = 0;
        buckets = new MergeTimeBucket[maxBuckets];
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * Rejects a third document before touching any state. It then clears the per-document lists
     * and lastTime, so one file's Activities and time order never mix with the other's.
     */
    public void startDocument()
            throws SAXException {
        if (counter >= maxBuckets) {
            throw new SAXException("Too many files being compared: " + counter);
        }
        dayTimesList = new ArrayList();
        projectsList = new ArrayList();
        tasksList = new ArrayList();
        notesList = new ArrayList();
        sbNotes = null;
        lastTime = 0;
    }

    public void processingInstruction(String target, String data)
            throws SAXException {

    }

    public void startPrefixMapping(String foo, String bar)
            throws SAXException {
    }

    public void endPrefixMapping(String foo)
            throws SAXException {
    }

    public void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts)
            throws SAXException {

        // Each Activity adds exactly one type entry, one task entry and one note entry. "Off-clock"
        // is used when no type attribute was given.
        if (localName.equals("Activity")) {
            // A fresh buffer for each Activity, since characters may deliver its text in several
            // pieces.
            sb = new StringBuffer(20);
            isTime = true;
            boolean hasTask = false;
            Project resultingType;

            String thisType = atts.getValue("type");
            if (thisType != null) {
                // A key the ActivityManager accepts is used as is; otherwise the cache is
                // consulted, and the user is asked only when both fail.
                if (ActivityManager.isDuplicateTypeKey(thisType)) {
                    projectsList.add(thisType);
                } else {
                    if (unrecognizedProjects.containsKey(thisType)) {
                        resultingType = (Project) unrecognizedProjects.get(thisType);
                        projectsList.add(resultingType.getKey());
                    } else {
                        UnrecognizedTypeDialog utd = new UnrecognizedTypeDialog(thisType, ActivityDescriptor.PROJECT, TimeTracker.getInstance().getMasterFrame());
                        resultingType = (Project) utd.getResultingDescriptor();
                        // A null result means no existing type was picked. The key is then
                        // registered as a new type through the manager, kept unchanged, and not
                        // cached.
                        if (resultingType == null) {
                            manager.addNewType(thisType);
                            projectsList.add(thisType);
                        } else {
                            projectsList.add(resultingType.getKey());
                            unrecognizedProjects.put(thisType, resultingType);
                        }
                    }
                }
            } else {
                projectsList.add("Off-clock");
            }

            Task resultingTask;
            String thisTask = atts.getValue("task");
            if (thisTask != null) {
                if (ActivityManager.isDuplicateTaskKey(thisTask)) {
                    tasksList.add(thisTask);
                    hasTask = true;
                } else {
                    if (unrecognizedTasks.containsKey(thisTask)) {
                        resultingTask = (Task) unrecognizedTasks.get(thisTask);
                        tasksList.add(resultingTask.getKey());
                        hasTask = true;
                    } else {
                        UnrecognizedTypeDialog utd = new UnrecognizedTypeDialog(thisTask, ActivityDescriptor.TASK, TimeTracker.getInstance().getMasterFrame());
                        resultingTask = (Task) utd.getResultingDescriptor();
                        // Same rule as for types: with no pick, the task key is added through the
                        // manager and used unchanged.
                        if (resultingTask == null) {
                            manager.addNewTask(thisTask);
                            tasksList.add(thisTask);
                            hasTask = true;
                        } else {
                            tasksList.add(resultingTask.getKey());
                            unrecognizedTasks.put(thisTask, resultingTask);
                            hasTask = true;
                        }
                    }
                }
            }

            String decoded;
            String thisNote = atts.getValue("note");
            // A missing note and one that TBUtils.passDecode rejects both become an empty string,
            // so notesList gains exactly one entry per Activity.
            if (thisNote == null) {
                notesList.add("");
            } else {
                try {
                    decoded = TBUtils.passDecode(thisNote);
                    notesList.add(decoded);
                } catch (IllegalArgumentException e) {
                    notesList.add("");
                }
            }
            // Without a task attribute, the placeholder key "Not specified" keeps tasksList the
            // same length as projectsList.
            if (!hasTask) {
                tasksList.add("Not specified");
            }
        } else if (localName.equals("Notes")) {
            // Notes text is collected on its own and becomes the bucket's free-text note in
            // endDocument.
            sbNotes = new StringBuffer(256);
            isNotes = true;
        }
    }

    /**
     * SAX may split one text node across several calls, so each piece is appended. The third
     * argument is used as a count, which is how StringBuffer.append(char[], int, int) takes it.
     */
    public void characters(char[] ch, int start, int end)
            throws SAXException {
        if (isTime) {
            if (sb == null) {
                sb = new StringBuffer();
            }
            sb.append(ch, start, end);
        } else if (isNotes) {
            if (sbNotes == null) {
                sbNotes = new StringBuffer();
            }
            sbNotes.append(ch, start, end);
        }
    }

    public void endElement(String namespaceURI, String localName, String rawName)
            throws SAXException {
        // The collected text is kept as is for endDocument. It is also parsed with the default
        // DateFormat and passed through TBUtils.hourAndMinute, and that value is compared with the
        // previous one.
        if (isTime) {
            String currentTimeString = sb.toString();
            dayTimesList.add(currentTimeString);
            long currentTime = 0;
            DateFormat df = DateFormat.getInstance();
            try {
                Date d = TBUtils.hourAndMinute(df.parse(currentTimeString));
                currentTime = d.getTime();
            } catch (Exception e) {
                // One unparseable time aborts the parse of the whole document.
                throw new SAXException("One of the time formats seems to be incorrect: ", e);
            }
            // Order is reported, not enforced. For 10:00 followed by 09:30 the message appears,
            // parsing goes on, and 09:30 becomes the new lastTime.
            if (currentTime < lastTime) {
                ExceptionManager.showException("The time " + TBUtils.formatTime(currentTime) + " is listed out of order. Times must occur in ascending order. Please fix the times.", new Exception());
            }
            lastTime = currentTime;
        }
        // Both flags drop on any end tag, so text outside an Activity or Notes element is never
        // collected.
        isTime = false;
        isNotes = false;
    }

    public void ignorableWhitespace(char[] ch, int start, int end)
            throws SAXException {

    }

    public void skippedEntity(String name)
            throws SAXException {
    }

    public void endDocument()
            throws SAXException {
        // Each stored string is parsed again, this time keeping the full date. A single bad entry
        // discards the whole document with a SAXException.
        Date[] dayTimes = new Date[dayTimesList.size()];
        try {
            int count = 0;
            ListIterator li = dayTimesList.listIterator();
            String s;
            while (li.hasNext()) {
                s = (String) li.next();
                DateFormat df = DateFormat.getInstance();
                dayTimes[count] = df.parse(s);
                count++;
            }
        } catch (Exception e) {
            dayTimes = null;
            throw new SAXException("A data error was found; probably one or more dates were entered incorrectly.", e);
        }

        // Keys become descriptors only now, after any new types and tasks were added through the
        // manager during startElement.
        Project[] types = new Project[projectsList.size()];
        ListIterator iter = projectsList.listIterator();
        int count = 0;
        while (iter.hasNext()) {
            String s = (String) iter.next();
            types[count] = ActivityManager.getActivityTypeForKey(s);
            count++;
        }

        Task[] tasks = new Task[tasksList.size()];
        iter = tasksList.listIterator();
        count = 0;
        while (iter.hasNext()) {
            String s = (String) iter.next();
            tasks[count] = ActivityManager.getTaskForKey(s);
            count++;
        }

        String[] specNotes = new String[notesList.size()];
        iter = notesList.listIterator();
        count = 0;
        while (iter.hasNext()) {
            String s = (String) iter.next();
            specNotes[count] = s;
            count++;
        }

        // Index i of dayTimes, types, tasks and specNotes describes the same Activity. A document
        // without a Notes element gets an empty note.
        MergeTimeBucket mtb = new MergeTimeBucket(dayTimes, types, tasks, specNotes, sbNotes == null ? "" : sbNotes.toString());
        try {
            // The catch backs up the startDocument check; counter has already advanced when it
            // fires.
            buckets[counter++] = mtb;
        } catch (IndexOutOfBoundsException ioobe) {
            throw new SAXException("Too many files merged: " + counter);
        }
    }

    /**
     * Slots for documents not yet parsed since reset remain null.
     */
    public MergeTimeBucket[] getBuckets() {
        return buckets;
    }
}
