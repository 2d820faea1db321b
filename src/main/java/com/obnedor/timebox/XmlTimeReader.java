/*
 * Loads one day's saved time records from an XML file and turns them into a DayEntity. execute
 * parses the file with SAX and hands this reader to a TimeContentHandler as its TimeArrayListener.
 * The set methods are where parsed times, projects, tasks, per-activity notes and day notes land.
 * The static getCurrentDay and getPastDay build the file path from a DayEntity, run a reader, then
 * combine the four parallel arrays into Activity objects. A path must be set before execute, and
 * every getter returns null until a parse reports data.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.weekview.WeekManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlTimeReader implements TimeArrayListener {
    private String file;
    private String notes;
    private String currentDayName;
    /**
     * Parallel to typeArray, taskArray and notesArray: entry i of each describes the same
     * activity.
     */
    private Date [] timeArray;
    private Project [] typeArray;
    private Task [] taskArray;
    private String [] notesArray;
    
    public XmlTimeReader() {
    }

    public XmlTimeReader(String file) {
        setFile(file);
    }
    
    public XmlTimeReader(String file, WeekManager wm) {
        setFile(file);
    }
    
    public void setFile(String file) {
        this.file = file;
    }
    
    public String getFile() {
        return file;
    }
    
    /**
     * Date derived from the file path by DayEntity; the same derivation labels the error messages
     * in execute.
     */
    public Date getDate() {
        return DayEntity.deconstructFilePath(getFile());
    }
    
    public void execute() {
        // Set up to read in the XML file:
        try {
            File fl = new File(getFile());

            // If this file is empty, bail:
            if (fl.length() == 0) {
                // File.length() is also 0 when the file does not exist, so a missing file returns
                // here silently and the arrays stay null.
                return;
            }
                        
            //Get SAX parser:
            SAXParserFactory parserFactory = SAXParserFactory.newInstance( );
            parserFactory.setValidating(false);
            // Don't resolve external general entities:
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            
            // Namespace awareness:
            parserFactory.setNamespaceAware(true);
            SAXParser parser = parserFactory.newSAXParser( );
            String prop = System.getProperty("user.dir");
            // The working directory as a URL becomes the system ID, the base against which the
            // parser resolves relative URIs.
            String sysId = new File(prop).toURL().toExternalForm();
            FileInputStream in = new FileInputStream(fl);
            try {
                parser.parse(in, 
                                new TimeContentHandler(this), sysId);
            } finally {
                // Closing in finally releases the stream whether parsing finished or threw.
                in.close();
            }

        }
        
        // What happens if it's just not there...
        catch (IOException ioe) {
            // Each failure is shown to the user through ExceptionManager with the day's date and
            // then swallowed, so callers only see the arrays as the handler left them.
            Date d = DayEntity.deconstructFilePath(getFile());
            ExceptionManager.showException("There was an error reading in data for " 
                + TBUtils.makeDateString(d), ioe);
        }

        // If there's an error in the XML, it's gonna be a SAXException:
        catch (SAXException se) {
            Date d = DayEntity.deconstructFilePath(getFile());
            ExceptionManager.showException("There was an error reading in data for " 
                + TBUtils.makeDateString(d), se);
        }

        // If something else happens:
        catch (Exception e) {
            Date d = DayEntity.deconstructFilePath(getFile());
            ExceptionManager.showException("There was an error reading in data for " 
                + TBUtils.makeDateString(d), e);
        }
    }
    
    public void setTimeArray(Date [] d) {
        timeArray = d;
    }
    
    public void setTypeArray(Project [] at) {
        typeArray = at;
    }
    
    public void setTaskArray(Task [] t) {
        taskArray = t;
    }
    
    public void setNotesArray(String [] s) {
        notesArray = s;
    }
    
    public void setNotes(String s) {
        notes = s;
    }
    
    public Project [] getTypeArray() {
        return typeArray;
    }
    
    public Task [] getTaskArray() {
        return taskArray;
    }
    
    public Date [] getTimeArray() {
        return timeArray;
    }
    
    public String [] getNotesArray() {
        return notesArray;
    }
    
    public String getNotes() {
        return notes;
    }
    
    public static DayEntity getCurrentDay() {
        Date currDay = new Date(TBUtils.getCurrentTime());
        DayEntity de = new DayEntity(currDay);

        // Form the filename:
        String filename = de.getFileName();

        // The path is the data dir, the day's directory name and the file name joined with no
        // separator added here, so any separators must come from those strings.
        File f = new File(TimeWriter.getCurrentDataDir() + de.getDirectoryName() + filename);
        XmlTimeReader reader = new XmlTimeReader(f.getPath());
        reader.execute();
        Date [] d = reader.getTimeArray();
        Project [] types = reader.getTypeArray();
        Task [] tasks = reader.getTaskArray();
        
        String [] notes = reader.getNotesArray();
        // Any array still null, as after an empty or missing file, makes the method return null
        // rather than an empty day.
        if (d == null || types == null || tasks == null || notes == null) {
            return null;
        }
        int dLen = d.length;

        // The loop follows d's length, so the other three arrays must hold at least as many
        // entries; with d of length 3, activities are built from indexes 0, 1 and 2 of each.
        for (int j = 0; j < dLen; j++) {
            Activity a = new Activity(types [j], tasks [j], d [j], notes [j]);
            de.addActivity(a);
        }

        String s = reader.getNotes();
        de.setNotes(s);

        return de;
    }

    /**
     * Same steps as getCurrentDay, but for a caller-given date instead of the current time.
     */
    public static DayEntity getPastDay(Date pastDay) {
        DayEntity de = new DayEntity(pastDay);
        
        // Form the filename:
        String filename = de.getFileName();
        File f = new File(TimeWriter.getCurrentDataDir() + de.getDirectoryName() + filename);
        XmlTimeReader reader = new XmlTimeReader(f.getPath());
        reader.execute();
        Date [] d = reader.getTimeArray();
        Project [] types = reader.getTypeArray();
        Task [] tasks = reader.getTaskArray();
        String [] notes = reader.getNotesArray();
        
        if (d == null || types == null || tasks == null || notes == null) {
            return null;
        }
        
        int dLen = d.length;
        
        for (int j = 0; j < dLen; j++) {
            Activity a = new Activity(types [j], tasks [j], d [j], notes [j]);
            de.addActivity(a);
        }

        String s = reader.getNotes();
        de.setNotes(s);
        return de;
    }
}
