/*
 * Forwards a request to export the task list to the TimeTracker singleton; every caller shares the
 * single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class ExportTaskAction extends TBAction {

    private static ExportTaskAction instance = new ExportTaskAction(); 
    
    public static ExportTaskAction getInstance() {
        return ExportTaskAction.instance;
    }
    
    
    private ExportTaskAction() {
        super("Export Tasks...");
    }

    public void actionPerformed(ActionEvent e) {
        // File choice and writing are done entirely by exportTasks.
        TimeTracker.getInstance().exportTasks();
	}
}
