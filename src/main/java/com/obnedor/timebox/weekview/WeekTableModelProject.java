/*
 * Table model with a Day column, one column per active project except the first active type, and a
 * Notes column, plus one row per day and a totals row. columnActivities is indexed by table
 * column, and its Day slot is left null. setDayEntities asks each day for every project's minutes
 * and formats them, adds the base class's notes HTML, writes the bottom totals and fires a full
 * data change.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;

public class WeekTableModelProject extends WeekAbstractTableModel

{
	Project[] columnActivities; // Excludes offclock

	private DayEntity[] dayEntities;

	private Object[][] data;

	/**
	 * Slot 0 stays null for Day and active type i goes to slot i, so starting the loop at 1 leaves
	 * out the first type.
	 */
	public WeekTableModelProject()
	{
		// extract active activity types
		columnActivities = new Project[ActivityManager.getNumActiveTypes() + 1];
		Project[] types = ActivityManager.getActiveTypes();
		int len = types.length;
		for (int i = 1; i < len; i++)
		{
			columnActivities[i] = types[i];
		}

		// initialize table with dummy data to make it the correct size
		Object[] tempArray = new Object[columnActivities.length];
		len = tempArray.length;
		for (int j = 0; j < len; j++)
		{
			tempArray[j] = "";
		}
		data = new Object[1][len];
		data[0] = tempArray;
	}

	public int getRowCount()
	{
		if (dayEntities == null)
		{
			// Unlike WeekTableModel, this model counts the constructor's dummy row before any days
			// are set, so the table shows one blank row.
			return 1;
		}
		// extra row for totals
		return (dayEntities.length) + 1;
	}

	public int getColumnCount()
	{
		return columnActivities.length - 1;
	}

	public String getColumnName(int col)
	{
		if (col == 0)
		{
			return "Day";
		}
		else
		{
			if (col == (columnActivities.length - 1))
			{
				return "Notes";
			}
			else
			{
				// other columns
				return columnActivities[col].getNickName();
			}
		}
	}

	public Class getColumnClass(int col)
	{
		if (getRowCount() == 0)
		{
			return new Object().getClass();
		}
		// Row 1 is sampled; when it is out of range or empty it reads as an empty string, so a
		// class is returned even before data arrives.
		return getValueAt(1, col).getClass();
	}

	public Object getValueAt(int row, int col)
	{
		if (row <= (getRowCount() - 1))
		{
			if (data[row][col] != null)
			{
				return data[row][col];
			}
		}
		return "";
	}

	/*
	 * Sets data
	 */
	public void setDayEntities(DayEntity[] de)
	{
		dayEntities = de;

		// total number of row and columns
		int len = de.length;
		int columnLen = columnActivities.length;
		data = new Object[len + 1][columnLen];
		int numActiveTypes;

		// index totals
		int[] totalsRow = new int[columnLen];

		String s;
		String p;
		int i;
		int j;
		for (i = 0; i < len; i++)
		{
			// add day
			data[i][0] = de[i].getReadableDate();
			// Taken from the columns built at construction, and used as both the loop bound and the notes column.
			numActiveTypes = columnLen - 1;
			// store times
			for (j = 1; j < numActiveTypes; j++)
			{
				try
				{
					p = columnActivities[j].getKey();
					// times
					int totalThisMinutes = (int) de[i].getTotalMinutes(p, null);
					s = TimeTracker.makeDisplayTime(totalThisMinutes);
					data[i][j] = s;
					totalsRow[j] = totalsRow[j] + totalThisMinutes;
				}
				catch (Exception e)
				{
					// An unrecognised project is reported and its cell left empty; the other
					// projects still fill.
					ExceptionManager
							.showException(new Exception(
									"When reading in time for "
											+ data[i][0]
											+ ", the application found a project that it did not recognize."));
				}
			}
			data[i][numActiveTypes] = formatNotes(de[i]);
		}

		// bottom total's row
		int bottomRowIndex = i;
		data[bottomRowIndex][0] = "TOTALS";
		for (int k = 1; k < columnLen; k++)
		{
			s = TimeTracker.makeDisplayTime(totalsRow[k]);
			data[bottomRowIndex][k] = s;
		}
		fireTableDataChanged();
	}

	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

}
