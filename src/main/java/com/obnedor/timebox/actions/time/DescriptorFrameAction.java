/*
 * Shows the projects and tasks window through TimeTracker, under the settings icon and a keyboard
 * accelerator; every caller shares the single instance built when the class loads.
 */
package com.obnedor.timebox.actions.time;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.TBAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DescriptorFrameAction extends TBAction {

    private static DescriptorFrameAction instance = new DescriptorFrameAction(); 
    
    public static DescriptorFrameAction getInstance() {
        return DescriptorFrameAction.instance;
    }
    
    private DescriptorFrameAction() {
        super(" Projects and Tasks...",
                new ImageIcon(ImageCan.settingsImage));
        // The raw value is handed unchanged to TBAction's accelerator setter.
        this.setAccelerator(59);
    }

    public void actionPerformed(ActionEvent e) {
        // The window itself is looked up or created by TimeTracker, not here.
        TimeTracker.getInstance().showActivitiesFrame();
    }
}
