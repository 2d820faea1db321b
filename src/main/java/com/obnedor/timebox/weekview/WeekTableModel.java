/*
 * Table model with a Day column, one column per project and task pair, and a Notes column, plus
 * one row per day and a totals row. The columns are fixed at construction from the active tasks
 * and the active projects, minus the first. setDayEntities fills each row with the formatted
 * minutes for each pair and adds the base class's notes HTML. It then sums each pair column into
 * the bottom row and fires a full data change.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

public class WeekTableModel extends WeekAbstractTableModel

{
	Project[] columnProjects; // Excludes offclock
	Task[] columnTasks;

	private DayEntity[] dayEntities;

	private Object[][] data;

	private String[] labels;

	/**
	 * Example: with three active types and two tasks, the first type is skipped and two projects
	 * remain, giving 2*2+2 = 6 columns: Day, P1:T1, P1:T2, P2:T1, P2:T2, Notes.
	 */
	public WeekTableModel()
	{
		// extract projects in "fixed" order
		columnProjects = new Project[ActivityManager.getNumActiveTypes() - 1];
		Project[] types = ActivityManager.getActiveTypes();
		int typeLen = types.length;
		for (int i = 1; i < typeLen; i++)
		{
			columnProjects[i - 1] = types[i];
		}

		// extract tasks in "fixed" order
		columnTasks = ActivityManager.getActiveTasks();

		// initialize table with dummy data to make it the correct size
		Object[] tempArray = new Object[(columnProjects.length
				* columnTasks.length) + 2];
		for (int i = 0; i < tempArray.length; i++)
		{
			tempArray[i] = "";
		}
		data = new Object[1][tempArray.length];
		data[0] = tempArray;

		// Load labels array
		labels = new String[(columnProjects.length * columnTasks.length) + 2];
		labels[0] = "Day";
		labels[labels.length - 1] = "Notes";
		int taskLen = columnTasks.length;
		if (taskLen == 1)
		{
			// Default task case -- No tasks
			int len = columnProjects.length;
			for (int i = 0; i < len; i++)
			{
				labels[i + 1] = columnProjects[i].getNickName();
			}
		}
		else
		{
			// Normal case -- some task
			int count = 1;
			int len = columnProjects.length;
			for (int i = 0; i < len; i++)
			{
				for (int j = 0; j < taskLen; j++)
				{
					labels[count++] = columnProjects[i].getNickName() + ":"
							+ columnTasks[j].getNickName();
				}
			}
		}
	}

	public int getRowCount()
	{
		if (dayEntities == null)
		{
			// Before setDayEntities the table reports no rows, so getValueAt rejects every row and
			// the constructor's dummy row is not shown.
			return 0;
		}
		// extra row for totals
		return (dayEntities.length) + 1;
	}

	public int getColumnCount()
	{
		return labels.length;
	}

	public String getColumnName(int col)
	{
		return labels[col];
	}

	public Class getColumnClass(int col)
	{
		return new Object().getClass();
	}

	public Object getValueAt(int row, int col)
	{
		Object retVal = "";
		// Rows beyond the current count and null cells both read as an empty string, so callers
		// never receive null.
		if (row <= (getRowCount() - 1))
		{
			if (data[row][col] != null)
			{
				retVal = data[row][col];
			}
		}
		return retVal;
	}

	/*
	 * Sets data
	 */
	public void setDayEntities(DayEntity[] de)
	{
		dayEntities = de;

		// total number of row and columns
		int len = de.length;
		data = new Object[len + 1][labels.length + 2];

		int numTypes = columnProjects.length;
		int numTasks = columnTasks.length;

		// index totals
		int[] totalsRow = new int[labels.length];

		String s;
		String p;
		String t;
		int i;
		int j;
		int k;
		for (i = 0; i < de.length; i++)
		{
			// add day
			data[i][0] = de[i].getReadableDate();
			int colCount = 0;
			// store times
			for (j = 0; j < numTypes; j++)
			{
				// Each project owns a block of numTasks columns, and the increment before each
				// store skips past Day. Project j, task k therefore lands in column
				// j*numTasks+k+1; for example, j=1, k=0 with two tasks is column 3.
				colCount = j * numTasks;
				try
				{
					if (numTasks == 1)
					{
						// Default task case -- more quickly report
						colCount++;
						p = columnProjects[j].getKey();
						t = Task.defaultTask.getKey();

						// Minutes are also added into totalsRow, which is indexed like the data
						// columns and feeds the TOTALS row.
						int totalThisMinutes = (int) de[i].getTotalMinutes(p, t);
						s = TimeTracker.makeDisplayTime(totalThisMinutes);
						data[i][colCount] = s;
						totalsRow[colCount] = totalsRow[colCount]
								+ totalThisMinutes;
					}
					else
					{
						// Normal case -- some tasks
						for (k = 0; k < numTasks; k++)
						{
							colCount++;
							p = columnProjects[j].getKey();
							t = columnTasks[k].getKey();

							int totalThisMinutes = (int) de[i].getTotalMinutes(p, t);
							s = TimeTracker.makeDisplayTime(totalThisMinutes);
							data[i][colCount] = s;
							totalsRow[colCount] = totalsRow[colCount]
									+ totalThisMinutes;
						}
					}
				}
				catch (Exception e)
				{
					// A failing project is reported and skipped; any of its cells not yet filled
					// stay null and read as empty, and the loop moves on to the next project.
					ExceptionManager
							.showException(new Exception(
									"When reading in time for "
											+ data[i][0]
											+ ", the application found a project or task that it did not recognize."));
				}
			}
			// Notes go in the last label column, numTypes*numTasks+1.
			data[i][(numTypes * numTasks) + 1] = formatNotes(de[i]);
		}

		// bottom total's row
		int bottomRowIndex = i;
		data[bottomRowIndex][0] = "TOTALS";
		// Totals cover every column between Day and Notes.
		for (int l = 1; l < labels.length - 1; l++)
		{
			s = TimeTracker.makeDisplayTime(totalsRow[l]);
			data[bottomRowIndex][l] = s;
		}
		fireTableDataChanged();
	}

	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

}
