/*
 * Opens the submit results window, and keeps at most one such window open through the shared
 * SubmitFrameTracker. Every caller uses the single instance built when the class loads. The first
 * trigger builds the frame from the manager and the stored submit results, records it, shows it
 * and tells SubmitManager it opened. A later trigger only raises the existing frame.
 */
package com.obnedor.timebox.actions.remote.submit;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.submit.SubmitFrameTracker;
import com.obnedor.timebox.submit.SubmitManager;
import com.obnedor.timebox.submit.SubmitResultsFrame;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SubmitResultsAction extends TBAction {

    private static SubmitResultsAction instance = new SubmitResultsAction(); 
    
    public static SubmitResultsAction getInstance() {
        return SubmitResultsAction.instance;
    }
    
    /**
     * The label is public, so other code can match or reuse the same text.
     */
    public static final String RESULTS_LABEL_TEXT = "Results...";
    
    private SubmitResultsAction() {
        super(RESULTS_LABEL_TEXT, new ImageIcon(ImageCan.resultsImage));
    }

    public void actionPerformed(ActionEvent e) {
        SubmitResultsFrame submitResultsFrame = SubmitFrameTracker.getInstance().getSubmitResultsFrame();
        if (submitResultsFrame == null) {
            submitResultsFrame = new SubmitResultsFrame(
                    SubmitManager.getInstance(),
                    SubmitManager.getInstance().getPrefsContainer().getSubmitResults());
            // The frame is recorded before it is shown, so a second trigger finds it and raises
            // it.
            SubmitFrameTracker.getInstance().setSubmitResultsFrame(submitResultsFrame);
            submitResultsFrame.setVisible(true);
            // This notice is sent only when a new frame is created; bringing an existing frame to
            // the front does not repeat it.
            SubmitManager.getInstance().resultsFrameOpened();
        } else {
            submitResultsFrame.toFront();
        }
    }
}
