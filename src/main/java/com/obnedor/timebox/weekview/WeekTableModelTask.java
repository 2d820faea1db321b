package com.obnedor.timebox.weekview;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Task;

public class WeekTableModelTask extends WeekAbstractTableModel

{
	Task[] columnTasks; // from main task array

	private DayEntity[] dayEntities;

	private Object[][] data;

	public WeekTableModelTask()
	{
		// extract active tasks
		columnTasks = new Task[ActivityManager.getNumActiveTasks() + 2];
		Task[] tasks = ActivityManager.getActiveTasks();
		int len = tasks.length;
		for (int i = 0; i < len; i++)
		{
			columnTasks[i + 1] = tasks[i];
		}

		// initialize table with dummy data to make it the correct size
		Object[] tempArray = new Object[columnTasks.length];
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
			// Before data arrives, one blank row is shown.
			return 1;
		}
		// extra row for totals
		return (dayEntities.length) + 1;
	}

	public int getColumnCount()
	{
		return columnTasks.length - 1;
	}

	public String getColumnName(int col)
	{
		if (col == 0)
		{
			return "Day";
		}
		else if (col == (columnTasks.length - 1))
		{
			return "Notes";
		}
		else if (columnTasks[col] == null)
		{
			return " - ";
		}
		else
		{
			// other columns
			return columnTasks[col].getNickName();
		}
	}

	public Class getColumnClass(int col)
	{
		if (getRowCount() == 0)
		{
			return new Object().getClass();
		}
		// Before data arrives, row 1 is out of range and getValueAt returns "", so the class is
		// String.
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
		int columnLen = columnTasks.length;
		data = new Object[len + 1][columnLen];

		int numActiveTasks;

		// index totals
		int[] totalsRow = new int[columnLen];

		String s;
		String tName;
		int i;
		int j;
		for (i = 0; i < len; i++)
		{
			// add day
			data[i][0] = de[i].getReadableDate();
			// Taken from the columns built at construction, and used as both the loop bound and the notes column.
			numActiveTasks = columnLen - 2;

			// store times
			for (j = 0; j < numActiveTasks; j++)
			{
				try
				{
					// Column j + 1 holds task j, matching the constructor's layout.
					tName = (columnTasks[j + 1].getKey());
					// times
					int totalThisMinutes = (int) de[i].getTotalMinutes(null,
							tName);
					s = TimeTracker.makeDisplayTime(totalThisMinutes);
					data[i][j + 1] = s;
					totalsRow[j + 1] = totalsRow[j + 1] + totalThisMinutes;
				}
				catch (Exception e)
				{
					// The day's remaining task cells stay null and show as "".
					ExceptionManager.showException(
							"When reading in time for " + data[i][0]
									+ ", an error occurred.", e);
				}
			}
			// Notes go in the column right after the last task.
			data[i][numActiveTasks + 1] = formatNotes(de[i]);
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
