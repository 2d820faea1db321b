/*
 * A label showing a project's nickname that can be dragged as a move. When a drag gesture is
 * recognized, it starts a drag carrying an ActivityTypeTransferable built from the project.
 * setDraggedData replaces that payload, and the next drag uses the new one. The drag source
 * listener ignores every event.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.entities.Project;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;

import javax.swing.JLabel;

public class DraggableActivityTypeLabel extends JLabel implements DragGestureListener {
    
    private DragSource dragSource;
    private DragSourceListener dsListener;
    private Transferable transferable;
    
    /**
     * Taken from the current transferable by setDraggedData.
     */
    DataFlavor[] flavors;
    private int acceptableActions = DnDConstants.ACTION_MOVE;
    
    public DraggableActivityTypeLabel(Project at) {
        super(at.getNickName());
        setDraggedData(at);
        
        dragSource = DragSource.getDefaultDragSource();
        
        dsListener = new DragSourceListener() {
            public void dragEnter(DragSourceDragEvent e) { }
            public void dragOver(DragSourceDragEvent e) { }
            public void dragExit(DragSourceEvent e) { }
            public void dragDropEnd(DragSourceDropEvent e) { }
            public void dropActionChanged(DragSourceDragEvent e) { }
        };
        
        // Only move gestures start a drag, and the label itself is the gesture listener.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }
    
    public void dragGestureRecognized(DragGestureEvent e) {
        try {
            // If the drag cannot start, InvalidDnDOperationException is caught and the gesture has
            // no effect.
            e.startDrag(DragSource.DefaultMoveDrop, transferable, dsListener);
        }
        catch (InvalidDnDOperationException ee) {
        }
    }
    
    public void setDraggedData(Project at) {
        transferable = new ActivityTypeTransferable(at);
        flavors = transferable.getTransferDataFlavors();
    }
    
    
    public void checkDragAppearance(DragSourceDragEvent e) {
        DragSourceContext context = e.getDragSourceContext();
        int myaction = e.getDropAction();
        
        // Bitmask test against ACTION_MOVE (2): a move or copy-or-move (3) shows the drop cursor,
        // while a plain copy (1) gives 1 & 2 = 0 and shows the no-drop cursor.
        if( (myaction & acceptableActions) != 0 )
            context.setCursor(DragSource.DefaultMoveDrop);
        else
            context.setCursor(DragSource.DefaultMoveNoDrop);
    }
    
    public void checkPerformAction(DragSourceDropEvent e) {
        if(! e.getDropSuccess())
            return;
    }
}
