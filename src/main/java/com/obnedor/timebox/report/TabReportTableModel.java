package com.obnedor.timebox.report;

import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

/**
 * This is a versatile table model that can be used for things
 * like tab separated displays, comma separated displays,
 * etc.
 *
 */
class TabReportTableModel extends AbstractTableModel {
  
  private String[][] data;
  private static final String emptyStr = "";
  
	/**
	 * Rows are split on "\n" and cells on "\t", and the first line becomes the header. Array width
	 * is set by the first line's cell count, and a longer line gets a row of its own length.
	 * StringTokenizer skips blank lines; empty cells keep their place, and trailing ones are
	 * dropped.
	 */
	public TabReportTableModel(String tabData) {
		
		StringTokenizer tok = new StringTokenizer(tabData, "\n"); 
		
		String[] cells;
		String thisLine;
		
		int numRows = tok.countTokens();
		int numCols;
		int currentRow = 0;
		int currentCol;
			
    while (tok.hasMoreTokens()) {
    	
    	currentCol = 0;
    	thisLine = tok.nextToken();
    	cells = thisLine.split("\t");
    	
    	numCols = cells.length;
    	
    	if (data == null) {
    		data = new String[numRows][numCols];
    	} else if (numCols > data[currentRow].length) {
    		data[currentRow] = new String[numCols];
    	}
			
    	while (currentCol < numCols) {	
    		data[currentRow][currentCol] = cells[currentCol++];
    	}
    	currentRow++;
    } 
    
    if (data == null) {
    	data = new String[1][0];
    }

	}
	
	/**
	 * Return the row count minus headings...
	 */
	public int getRowCount() {
		// Excludes the header line: 5 lines give 4 rows.
		return data.length - 1;
	}

	public int getColumnCount() {
		
		return data[0].length;
	}
	
	/**
	 * Returns column headers
	 */
  public String getColumnName(int col) {
    return data[0][col];
  }
  
  public Class getColumnClass(int col) {
  	// With no data rows, or a null first cell, the column class falls back to String.
  	if (data.length <= 1) {
  		return emptyStr.getClass();
  	}
  	
  	Object obj = getValueAt(0, col);
  	if (obj != null) {
  		return obj.getClass();
  	}
  	return emptyStr.getClass();
  }
  
  /**
   * Skips the heading row
   */
  public Object getValueAt(int row, int col) {
    return data[row + 1][col];
  }
  
  /**
   * We always return false
   */
  public boolean isCellEditable(int r, int c) {
	  return false;

  }
  

  
	
}
