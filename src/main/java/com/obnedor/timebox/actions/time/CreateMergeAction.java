/*
 * Forwards a request to write a merge file to the TimeTracker singleton; every caller shares the
 * single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

public class CreateMergeAction extends TBAction {

    private static CreateMergeAction instance = new CreateMergeAction(); 
    
    public static CreateMergeAction getInstance() {
        return CreateMergeAction.instance;
    }
    
    
    private CreateMergeAction() {
        super("Create Merge File...");
    }

    public void actionPerformed(ActionEvent e) {
        // All file choice and writing happen inside exportMerge; the action adds nothing else.
        TimeTracker.getInstance().exportMerge();
    }
}
