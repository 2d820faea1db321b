/*
 * Checks a day's time data for consistency and shows the outcome in an XmlTimeWindow. Dates arrive
 * through setTimeArray, and the day they should belong to comes from the name of the FileInfo
 * given to setActiveFile. execute compares the calendar day, month and year of each date against
 * the file name's date and collects one line per mismatch, plus any exception text, in messageSb.
 * An empty message counts as success. The other listener setters keep nothing.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlTimeTester implements TimeArrayListener {
    private Reader inputReader;
    private StringBuffer messageSb;
    /**
     * One window per tester, cleared and refilled on each execute call.
     */
    private XmlTimeWindow window = new XmlTimeWindow();
    private Date [] dates;
    private FileInfo activeFile;
    
    public XmlTimeTester(Reader r) {
        inputReader = r;
    }

    public XmlTimeTester() {
    }
    
    public void setInputReader(Reader r) {
        inputReader = r;
    }
    
    public void setActiveFile(FileInfo activeFile) {
        this.activeFile = activeFile;
    }
    
    /**
     * Throws NullPointerException if called before setActiveFile.
     */
    public Date getDate() {
        return DayEntity.deconstructFileName(activeFile.getName());
    }
    
    public boolean execute(boolean showGood) {
        // Result of the checks:
        boolean isOkay = false;
        
        // Clear up the info in the window:
        window.clearUp();
        // A fresh buffer on each call, so messages from a previous run never count against this
        // one.
        messageSb = new StringBuffer(512);
        
        try {
            //Get SAX parser:
            SAXParserFactory parserFactory = SAXParserFactory.newInstance( );
            parserFactory.setValidating(false);
            
            // Namespace awareness:
            parserFactory.setNamespaceAware(true);
            parserFactory.newSAXParser( );
            String prop = System.getProperty("user.dir");
            new File(prop).toURL().toExternalForm();
            
            // DO MY OWN CHECKS:
            // First compare the date on the file name to the date listed in the
            // day:
            if (activeFile != null && dates != null) {
                int fileDay;
                int fileMonth;
                int fileYear;
                int elDay;
                int elMonth;
                int elYear;
                Date fileDate = DayEntity.deconstructFileName(activeFile.getName());
                Calendar fileCal = new GregorianCalendar();
                fileCal.setTime(fileDate);
                fileDay = fileCal.get(Calendar.DATE);
                fileMonth = fileCal.get(Calendar.MONTH);
                fileYear = fileCal.get(Calendar.YEAR);
                
                // Loop though all the dates in the xml file:
                for (int i = 0; i < dates.length; i++) {
                    Calendar elCal = new GregorianCalendar();
                    elCal.setTime(dates [i]);
                    elDay = elCal.get(Calendar.DATE);
                    elMonth = elCal.get(Calendar.MONTH);
                    elYear = elCal.get(Calendar.YEAR);
                    
                    // Only day, month and year are compared, so the time of day never causes a
                    // mismatch.
                    if (fileDay != elDay || fileMonth != elMonth || fileYear != elYear) {
                        // Calendar.MONTH counts from 0, hence the + 1: a January date, held as 0,
                        // prints MONTH=1. Element numbers likewise start at 1.
                        messageSb.append(" - Element #" + (i + 1) + " is set as YEAR=" + elYear + ", MONTH=" + (elMonth + 1) + ", DAY=" + elDay + "; it should be YEAR=" + fileYear + ", MONTH=" + (fileMonth + 1) + ", DAY=" + fileDay + "." + TimeWriter.lineSep);
                    }
                }
                

            }
            
            
        }
        
        // What happens if it's just not there...
        catch (IOException ioe) {
            // Exceptions add to the same buffer instead of propagating, so they turn the result
            // into a failure.
            messageSb.append(" - " + ioe.getMessage() + TimeWriter.lineSep + " - " + ioe.toString() + TimeWriter.lineSep + TimeWriter.lineSep);
        }

        // If there's an error in the XML, it's gonna be a SAXException:
        catch (SAXException se) {
            messageSb.append(" - " + se.getMessage() + TimeWriter.lineSep + " - " + se.toString() + TimeWriter.lineSep + TimeWriter.lineSep);
        }

        // If something else happens:
        catch (Exception e) {
            messageSb.append(" - " + e.getMessage() + TimeWriter.lineSep + " - " + e.toString() + TimeWriter.lineSep + TimeWriter.lineSep);
        }
        
        finally {
            // Because this runs in finally, the verdict comes from the buffer whether or not an
            // exception was caught.
            if (messageSb.length() == 0) {
                window.setLabel("No errors found!");
                isOkay = true;
            }
            else {
                window.setLabel("The following errors were found:");
                window.setMessage(messageSb.toString());
                isOkay = false;
            }
            // The window always opens on failure, and on success only when showGood is true.
            if (!isOkay || showGood)
                window.setVisible(true);
        }
        return isOkay;
    }
    
    public void setTimeArray(Date [] d) {
        dates = d;
    }
    
    public void setTypeArray(Project [] at) {
    }
    
    public void setTaskArray(Task [] t) {
    }
    
    public void setNotesArray(String [] s) {
    }
    
    public void setNotes(String s) {
    }
}
