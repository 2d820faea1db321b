/*
 * Triggers program shutdown through TimeTracker, from a menu entry with the exit icon and an
 * accelerator; every caller shares the single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class ExitAction extends TBAction {

    private static ExitAction instance = new ExitAction(); 
    
    public static ExitAction getInstance() {
        return ExitAction.instance;
    }
    
    private ExitAction() {
        super(" Exit", 
                new ImageIcon(ImageCan.exitImage));
        // Unlike the numeric value used elsewhere, this accelerator is given as the named key
        // constant for E.
        this.setAccelerator(KeyEvent.VK_E);
    }

    public void actionPerformed(ActionEvent evt) {
        // All shutdown work is left to goingAway.
        TimeTracker.getInstance().goingAway();
    }
}
