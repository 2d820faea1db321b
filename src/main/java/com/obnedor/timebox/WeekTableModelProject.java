/*
 * Builds a read-only week table with one row per day plus a totals row, and one time column per
 * active project, each cell holding a day's minutes for that project. setDayEntities fills the
 * cells and notifies listeners; before that the table shows a single row of empty values.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

public class WeekTableModelProject extends WeekAbstractTableModel {
	
	ActivityType[] columnActivities;
	
	private DayEntity[] dayEntities;
	private Object[][] data;
	
	public WeekTableModelProject(){
		
		// strip out the default project, which is left out of the table
		columnActivities = new ActivityType[ActivityManager.getNumActiveTypes() + 1];
		 
		// Types at indices 1 to types.length - 1 are copied to the same index, so the type at
		// index 0 is skipped, while index 0 and the last slot stay null.
		ActivityType[] types = ActivityManager.getActiveTypes();
		int len = types.length;
		for (int i=1; i < len; i++){
			columnActivities[i] = types[i];			
		}
		
		Object[] tempArray = new Object[columnActivities.length];
		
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
		
		return columnActivities.length - 1;
	}

	public String getColumnName(int col){
		if (col == 0)
			return "Day";
		else if (col == (columnActivities.length-1))
			return "Notes";
		else
			return 	columnActivities[col].getNickName();
	}
	
	public Class getColumnClass(int col){
		// Before setDayEntities the row count is 1, so getValueAt(1, col) fails the bounds check
		// and returns an empty string, giving String as the class.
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
		data = new Object [len+1][columnActivities.length];
		
		// vertical totals
		int[] totalsRow = new int[columnActivities.length];
		
		int i;
		for (i = 0; i < len; i++){	
			data[i][0] = de[i].getReadableDate();

			int numActiveTypes = ActivityManager.getNumActiveTypes();
			for (int j = 1; j < numActiveTypes; j++){

				try {
					// Minutes are looked up with a null task key, unlike WeekTableModel, which
					// passes a task key for each column.
					int totalThisMinutes = de[i].getTotalMinutes(columnActivities[j].getKey(), null);
					
					int totalThisHours = totalThisMinutes % 60;
					String s = TimeTracker.makeDisplayTime(totalThisMinutes);
					data[i][j] = s;
					totalsRow[j] += totalThisMinutes;						
				}
				catch (Exception e){
					// A failure leaves this cell null, which getValueAt shows as empty, and the
					// row moves on to the next project.
					ExceptionManager.showException(new Exception("When reading in time for "+data[i][0]+", the application found a project that it did not recognize."));
				}
			}
			// Notes go in column numActiveTypes, just past the last project column.
			data[i][numActiveTypes] = formatNotes(de[i]);	

		}
		
		// i now equals len, the extra row reserved for totals; each total column is formatted from
		// its summed minutes.
		int bottomRowIndex = i;
		// add row for totals (add one to len)
		data[bottomRowIndex][0] = "TOTALS";
		for (int k = 1; k < columnActivities.length; k++){
			data[bottomRowIndex][k] = TimeTracker.makeDisplayTime(totalsRow[k]);
		}
		
		fireTableDataChanged();
	}
	
	public boolean isCellEditable(int r, int c){
		return false;
	}
}
