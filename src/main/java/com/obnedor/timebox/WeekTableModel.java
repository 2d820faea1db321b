/*
 * Builds a read-only week table with one row per day plus a totals row, and one time column per
 * active project after the first, split per active task when there is more than one task. The
 * constructor fixes the column labels from ActivityManager when the model is created, and
 * setDayEntities fills the cells from the day entities and notifies listeners. Until day entities
 * are set the table reports no rows.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

public class WeekTableModel extends WeekAbstractTableModel {
	
	ActivityType[] columnProjects;
	Task[] columnTasks;
	
	private DayEntity[] dayEntities;
	private Object[][] data;
	private String[] labels;
	
	public WeekTableModel(){
		
		// strip out the default project, which is left out of the table
		columnProjects = new ActivityType[ActivityManager.getNumActiveTypes() - 1];
		 
		ActivityType[] types = ActivityManager.getActiveTypes();
		int typeLen = types.length;
		// Copying starts at index 1, so the first active type is skipped and type i lands in
		// columnProjects[i-1].
		for (int i=1; i < typeLen; i++){
			columnProjects[i-1] = types[i];			
		}
		
		columnTasks = ActivityManager.getActiveTasks();
		Object[] tempArray = new Object[columnProjects.length * columnTasks.length + 2];
		for (int i = 0; i < tempArray.length; i++){
			tempArray[i] = "";
		}
		
		data = new Object[1][tempArray.length];
		data[0] = tempArray;
		// Labels hold Day plus one entry per project and task pair; with projects A, B and tasks
		// x, y, z that gives 7 labels: Day, A:x, A:y, A:z, B:x, B:y, B:z. With a single task the
		// labels are just the project nicknames.
		labels = new String[columnProjects.length * columnTasks.length + 1];
		labels[0] = "Day";
		int labelLen = labels.length;
		
		int taskLen = columnTasks.length;
		if (taskLen == 1){
			int colLen = columnProjects.length;
			for (int i = 0; i < colLen; i++){
				labels[i+1] = columnProjects[i].getNickName();
			}
		}
		else {
			int count = 1;
			int len = columnProjects.length;
			for (int i = 0; i < len; i++){
				for (int j = 0; j < taskLen; j++){
					labels[count++] = columnProjects[i].getNickName()+":"+columnTasks[j].getNickName();
				}				
			}
		}
	}	
	
	public int getRowCount(){
		
		if (dayEntities == null)
			return 0;
		else
			return (dayEntities.length+1);
	}
	
	public int getColumnCount(){
		return labels.length;
	}

	public String getColumnName(int col){
		return labels[col];
	}
	
	public Class getColumnClass(int col){
		return (new Object()).getClass();
	}
	
	/**
	 * Cells past the last row, or holding null, read as an empty string.
	 */
	public Object getValueAt(int row, int col){
		Object retVal = "";
		if (row <= (getRowCount()-1) && data[row][col] != null)
			retVal = data[row][col];
		return retVal;
	}
	
	/**
	 * Each day row is written in the same project-major order as the labels, and the minutes for
	 * each column are summed in totalsRow, indexed by column, for the final TOTALS row.
	 */
	public void setDayEntities(DayEntity[] de){
		dayEntities = de;
		int len = de.length;
		data = new Object [len+1][labels.length + 2];
		// vertical totals
		int numTypes = columnProjects.length;
		int numTasks = columnTasks.length;
		
		int[] totalsRow = new int[labels.length];
		int i;
		for (i = 0; i < de.length; i++){	
			data[i][0] = de[i].getReadableDate();
			
			int colCount = 0;
			for (int j = 0; j < numTypes; j++){
				try {
					if (numTasks != 1){
						for (int k = 0; k < numTasks; k++){
							colCount++;
							int totalThisMinutes = de[i].getTotalMinutes(columnProjects[j].getKey(), columnTasks[k].getKey());
							String s = TimeTracker.makeDisplayTime(totalThisMinutes);
							data[i][colCount] = s;
							totalsRow[colCount] += totalThisMinutes;
						}
					}
					else {
						colCount++;
						// With one task, time is read under Task.defaultTask rather than under the
						// listed task.
						int totalThisMinutes = de[i].getTotalMinutes(columnProjects[j].getKey(), Task.defaultTask.getKey());
						String s = TimeTracker.makeDisplayTime(totalThisMinutes);
						data[i][colCount] = s;
						totalsRow[colCount] += totalThisMinutes;						
					}
				}
				catch (Exception e){
					ExceptionManager.showException(new Exception("When reading in time for "+data[i][0]+", the application found a project or task that it did not recognize."));
					// After a failure, colCount jumps to the last column of project j so the next
					// project still starts in its own columns; with 3 tasks, a failure at j = 0
					// sets colCount to 3 and project 1 then fills columns 4 to 6.
					colCount = (j + 1) * (numTasks != 1 ? numTasks : 1);
				}
			}
			data[i][colCount + 1] = formatNotes(de[i]);
		}
		
		// After the loop i equals de.length, which is the extra row allocated for totals.
		int bottomRowIndex = i;
		// add row for totals (add one to len)
		data[bottomRowIndex][0] = "TOTALS";
		for (int k = 1; k < labels.length; k++){
			data[bottomRowIndex][k] = TimeTracker.makeDisplayTime(totalsRow[k]);
		}
		
		fireTableDataChanged();
	}
	
	public boolean isCellEditable(int r, int c){
		return false;
	}
}
