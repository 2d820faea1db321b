/*
 * Opens the window for sending projects and tasks, and keeps at most one such window open through
 * the shared SubmitFrameTracker. Every caller uses the single instance built when the class loads.
 * A trigger either raises the frame the tracker already holds or builds a new one from the submit
 * preferences and records it.
 */
package com.obnedor.timebox.actions.remote.submit;

import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.submit.SubmitDescriptorsFrame;
import com.obnedor.timebox.submit.SubmitFrameTracker;
import com.obnedor.timebox.submit.SubmitManager;

import java.awt.event.ActionEvent;

public class SubmitDescriptorsAction extends TBAction {

    private static SubmitDescriptorsAction instance = new SubmitDescriptorsAction(); 
    
    public static SubmitDescriptorsAction getInstance() {
        return SubmitDescriptorsAction.instance;
    }

    
    
    private SubmitDescriptorsAction() {
        super("Submit Projects/Tasks...");
    }

    public void actionPerformed(ActionEvent e) {
        // A null result means no frame is recorded yet, so the first branch creates one; any later
        // trigger only brings the open frame to the front.
        SubmitDescriptorsFrame submitDescFrame = SubmitFrameTracker.getInstance().getSubmitDescriptorsFrame();
        if (submitDescFrame == null) {
            submitDescFrame = new SubmitDescriptorsFrame(
                    SubmitManager.getInstance().getPrefsContainer());
            // The frame is recorded before it is shown, so a quick second trigger reuses it
            // instead of opening a duplicate.
            SubmitFrameTracker.getInstance().setSubmitDescriptorsFrame(submitDescFrame);
            submitDescFrame.setVisible(true);
        } else {
            submitDescFrame.toFront();
        }
    }
}
