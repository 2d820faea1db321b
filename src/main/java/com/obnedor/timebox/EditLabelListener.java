/*
 * Handles the mouse for one row's edit label. A click passes the descriptor and the event to the
 * owning frame, which opens or raises the mini editor near the click. Hovering swaps the label
 * between the etched border and its original empty border.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.ActivitiesFrame;
import com.obnedor.timebox.entities.ActivityDescriptor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

class EditLabelListener extends MouseAdapter {

    private final ActivityDescriptor descriptor;
    private final JLabel editLabel;
    private final EtchedBorder etchedBorder;
    private final EmptyBorder emptyBorder;
    private final ActivitiesFrame outerFrame;

    EditLabelListener(ActivitiesFrame outer,
                        ActivityDescriptor desc,
                        JLabel label,
                        EtchedBorder border,
                        EmptyBorder eBorder
    ) {
        outerFrame = outer;
        descriptor = desc;
        editLabel = label;
        etchedBorder = border;
        emptyBorder = eBorder;
    }

    public void mouseClicked(MouseEvent e){

        // The event is passed on because the frame positions the editor from its coordinates and
        // source component.
        outerFrame.editActivityDescriptor(descriptor, e);
    }
    public void mouseEntered(MouseEvent e) {
        editLabel.setBorder(etchedBorder);
    }
    public void mouseExited(MouseEvent e) {
        editLabel.setBorder(emptyBorder);
    }
}
