/*
 * Loads one week of saved day files on its own thread and hands them to a WeekListener. The
 * constructor fixes the week directory from the listener's current week name under the data
 * directory. run lists that directory's .xml files, parses each with XmlTimeReader, builds one
 * DayEntity per file and finally passes them all to displayDays. A missing directory is reported
 * through exceptionThrown and ends the run without displayDays, while a bad day file is reported
 * and skipped.
 */
package com.obnedor.timebox;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Vector;

/**
 * Goes and gets the files from the disk, and passes it to the appropriate Model
 */
public class WeekGetter extends Thread {

    private WeekListener manager;

    private FilenameFilter xmlFilter;
    private File currWeekDir;

	/**
	 * Creates a new WeekGetter and sets things up correctly
	 * @param wl The listener to notify when done.
	 */
	public WeekGetter(WeekListener wl) {
		manager = wl;
        
        // The week name is read once, so later changes to the listener's current week don't affect
        // this instance.
        currWeekDir = new File(TimeWriter.getCurrentDataDir(), manager.getCurrentWeekName());
            
        xmlFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.endsWith(".xml")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
	}

	/**
	 * Reads the day files of the current week and passes the resulting
	 * days to the listener.
	 */
	public void run() {
        File[] days = currWeekDir.listFiles(xmlFilter);
        
        // listFiles gives null when the directory is missing or unreadable; an empty directory
        // gives an empty array, and displayDays then receives zero days.
        if (days == null) {
            manager.exceptionThrown(
                "Couldn't find any days for " +
                currWeekDir.getName());
            return;
        }
        
        Vector vec = new Vector();
        // Days follow listFiles order, which the platform doesn't guarantee to be sorted.
        for (int i = 0; i < days.length; i++) {
            XmlTimeReader reader = new XmlTimeReader(days[i].getPath());
            reader.execute();
        
            // The date comes from the file name, not the file contents.
            Date currDay = DayEntity.deconstructFileName(days[i].getName());

            Date[] d = reader.getTimeArray();
            ActivityType[] typeArray = reader.getTypeArray();
            Task[] taskArray = reader.getTaskArray();
            String[] noteArray = reader.getNotesArray();
            String notes = reader.getNotes();
            
            // The four arrays are parallel, entry j of each describing one activity; any null
            // array or length mismatch rejects the whole day.
            if ((d == null) ||
                (typeArray == null) ||
                (taskArray == null) ||
                (noteArray == null) ||
                (d.length != typeArray.length) ||
                (taskArray.length != typeArray.length) ||
                (noteArray.length != typeArray.length)) { 
                    manager.exceptionThrown("Unable to retrieve data for day: " + 
											DayEntity.constructFileName(currDay));
                    continue;
                }
            
            DayEntity de = new DayEntity(currDay);
            int len = d.length;
            for (int j = 0; j < len; j++) {
                Activity a = new Activity(typeArray[j], taskArray[j], d[j], noteArray[j]);

                de.addActivity(a);
            }
            de.setNotes(notes);
            
            vec.add(de);
            
        }

        DayEntity[] dayEntities = new DayEntity[vec.size()];
        vec.copyInto(dayEntities);
			
		manager.displayDays(dayEntities);
    }


}
