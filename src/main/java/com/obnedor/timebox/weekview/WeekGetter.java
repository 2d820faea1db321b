package com.obnedor.timebox.weekview;

import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Vector;

/**
 * Background thread that reads every .xml day file of the listener's current week. It hands the
 * built DayEntity array back through displayDays and reports problems through exceptionThrown.
 */
public class WeekGetter extends Thread
{
	private WeekListener manager;
	private FilenameFilter xmlFilter;
	private File currWeekDir;

	/**
	 * @param wl   listener that supplies the week name and receives the results.
	 */
	public WeekGetter(WeekListener wl)
	{
		this.manager = wl;
		// The week directory is fixed here, so a different week needs a new getter.
		currWeekDir = new File(TimeWriter.getCurrentDataDir(),
				manager.getCurrentWeekName());

		xmlFilter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				if (name.endsWith(".xml"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		};
	}

	public void run()
	{
		// listFiles gives null when the directory is missing or unreadable. An empty week gives a
		// zero-length array and ends in displayDays with no days.
		File[] days = currWeekDir.listFiles(xmlFilter);

		// If there are no days, tell the manager about it and back!
		if (days == null)
		{
			manager
					.exceptionThrown("Couldn't find any days for "
							+ currWeekDir.getName());
			return;
		}
		// the names are dates, so sorted they run in date order
		java.util.Arrays.sort(days);

		// We have some days, so go get'em!
		Vector vec = new Vector();
		for (int i = 0; i < days.length; i++)
		{
			XmlTimeReader reader = new XmlTimeReader(days[i].getPath());
			reader.execute();

			// Get the date from the file name
			Date currDay = DayEntity.deconstructFileName(days[i].getName());

			// Parse in the XML to arrays
			Date[] d = reader.getTimeArray();
			Project[] typeArray = reader.getTypeArray();
			Task[] taskArray = reader.getTaskArray();
			String[] noteArray = reader.getNotesArray();
			String notes = reader.getNotes();

			// A day that fails is reported and skipped, and the other days are still shown.
			if (d == null)
			{
				manager.exceptionThrown("Unable to retrieve data for day:\n"
						+ DayEntity.constructReadableDateString(currDay)
						+ "\nNo data was found.");
			}
			else if ((typeArray == null) || (taskArray == null)
					|| (noteArray == null) || (d.length != typeArray.length)
					|| (taskArray.length != typeArray.length)
					|| (noteArray.length != typeArray.length))
			{
				manager
						.exceptionThrown("Unable to display data for day:\n"
								+ DayEntity.constructReadableDateString(currDay)
								+ "\nThe data may have become corrupted.");
			}
			else
			{
				// create an entity
				DayEntity de = new DayEntity(currDay);
				int len = d.length;
				for (int j = 0; j < len; j++)
				{
					Activity a = new Activity(typeArray[j], taskArray[j], d[j],
							noteArray[j]);
					de.addActivity(a);
				}
				de.setNotes(notes);
				vec.add(de);
			}
		}
		DayEntity[] dayEntities = new DayEntity[vec.size()];
		vec.copyInto(dayEntities);
		// Called on this worker thread, not on the Swing event thread.
		manager.displayDays(dayEntities);
	}
}
