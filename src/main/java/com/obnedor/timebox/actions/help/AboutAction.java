/*
 * Opens the about box. One shared instance, reached through getInstance, keeps its SplashScreen in
 * FrameTracker so that a later invocation raises the existing window instead of building another.
 * The version line shows either the registered name from PrefsManager or an unregistered marker.
 */
package com.obnedor.timebox.actions.help;

import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.guicomponents.SplashScreen;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class AboutAction extends TBAction {

    private static AboutAction instance = new AboutAction();
    public static AboutAction getInstance() {return instance;}

    private AboutAction() {    
        super(" About TimeBox...", new ImageIcon(ImageCan.iconImage));
        setAccelerator(KeyEvent.VK_A);
    }

    public void actionPerformed(ActionEvent evt){
        SplashScreen splash = FrameTracker.getInstance().getSplashScreen();
        // Only a missing splash screen leads to building one; otherwise the stored window is
        // brought to the front.
        if (splash == null)
        {
            String regString;
            if (PrefsManager.prefs.programIsRegistered()){
                regString = ", registered to " + PrefsManager.prefs.getRegisteredName();
            }
            else{
                regString = ", UNREGISTERED";
            }
            // With appVersion "3.0" and no registration, the caption becomes "  version 3.0,
            // UNREGISTERED".
            splash = new SplashScreen(ImageCan.splashImage, null, "  version " + TimeTracker.appVersion + regString,
                                      ImageCan.miniFont, 90, 110, 104, 123, true);
            // The splash screen is stored before it is shown, so a second invocation finds it and
            // does not create a duplicate.
            FrameTracker.getInstance().setSplashScreen(splash);
            splash.setVisible(true);
            splash.setManager(FrameTracker.getInstance());
        }
        else
        {
            splash.toFront();
        }
    } // actionPerformed()
}
