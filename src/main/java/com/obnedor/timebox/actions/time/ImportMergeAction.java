/*
 * Forwards a request to read a merge file to the TimeTracker singleton; every caller shares the
 * single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class ImportMergeAction extends TBAction {

    private static ImportMergeAction instance = new ImportMergeAction(); 
    
    public static ImportMergeAction getInstance() {
        return ImportMergeAction.instance;
    }
         
    private ImportMergeAction() {
        super("Import Merge File...");
    }

    public void actionPerformed(ActionEvent e) {
        // File choice and merging are done entirely by importMerge.
        TimeTracker.getInstance().importMerge();
    }
}
