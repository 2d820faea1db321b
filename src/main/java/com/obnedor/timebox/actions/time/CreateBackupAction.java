/*
 * Opens the window for writing a backup file, and keeps at most one such window through
 * FrameTracker. Every caller uses the single instance built when the class loads. The first
 * trigger builds and records the frame; later triggers raise it.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.backup.BackupFrame;

import java.awt.event.ActionEvent;

public class CreateBackupAction extends TBAction {

    private static CreateBackupAction instance = new CreateBackupAction(); 
    
    public static CreateBackupAction getInstance() {
        return CreateBackupAction.instance;
    }
    
    private CreateBackupAction() {
        super("Create Backup File...");
    }

    public void actionPerformed(ActionEvent e) {
        BackupFrame backupFrame = FrameTracker.getInstance().getBackupFrame();
        if (backupFrame == null) {
            // The frame receives the tracker itself, and it is displayed through its own showSelf
            // method rather than setVisible.
            backupFrame = new BackupFrame(FrameTracker.getInstance());
            FrameTracker.getInstance().setBackupFrame(backupFrame);
            backupFrame.showSelf();
        } else {
            backupFrame.toFront();
        }
    }
}
