/*
 * Forwards the window-closing event of the backup frame to that frame's own closeSelf method.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.backup.BackupFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BackupFrameWindowCloser extends WindowAdapter {

   private final BackupFrame frame;

   BackupFrameWindowCloser(BackupFrame frame) {
      this.frame = frame;
   }

   /**
    * AWT calls this when the user tries to close the window, such as with its title-bar close
    * button.
    */
   public void windowClosing(WindowEvent e) {
      frame.closeSelf();
   }
}
