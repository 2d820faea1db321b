/*
 * Opens the window for fetching projects and tasks, and keeps at most one such window open through
 * the shared SubmitFrameTracker. Every caller uses the single instance that is built when the
 * class loads. When triggered, the action reuses the frame the tracker holds; if the tracker holds
 * none, it builds one from the submit preferences.
 */
package com.obnedor.timebox.actions.remote.submit;

import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.submit.GetDescriptorsFrame;
import com.obnedor.timebox.submit.SubmitFrameTracker;
import com.obnedor.timebox.submit.SubmitManager;

import java.awt.event.ActionEvent;

public class RetrieveDescriptorsAction extends TBAction {

    private static RetrieveDescriptorsAction instance = new RetrieveDescriptorsAction(); 
    
    public static RetrieveDescriptorsAction getInstance() {
        return RetrieveDescriptorsAction.instance;
    }
    
    private RetrieveDescriptorsAction() {
        super("Retrieve Projects/Tasks...");
    }

    public void actionPerformed(ActionEvent e) {
        // A null result means no frame is recorded, so the code creates one; otherwise the open
        // frame is raised instead of a second one being made.
        GetDescriptorsFrame getDescFrame = SubmitFrameTracker.getInstance().getGetDescriptorsFrame();
        if (getDescFrame == null) {
            getDescFrame = new GetDescriptorsFrame(
                    SubmitManager.getInstance().getPrefsContainer());
            // The frame is recorded before it is shown, so a repeated trigger finds it and does
            // not stack copies.
            SubmitFrameTracker.getInstance().setGetDescriptorsFrame(getDescFrame);
            getDescFrame.setVisible(true);
        } else {
            getDescFrame.toFront();
        }
    }
}
