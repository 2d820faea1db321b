/*
 * Opens the submit settings window, and keeps at most one such window open through the shared
 * SubmitFrameTracker. Every caller uses the single instance built when the class loads. The first
 * trigger builds the frame from SubmitManager and its preferences container and records it; later
 * triggers raise that same frame.
 */
package com.obnedor.timebox.actions.remote.submit;

import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.submit.SubmitFrameTracker;
import com.obnedor.timebox.submit.SubmitManager;
import com.obnedor.timebox.submit.SubmitPrefsFrame;

import java.awt.event.ActionEvent;

public class SubmitSettingsAction extends TBAction {

    private static SubmitSettingsAction instance = new SubmitSettingsAction(); 
    
    public static SubmitSettingsAction getInstance() {
        return SubmitSettingsAction.instance;
    }
    
    
    private SubmitSettingsAction() {
        super("Settings...");
    }

    public void actionPerformed(ActionEvent e) {
        // A null result means no settings frame is recorded, so one is created; otherwise the open
        // one is brought forward.
        SubmitPrefsFrame submitPrefsFrame = SubmitFrameTracker.getInstance().getSubmitPrefsFrame();
        if (submitPrefsFrame == null) {
            submitPrefsFrame = new SubmitPrefsFrame(
                    SubmitManager.getInstance(), 
                    SubmitManager.getInstance().getPrefsContainer());
            // The frame is recorded before it is shown, so repeated clicks never create a second
            // window.
            SubmitFrameTracker.getInstance().setSubmitPrefsFrame(submitPrefsFrame);
            submitPrefsFrame.setVisible(true);
        } else {
            submitPrefsFrame.toFront();
        }
    }
}
