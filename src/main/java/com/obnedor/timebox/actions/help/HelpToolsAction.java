/*
 * Opens the help tools window, but only while the projects and tasks window reported by
 * TimeTracker is not active. One instance is shared through getInstance, and no keyboard shortcut
 * is assigned.
 */
package com.obnedor.timebox.actions.help;

import com.obnedor.timebox.HelpToolsFrame;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class HelpToolsAction  extends TBAction
{
    private static HelpToolsAction instance = new HelpToolsAction();
    public static HelpToolsAction getInstance() {return instance;}
    private HelpToolsAction() {    
        super(" Help Tools...", new ImageIcon(ImageCan.toolsImage));
    }

    public void actionPerformed(ActionEvent evt){
        /**
         * Only allow help to open if the Projects/Tasks frame is closed.
         */
        if (TimeTracker.getInstance().isActivitiesFrameActive())
        {
            // A null parent centres the dialog on the screen rather than on any frame.
            JOptionPane.showMessageDialog(null, "The Projects and Tasks window must be closed before the help tools can be used.", "Close Projects and Tasks Window", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // Each call builds a fresh HelpToolsFrame owned by the master frame, and it is not
            // recorded anywhere.
            new HelpToolsFrame(TimeTracker.getInstance().getMasterFrame()).setVisible(true);
        }
    }
}
