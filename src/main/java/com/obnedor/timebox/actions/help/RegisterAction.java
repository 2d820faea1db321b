/*
 * Opens the registration window. A shared instance keeps the RegisterFrame in FrameTracker, so
 * repeated invocations raise that window instead of creating another. The shortcut is G with the
 * menu modifier mask.
 */
package com.obnedor.timebox.actions.help;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.RegisterFrame;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class RegisterAction  extends TBAction
{
    private static RegisterAction instance = new RegisterAction();
    public static RegisterAction getInstance() {return instance;}
    private RegisterAction() {    
        super(" Register...", new ImageIcon(ImageCan.registerImage));
        setAccelerator(KeyEvent.VK_G);
    }

    public void actionPerformed(ActionEvent evt){
        RegisterFrame regFrame = FrameTracker.getInstance().getRegisterFrame();
        // A new RegisterFrame, managed by FrameTracker, is built only when none is stored, and it
        // is registered before being shown.
        if (regFrame == null)
        {
            regFrame = new RegisterFrame(FrameTracker.getInstance());
            FrameTracker.getInstance().setRegisterFrame(regFrame);
            regFrame.setVisible(true);
        }
        else
        {
            regFrame.toFront();
        }

    } // actionPerformed()
}
