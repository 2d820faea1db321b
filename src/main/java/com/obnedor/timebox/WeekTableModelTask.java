/*
 * Builds a read-only week table with one row per day plus a totals row, and one time column per
 * active task, each cell holding a day's minutes for that task looked up with a null project key.
 * setDayEntities fills the cells and notifies listeners; before that a single empty row is shown.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

public class WeekTableModelTask extends WeekAbstractTableModel {
	
	Task[] columnTasks;
	
	private DayEntity[] dayEntities;
	private Object[][] data;
	
	public WeekTableModelTask(){
		
		// account for day and notes
		columnTasks = new Task[ActivityManager.getNumActiveTasks() + 2];
		 
		// Tasks are offset by one: index 0 stands for the Day column and the last slot for notes,
		// both left null, so with 3 tasks the array has 5 slots and tasks sit at indices 1 to 3.
		Task[] tasks = ActivityManager.getActiveTasks();
		int len = tasks.length;
		for (int i=0; i < len; i++){
			columnTasks[i+1] = tasks[i];			
		}
		
		Object[] tempArray = new Object[columnTasks.length];
		
		len = tempArray.length;
		for (int i = 0; i < len; i++){
			tempArray[i] = "";
		}
		
		data = new Object[1][len];
		data[0] = tempArray;
	}	
	
	public int getRowCount(){
		
		if (dayEntities == null)
			return 1;
		else
			return (dayEntities.length+1);
	}
	
	public int getColumnCount(){
		return columnTasks.length - 1;
	}

	/**
	 * A slot without a task gets the placeholder " - " instead of failing on a null nickname.
	 */
	public String getColumnName(int col){
		if (col == 0)
			return "Day";
		else if (col == (columnTasks.length-1))
			return "Notes";
		else if (columnTasks[col] == null)
			return " - ";
		else
			return 	columnTasks[col].getNickName();
	}
	
	/**
	 * As in the project table, before day entities are set getValueAt(1, col) is out of range and
	 * returns an empty string, so the class is String.
	 */
	public Class getColumnClass(int col){
		if (getRowCount() == 0)
			return (new Object()).getClass();
		else
			return getValueAt(1,col).getClass();
	}
	
	public Object getValueAt(int row, int col){
		
		if (row <= (getRowCount()-1) && data[row][col] != null)
			return data[row][col];
		else
			return "";
	}
	
	public void setDayEntities(DayEntity[] de){

		dayEntities = de;
		int len = dayEntities.length;
		data = new Object [len+1][columnTasks.length];
		
		// vertical totals
		int[] totalsRow = new int[columnTasks.length];
		
		int i;
		for (i = 0; i < len; i++){	
			data[i][0] = de[i].getReadableDate();

			int numActiveTasks = ActivityManager.getNumActiveTasks();
			for (int j = 0; j < numActiveTasks; j++){

				try {
					// Task j is stored at index j+1, so data and totals columns are shifted one
					// past the Day column.
					String tName = columnTasks[j+1].getKey();
					int totalThisMinutes = de[i].getTotalMinutes(null, tName);
					data[i][j+1] = TimeTracker.makeDisplayTime(totalThisMinutes);
					totalsRow[j+1] = totalsRow[j+1] + totalThisMinutes;						
				}
				catch (Exception e){
					// A failure leaves this cell null, which getValueAt shows as empty, and the
					// row continues with the next task.
					ExceptionManager.showException("When reading in time for "+data[i][0]+", an error occurred.",e);
				}
			}
			
			data[i][numActiveTasks + 1] = formatNotes(de[i]);	

		}
		
		// i equals len here, the extra row allocated for the TOTALS line.
		int bottomRowIndex = i;
		// add row for totals (add one to len)
		data[bottomRowIndex][0] = "TOTALS";
		for (int k = 1; k < columnTasks.length; k++){
			data[bottomRowIndex][k] = TimeTracker.makeDisplayTime(totalsRow[k]);
		}
		
		fireTableDataChanged();
	}
	
	public boolean isCellEditable(int r, int c){
		return false;
	}
}
