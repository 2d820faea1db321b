/*
 * Handles mouse events on a user label. Hovering highlights the label. A click opens an input
 * dialog, and the text the user enters is sent to that user through the widget's manager. Any
 * failure to send is shown in an error dialog.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.ImageCan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class UserLabelMouseListener extends MouseAdapter {
  private final UserLabel label;
  UserLabelMouseListener(UserLabel label) {
    this.label = label;
  }
  public void mouseClicked(MouseEvent ev) {
    label.setForeground(ImageCan.darkGreyColor);
    JOptionPane pane = new JOptionPane("Send QwikMessage to "+label.name, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    pane.setWantsInput(true);
    pane.setIcon(label.widget.quikMsgIcon);
    JDialog d = pane.createDialog(label.widget.manager.getMainFrame(), "QwikMessage");
    // The dialog is modal, so this call blocks until it closes, and getValue below reads the
    // user's choice.
    d.setVisible(true);
    Object ret = pane.getValue();
    // Closing the window without pressing a button leaves a non-Integer value, so nothing is sent.
    if (!(ret instanceof Integer)) return;
    try {
      // Any exception from sendMessage is reported to the user in an error dialog.
      int intVal = ((Integer)ret).intValue();
      // Cancel skips sending, and only OK reads the typed text.
      if (intVal==JOptionPane.OK_OPTION) {
        String message = (String) pane.getInputValue();
        label.widget.manager.sendMessage(label.id, message);
      }
    } catch (Exception exc) {
      JOptionPane.showMessageDialog(label.widget.manager.getMainFrame(),
          "Could not send QwikMessage to "+label.name+": "+exc.getMessage(),
          "QwikMessage", JOptionPane.ERROR_MESSAGE);
    }
  }
  public void mouseEntered(MouseEvent ev) {
    label.setForeground(ImageCan.activeColor);
  }
  public void mouseExited(MouseEvent ev) {
    label.setForeground(ImageCan.darkGreyColor);
  }
}
