/*
 * Forwards a click on the small submit icon straight to the SubmitManager singleton; every caller
 * shares the single instance built when the class loads.
 */
package com.obnedor.timebox.actions.remote.submit;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.TBAction;
import com.obnedor.timebox.submit.SubmitManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SubmitAction extends TBAction {

    private static SubmitAction instance = new SubmitAction();
    
    public static SubmitAction getInstance() {
        return SubmitAction.instance;
    }
    
    private SubmitAction() {
        super("submit", new ImageIcon(ImageCan.lilsubmitImage));
    }

    public void actionPerformed(ActionEvent e) {    
		// No state or window is handled here; the action only passes the request on.
		SubmitManager.getInstance().submit();
	}
}
