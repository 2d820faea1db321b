/*
 * Forwards a request to export the project list to the TimeTracker singleton; every caller shares
 * the single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class ExportProjectAction extends TBAction {

    private static ExportProjectAction instance = new ExportProjectAction(); 
    
    public static ExportProjectAction getInstance() {
        return ExportProjectAction.instance;
    }
    
    private ExportProjectAction() {
        super("Export Projects...");
    }

    public void actionPerformed(ActionEvent e) {
        // File choice and writing are done entirely by exportActivities.
        TimeTracker.getInstance().exportActivities();
	}
}
