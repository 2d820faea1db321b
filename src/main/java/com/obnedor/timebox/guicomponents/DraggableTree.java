/*
 * A JTree from which every drag exports one fixed string, draggedValue, as plain text, whatever
 * node the drag starts on. The constructors mirror JTree's and then wire up the default drag
 * source. setDraggedValue may change the string at any time, and later drags use the new one.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DraggableTree extends JTree {
    
    private DragSource dragSource;
    private DragGestureListener dgListener;
    private DragSourceListener dsListener;
    
    private String draggedValue;
    
    public DraggableTree(TreeNode node, String draggedValue) {
        super(node);
        // The value is set before setUp, though it is only read when a gesture fires.
        setDraggedValue(draggedValue);
        setUp();
    }
    
    public DraggableTree(Hashtable value, String draggedValue) {
        super(value);
        setDraggedValue(draggedValue);
        setUp();
    }
    
    public DraggableTree(String draggedValue) {
        super();
        setDraggedValue(draggedValue);
        setUp();
    }
    
    public void setDraggedValue(String dv) {
        draggedValue = dv;
    }
    
    private void setUp() {
        dragSource = DragSource.getDefaultDragSource();
        
        dgListener = new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent e) {
                try {
                    // A new StringSelection is made for each gesture, so it holds draggedValue as
                    // it is at that moment.
                    Transferable transferable = new StringSelection(draggedValue);
                    
                    // dsListener is assigned after this listener in setUp but is only read here,
                    // when a gesture happens, by which time it is set.
                    e.startDrag(DragSource.DefaultCopyDrop, transferable, dsListener);
                }
                catch (InvalidDnDOperationException ee) {
                }
            }
        };
        
        dsListener = new DragSourceListener() {
            public void dragEnter(DragSourceDragEvent e) { }
            public void dragOver(DragSourceDragEvent e) { }
            public void dragExit(DragSourceEvent e) { }
            public void dragDropEnd(DragSourceDropEvent e) { }
            public void dropActionChanged(DragSourceDragEvent e) { }
        };
        
        // Copy and move gestures are both accepted, though the drag always starts with the copy
        // cursor.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dgListener);
    }
}
