/*
 * SAX handler that reads one day's XML. Each Activity element adds a time, a type key, a task key
 * and a note at the same index of four lists, and the text of a Notes element is collected
 * separately. startDocument creates empty lists. endDocument resolves the keys to Project and Task
 * objects through ActivityManager and hands every array to the TimeArrayListener. The listener is
 * called without a null check, so one must be set through the constructor or setTimeArrayListener
 * before the parse ends.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TimeContentHandler
    extends DefaultHandler {

    /**
     * Every parsed time is moved onto currentDate, which is the listener's date or, without a
     * listener, the possibly offset current time. A failure in DtdWriter.writeDtdIfNotExist is
     * reported through ExceptionManager and not rethrown, so construction still succeeds.
     */
    public TimeContentHandler(TimeArrayListener tal) {
        this.timeArrayListener = tal;
        if (tal != null)
            currentDate = tal.getDate();
        else
            currentDate = new Date(TBUtils.getCurrentTime());
        try {
            DtdWriter.writeDtdIfNotExist("");
        } catch (Exception e) {
            ExceptionManager.showException("There was an error creating the DTD file.", e);
        }
    }

    public TimeContentHandler() {
        this(null);
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void setTimeArrayListener(TimeArrayListener tal) {
        timeArrayListener = tal;
    }

    public void startDocument() throws SAXException {
        // New lists for each document, and lastTime 0 means the first activity is never reported
        // as out of order.
        dayTimesList = new ArrayList();
        typesList = new ArrayList();
        tasksList = new ArrayList();
        notesList = new ArrayList();
        lastTime = 0;
    }

    public void processingInstruction(String target, String data)
        throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String rawName,
                             Attributes atts) throws SAXException {
        // Matches on localName, which SAX fills in only when the parser is namespace-aware.
        if (localName.equals("Activity")) {
            sb = new StringBuffer(20);
            isTime = true;
            currentTime = 0;
            boolean hasType = false;
            boolean hasTask = false;
            boolean hasNote = false;
            for (int i = 0; i < atts.getLength(); i++) {
                if (atts.getLocalName(i).equalsIgnoreCase("type")) {
                    String thisType = atts.getValue(i);
                    hasType = true;
                    // A type is kept only when ActivityManager.isDuplicateTypeKey returns true;
                    // otherwise "Off-clock" is stored, and endDocument resolves that key in the
                    // same way.
                    if (ActivityManager.isDuplicateTypeKey(thisType))
                        typesList.add(atts.getValue(i));
                    else {
                        typesList.add("Off-clock");
                    }
                } else if (atts.getLocalName(i).equalsIgnoreCase("task")) {
                    String thisTask = atts.getValue(i);
                    if (ActivityManager.isDuplicateTaskKey(thisTask)) {
                        tasksList.add(thisTask);
                        hasTask = true;
                    } else {
                        tasksList.add("Not specified");
                        hasTask = true;
                    }
                } else if (atts.getLocalName(i).equalsIgnoreCase("note")) {
                    String thisNote = atts.getValue(i);
                    // Notes are stored in passEncode form. Malformed Base64 raises an
                    // IllegalArgumentException from passDecode, which ends the parse.
                    notesList.add(TBUtils.passDecode(thisNote));
                    hasNote = true;
                } else if (atts.getLocalName(i).equalsIgnoreCase("stamp")) {
                    String thisStamp = atts.getValue(i);
                    // A non-numeric stamp is ignored, and the element text is read instead.
                    try {
                        currentTime = Long.parseLong(thisStamp);
                    } catch (Exception e) {
                    }
                }
            }
            // Guarantees one type, one task and one note per Activity, so those lists stay aligned
            // with dayTimesList. A missing type is stored as "Off-clock", as an unknown one is.
            if (!hasType)
                typesList.add("Off-clock");
            if (!hasTask)
                tasksList.add("Not specified");
            if (!hasNote)
                notesList.add("");
        } else if (localName.equals("Notes")) {
            sbNotes = new StringBuffer(256);
            isNotes = true;
        }
    }

    /**
     * The third argument is a character count, as SAX passes it, not an end index. Text can arrive
     * in several calls, so it is appended to the buffer.
     */
    public void characters(char[] ch, int start, int end)
        throws SAXException {
        if (isTime) {
            if (sb == null)
                sb = new StringBuffer();
            sb.append(ch, start, end);
        } else if (isNotes) {
            if (sbNotes == null)
                sbNotes = new StringBuffer();
            sbNotes.append(ch, start, end);
        }
    }

    public void endElement(String namespaceURI, String localName,
                           String rawName)
        throws SAXException {
        if (isTime) {
            Date d = null;
            // currentTime 0 means no stamp was parsed, so a stamp of "0" also falls back to
            // reading the element text.
            if (currentTime == 0) {
                String currentTimeString = sb.toString();
                // The text is first tried with DateFormat.getInstance, the locale's short
                // date-and-time style, then with makeDate. If both fail, the SAXException carries
                // the first parser's exception.
                DateFormat df = DateFormat.getInstance();
                try {
                    d = df.parse(currentTimeString);
                    currentTime = d.getTime();
                } catch (Exception e) {
                    try {
                        d = makeDate(currentTimeString);
                        currentTime = d.getTime();
                    } catch (Exception e2) {
                        throw new SAXException("One of the time formats is incorrect: ", e);
                    }
                }
            } else {
                d = new Date(currentTime);
            }
            d = TBUtils.hourAndMinute(d, currentDate);
            dayTimesList.add(d);
            // Compares the raw parsed milliseconds, not the date-adjusted d. An out-of-order time
            // is reported but still added, and lastTime moves on, so parsing continues.
            if (currentTime < lastTime)
                ExceptionManager.showException("The time " + TBUtils.formatTime(currentTime) +
                                               " is listed out of order. Times must occur in ascending order. Please fix the times.", new Exception());
            lastTime = currentTime;
        }
        // Cleared on every end tag, so only text read before the first closing tag after an
        // Activity or Notes start is kept.
        isTime = false;
        isNotes = false;
    }

    public void ignorableWhitespace(char[] ch, int start, int end)
        throws SAXException {
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void endDocument() throws SAXException {
        Date[] dayTimes = new Date[dayTimesList.size()];
        try {
            ListIterator li = dayTimesList.listIterator();
            int count = 0;
            while (li.hasNext()) {
                Date d = (Date)li.next();
                dayTimes[count] = d;
                count++;
            }
        } catch (Exception e) {
            dayTimes = null;
            throw new SAXException("A data error was found; probably one or more dates were entered incorrectly.", e);
        }
        Project[] types = new Project[typesList.size()];
        ListIterator iter = typesList.listIterator();
        int count = 0;
        String s;
        while (iter.hasNext()) {
            s = (String)iter.next();
            // Keys are looked up by ActivityManager, including the placeholders "Off-clock" and
            // "Not specified" added in startElement.
            types[count] = ActivityManager.getActivityTypeForKey(s);
            count++;
        }
        Task[] tasks = new Task[tasksList.size()];
        iter = tasksList.listIterator();
        count = 0;
        while (iter.hasNext()) {
            s = (String)iter.next();
            tasks[count++] = ActivityManager.getTaskForKey(s);
        }
        String[] notes = new String[notesList.size()];
        iter = notesList.listIterator();
        count = 0;
        while (iter.hasNext()) {
            s = (String)iter.next();
            notes[count++] = s;
        }
        timeArrayListener.setTimeArray(dayTimes);
        timeArrayListener.setTypeArray(types);
        timeArrayListener.setTaskArray(tasks);
        timeArrayListener.setNotesArray(notes);
        // Without a Notes element, the listener receives an empty string.
        if (sbNotes == null)
            timeArrayListener.setNotes("");
        else
            timeArrayListener.setNotes(sbNotes.toString());
    }

    /**
     * Splits off the last two space-separated tokens. For "3:45 PM", firstChunk is "3:45" and
     * secondChunk is "PM", so hr 3 becomes 15 and the result is today at 15:45. The date part
     * always comes from the current day, and endElement replaces it afterwards.
     */
    private synchronized Date makeDate(String s) {
        Calendar currentCal = new GregorianCalendar();
        currentCal.setTime(new Date());
        String amPm;
        String time = null;
        String firstChunk;
        String secondChunk;
        int timeAmPmDivider = s.lastIndexOf(" ");
        // With no space at all, both dividers are -1 and substring(0, -1) throws. endElement
        // catches that and raises a SAXException.
        int dateTimeDivider = s.lastIndexOf(" ", timeAmPmDivider - 1);
        secondChunk = s.substring(timeAmPmDivider + 1);
        firstChunk = s.substring(dateTimeDivider + 1, timeAmPmDivider);

        amPm = null;
        time = null;

        if ("AM".equals(secondChunk) || "PM".equals(secondChunk))
            amPm = secondChunk;
        else {
            if (secondChunk.indexOf(":") != -1 ||
                secondChunk.indexOf(".") != -1)
                time = secondChunk;
        }
        if (firstChunk.indexOf(":") != -1 || firstChunk.indexOf(".") != -1) {
            time = firstChunk;
        }
        if (amPm != null) {
            int newAmPm = 0;
            if ("PM".equals(amPm))
                newAmPm = 1;
            currentCal.set(Calendar.AM_PM, newAmPm);
        }
        if (time != null) {
            // Hour and minute may be separated by ':' or '.', so "9.30" reads as 9:30.
            int colonLoc = time.indexOf(':');
            if (colonLoc == -1)
                colonLoc = time.indexOf(".");
            String minStr = time.substring(colonLoc + 1);
            String hrStr = time.substring(0, colonLoc);
            int min = Integer.parseInt(minStr);
            int hr = Integer.parseInt(hrStr);
            if (amPm != null && "PM".equals(amPm) && hr != 12)
                hr += 12;
            currentCal.set(Calendar.MINUTE, min);
            currentCal.set(Calendar.HOUR_OF_DAY, hr);
        }
        return currentCal.getTime();
    }

    /**
     * Warnings, errors and fatal errors are all rethrown with the line number, so any of them
     * aborts the parse.
     */
    public void warning(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    public void error(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    private Locator locator;
    private List dayTimesList, typesList, tasksList, notesList;
    private StringBuffer sb, sbNotes;
    private boolean isTime = false;
    private boolean isNotes = false;
    private long lastTime;
    private long currentTime = 0;
    private Date currentDate;

    private TimeArrayListener timeArrayListener;
}
