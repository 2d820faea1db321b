package com.obnedor.timebox.submit;

import com.obnedor.timebox.TBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a table that displays submit results, one row per timestamp.
 *	
 */
public class ResultsTableModel extends AbstractTableModel {
	
	private SubmitResults results;
	private List resultKeys; // List of timestamps of results, as Dates
	
	/**
	 * Sole constructor.
	 * Creates a new ResultsTableModel
	 * @param sr The results to be displayed by this model
	 */
	public ResultsTableModel (SubmitResults sr) {
		super();
		setResults(sr);
	}
	
	/**
	 * Sets the results that are to be displayed in this table.
	 */
	public void setResults (SubmitResults sr) {		
		results = sr;
        resultKeys = new ArrayList(sr.getKeys());
        Collections.sort(resultKeys);
	}
	
	public int getRowCount () {
		return resultKeys.size();
	}
	
	public int getColumnCount () {
		return results.getColumnCount();
	}
	
	public String getColumnName (int col) {
		return results.getColumnDescription(col);
	}
	
	public Class getColumnClass (int col) {
		return "".getClass();
	}
	
	public Object getValueAt (int row, int col) {
		Date d = (Date)resultKeys.get(row);
		List thisResult = results.getResult(d);
		if (col==0) {
			return TBUtils.makeTimeString(d);
		} else if (col==2) {
			// Join the list of values into a comma-separated string
			List list = (List)thisResult.get(col - 1);
			Iterator iter = list.iterator();
			StringBuffer sb = null;
			while (iter.hasNext()) {
				String s = (String)iter.next();
				if (sb==null) {
					sb = new StringBuffer();
					sb.append(s);
					continue;
				}
				sb.append(", ");
				sb.append(s);				
			}
			return sb==null? "" : sb.toString();
		}
		return thisResult.get(col - 1);
	}
	
	public boolean isCellEditable (int r, int c) {
		return false;
	}	
}
