/*
 * Handles the mouse for one row's delete label. A click asks the owning frame to delete the row's
 * descriptor, which first asks for confirmation. While the pointer is over the label it shows the
 * etched border, and on exit it goes back to the empty border it was built with.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.ActivitiesFrame;
import com.obnedor.timebox.entities.ActivityDescriptor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

class DeleteLabelListener extends MouseAdapter {

    private final ActivityDescriptor descriptor;
    private final JLabel deleteLabel;
    private final EtchedBorder etchedBorder;
    private final EmptyBorder emptyBorder;
    private final ActivitiesFrame outerFrame;

    DeleteLabelListener(ActivitiesFrame outer,
                        ActivityDescriptor desc,
                        JLabel label,
                        EtchedBorder border,
                        EmptyBorder eBorder
    ) {
        outerFrame = outer;
        descriptor = desc;
        deleteLabel = label;
        etchedBorder = border;
        emptyBorder = eBorder;
    }
    /**
     * Fires for any button and any click count; confirmation and removal happen in
     * deleteActivityDescriptor.
     */
    public void mouseClicked(MouseEvent e){
        outerFrame.deleteActivityDescriptor(descriptor);
    }
    public void mouseEntered(MouseEvent e) {
        deleteLabel.setBorder(etchedBorder);
    }
    public void mouseExited(MouseEvent e) {
        deleteLabel.setBorder(emptyBorder);
    }
}
