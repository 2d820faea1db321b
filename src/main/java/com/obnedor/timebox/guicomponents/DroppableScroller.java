/*
 * A scroll pane that accepts move drops of the activity-type flavor, both on itself and on
 * whatever view is put in its viewport. Its background turns salmon while an acceptable drag is
 * over it. A dropped Project is used as it is; a dropped String is turned into a Project through
 * ActivityManager. The resulting Project is handed to each registered DroppableATListener in the
 * order the listeners were added. Adding, removing and notifying listeners all synchronize on the
 * scroller itself.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;

public class DroppableScroller extends JScrollPane {

    private DropTarget dropTarget;
    private DropTargetListener dtListener;
    /**
     * Only ACTION_MOVE (2) is accepted. Example: a copy-only source (1) gives 1 & 2 = 0 and is
     * rejected.
     */
    private int acceptableActions = DnDConstants.ACTION_MOVE;

    public DroppableScroller() {
        this(null);
    }

    /**
     * The anonymous listener is shared by this pane's DropTarget and by every view later passed to
     * setViewportView.
     */
    public DroppableScroller(DroppableATListener dl) {
        dtListener = new DropTargetListener() {

            public void dragEnter(DropTargetDragEvent dtde) {
                if (!isDragOk(dtde)) {
                    dtde.rejectDrag();
                    return;
                }
                showHilite(true);
                dtde.acceptDrag(acceptableActions);
            }

            public void dragOver(DropTargetDragEvent dtde) {
                // While StaticProperties.badDnd is set, dragOver neither checks, highlights nor
                // accepts or rejects the drag.
                if (StaticProperties.badDnd) {
                    return;
                }
                if (!isDragOk(dtde)) {
                    dtde.rejectDrag();
                    return;
                }
                showHilite(true);
                dtde.acceptDrag(acceptableActions);
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
                if (!isDragOk(dtde)) {
                    dtde.rejectDrag();
                    return;
                }

                dtde.acceptDrag(acceptableActions);
            }

            public void dragExit(DropTargetEvent dte) {
                showHilite(false);
            }

            public void drop(DropTargetDropEvent dtde) {
                DataFlavor chosen = chooseFlavor(null, dtde);

                if (chosen == null) {
                    dtde.rejectDrop();
                    return;
                }
                int sa = dtde.getSourceActions();

                if ((sa & acceptableActions) == 0) {
                    dtde.rejectDrop();
                    showHilite(false);
                    return;
                }

                Object data = null;
                String transferedText = null;
                Project transferedType = null;

                try {
                    // acceptDrop is called explicitly only when StaticProperties.isMac is set. On
                    // other platforms the data is read without that call.
                    if (StaticProperties.isMac) {
                        dtde.acceptDrop(acceptableActions);
                    }

                    data = dtde.getTransferable().getTransferData(chosen);

                    if (data == null) {
                        throw new NullPointerException();
                    }
                } catch (Exception e) {
                    ExceptionManager.showException("An error occurred in the drag/drop operation", e);
                    showHilite(false);
                    return;
                }

                showHilite(false);

                // Only Project and String payloads reach listeners and complete the drop. Whatever
                // getActivityTypeForKey returns for the key is broadcast without a check.
                if (data instanceof Project) {
                    transferedType = (Project) data;
                    informListeners(transferedType);
                    dtde.dropComplete(true);
                } else if (data instanceof String) {
                    transferedText = (String) data;
                    transferedType = ActivityManager.getActivityTypeForKey(transferedText);
                    informListeners(transferedType);
                    dtde.dropComplete(true);
                }
            } // End drop()

        }
        ;
        // Unlike the button, this target is active from the start.
        dropTarget = new DropTarget(this, acceptableActions, dtListener, true);
        if (dl != null) {
            addDroppableATListener(dl);
        }
    } // End constructor

    public void setViewportView(Component c) {
        super.setViewportView(c);

        if (c != null) {
            // The view covers the pane's interior, so drops onto it need their own DropTarget
            // wired to the same listener.
            c.setDropTarget(new DropTarget(c, acceptableActions, dtListener, true));
        }
    }
    /**
     * A single flavor, so chooseFlavor returns either this flavor or null.
     */
    DataFlavor[] flavors = new DataFlavor[] { ActivityTypeTransferable.activityTypeFlavor };

    /** Is the drag acceptable? */
    public boolean isDragOk(DropTargetDragEvent dtde) {
        DataFlavor chosen = chooseFlavor(dtde, null);

        if (chosen == null) {
            return false;
        }

        int sa = dtde.getSourceActions();

        if ((sa & acceptableActions) == 0) {
            return false;
        }

        return true;
    } // end isDragOk

    /** Which DataFlavor do accept here? */
    public DataFlavor chooseFlavor(DropTargetDragEvent dragE, DropTargetDropEvent dropE) {
        DataFlavor chosen = null;

        for (int i = 0; i < flavors.length; i++) {
            // Picks the last of the flavors the drag or drop supports
            if (((dragE == null) && dropE.isDataFlavorSupported(flavors[i])) ||
                ((dropE == null) && dragE.isDataFlavorSupported(flavors[i]))) {
                chosen = flavors[i];
            }
        }

        return chosen;
    }

    /**
     * Change the color when dropping has got inside this scroller
     */
    public void showHilite(boolean b) {
        if (b) {
            // Salmon marks an acceptable drag in progress; any exit or finished drop restores
            // white.
            setBackground(ImageCan.salmonColor);
        } else {
            setBackground(Color.white);
        }
    }

    @SuppressWarnings("unchecked")
    private void informListeners(Project type) {
        synchronized (this) {
            // The iterator runs over the live list, so a listener must not add or remove listeners
            // from inside activityTypeDropped.
            Iterator iter = listeners.iterator();

            while (iter.hasNext()) {
                DroppableATListener listener = (DroppableATListener) iter.next();
                listener.activityTypeDropped(type);
            }
        }
    }
    /**
     * Raw list that allows duplicates: a listener added twice is notified twice, and each remove
     * takes out one entry.
     */
    private List listeners = new ArrayList();

    public void addDroppableATListener(DroppableATListener l) {
        synchronized (this) {
            listeners.add(l);
        }
    }

    public void removeDroppableATListener(DroppableATListener l) {
        synchronized (this) {
            listeners.remove(l);
        }
    }

    public void removeAllDroppableListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }
}
