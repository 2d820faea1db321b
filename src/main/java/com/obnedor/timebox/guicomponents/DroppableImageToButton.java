/*
 * A button that accepts dropped text and reports a match to one listener. While a drag is over it,
 * the drag is accepted only if it offers one of the text flavors that a StringSelection exports
 * and a copy or move action. Only then does the button call showHilite(true). On drop, the text is
 * read from a String, a StringReader or an InputStream. Only text equal to acceptedTransfer calls
 * itemDropped with actionCode, and that same match decides the success flag given to dropComplete.
 * The setEnabled override switches the drop target on and off together with the button.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.exception.ExceptionManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.Action;

public class DroppableImageToButton extends BorderlessButton {

    private DropTarget dropTarget;
    private DroppableListener droppableImageToButtonListener;
    private DropTargetListener dtListener;
    /**
     * Dropped text must equal this exactly (String.equals) before the listener is told and the
     * drop is reported as successful.
     */
    private String acceptedTransfer = "";
    /**
     * One mask used in three places: for the DropTarget, for every acceptDrag/acceptDrop call, and
     * for the source-action test in isDragOk and drop.
     */
    private int acceptableActions = DnDConstants.ACTION_COPY_OR_MOVE;
    /**
     * Passed unchanged to itemDropped, so one listener can tell several buttons apart.
     */
    private String actionCode = "";

    public DroppableImageToButton(Action action) {
        initSelf(action);
    }

    public DroppableImageToButton(Action action, String at) {
        setAcceptedTransfer(at);
        initSelf(action);
    }

    public DroppableImageToButton(Action action, String at, DroppableListener dl, String ac) {
        setAcceptedTransfer(at);
        setDroppableListener(dl);
        setActionCode(ac);
        initSelf(action);
    }

    public DroppableImageToButton(Action action, DroppableListener dl) {
        setDroppableListener(dl);
        initSelf(action);
    }

    public void setDroppableListener(DroppableListener dl) {
        droppableImageToButtonListener = dl;
    }

    public void setAcceptedTransfer(String at) {
        acceptedTransfer = at;
    }

    public void setActionCode(String ac) {
        actionCode = ac;
    }

    /**
     * Builds the drag listener and installs the drop target. Each constructor calls it last, after
     * the setters, and the setters only store values that are read at drop time.
     */
    private void initSelf(Action action) {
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
                if (!isDragOk(dtde)) {
                    dtde.rejectDrag();
                    return;
                }
                dtde.acceptDrag(acceptableActions);
            }

            // Checked again because the user can change the proposed action with modifier keys in
            // the middle of a drag.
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
                // The flavor is chosen again from the drop event, passing null for the drag event,
                // because the drop carries its own transferable.
                DataFlavor chosen = chooseFlavor(null, dtde);

                if (chosen == null) {
                    dtde.rejectDrop();
                    return;
                }
                int sa = dtde.getSourceActions();

                // Example: the mask is ACTION_COPY_OR_MOVE (3), so a source offering only
                // ACTION_LINK gives 0 here and the drop is rejected.
                if ((sa & acceptableActions) == 0) {
                    dtde.rejectDrop();
                    showHilite(false);
                    return;
                }

                Object data = null;
                String transferedText = null;

                try {
                    // The drop has to be accepted before getTransferData is called on a
                    // DropTargetDropEvent.
                    dtde.acceptDrop(acceptableActions);

                    data = dtde.getTransferable().getTransferData(chosen);

                    if (data == null) {
                        // A null payload is routed into the catch block so that it is reported and
                        // completed as a failure, like any other read error.
                        throw new NullPointerException();
                    }
                } catch (Exception e) {
                    ExceptionManager.showException("An error occurred in the drag/drop operation", e);
                    dtde.dropComplete(false);
                    showHilite(false);
                    return;
                }

                if (data instanceof String) {
                    transferedText = (String) data;
                } else if (data instanceof StringReader) {
                    StringReader reader = (StringReader) data;
                    StringBuffer buffer = new StringBuffer();

                    int in = -1;

                    try {
                        while ((in = reader.read()) >= 0) {
                            // NUL characters are dropped, so a NUL-padded payload can still equal
                            // acceptedTransfer.
                            if (in == 0) {
                                continue;
                            }
                            buffer.append((char) in);
                        }

                        transferedText = buffer.toString();
                    } catch (IOException ioe) {
                        ExceptionManager.showException("An error occurred in the drag/drop operation", ioe);
                        dtde.dropComplete(false);
                        showHilite(false);
                        return;
                    }
                } else if (data instanceof InputStream) {
                    // The charset comes from the MIME parameter of the chosen flavor. If that
                    // encoding is unsupported, the reader falls back to the platform default.
                    String charset = chosen.getParameter("charset").trim();

                    InputStream input = (InputStream) data;
                    InputStreamReader isr = null;

                    try {
                        isr = new InputStreamReader(input, charset);
                    } catch (UnsupportedEncodingException uee) {
                        isr = new InputStreamReader(input);
                    }

                    StringBuffer buffer = new StringBuffer();

                    int in = -1;

                    try {
                        while ((in = isr.read()) >= 0) {
                            if (in == 0) {
                                continue;
                            }

                            buffer.append((char) in);
                        }

                        transferedText = buffer.toString();
                    } catch (IOException ioe) {
                        ExceptionManager.showException("An error occurred in the drag/drop operation", ioe);
                        dtde.dropComplete(false);
                        showHilite(false);
                        return;
                    } finally {
                        try {
                            isr.close();
                        } catch (IOException ioe) {
                            // Nothing more can be done with a stream that fails to close.
                        }
                    }
                }

                // Example: with acceptedTransfer "task" and actionCode "go", dropping "task" calls
                // itemDropped("go"). Dropping "tasks" makes no call, and dropComplete(false)
                // follows.
                if (transferedText != null && transferedText.equals(acceptedTransfer)) {
                    if (droppableImageToButtonListener != null) {
                        droppableImageToButtonListener.itemDropped(actionCode);
                    }
                }
                dtde.dropComplete(transferedText != null && transferedText.equals(acceptedTransfer));
                showHilite(false);
            } // End drop()

            /** Is the drag acceptable? */
            public boolean isDragOk(DropTargetDragEvent dtde) {
                // Uses the same flavor and action rules as drop, so dragEnter, dragOver and
                // dropActionChanged accept exactly the drops that drop would take.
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
                // Callers pass exactly one non-null event. The null argument decides which event
                // is asked about each flavor.
                DataFlavor chosen = null;

                for (int i = 0; i < flavors.length; i++) {
                    // Picks the last of the text flavors the drag or drop supports
                    if (((dragE == null) && dropE.isDataFlavorSupported(flavors[i])) ||
                        ((dropE == null) && dragE.isDataFlavorSupported(flavors[i]))) {
                        chosen = flavors[i];
                    }
                }

                return chosen;
            }
            // These are the flavors a StringSelection offers, the string flavor first. A source
            // that supports both flavors therefore gets the later one, which can deliver a stream.
            DataFlavor[] flavors = new StringSelection("").getTransferDataFlavors();
        }
        ;

        // The target is created inactive. setAction, on the next lines, sets the enabled state
        // from the action through the setEnabled override, which turns the target on. That is why
        // dropTarget must be assigned before setAction.
        dropTarget = new DropTarget(this, acceptableActions, dtListener, false);
        setDropTarget(dropTarget);
        setAction(action);
        // setAction copies the action's name into the button text, so the text is cleared
        // afterwards to leave the button without a label.
        setText("");
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Keeps drop acceptance in step with the enabled state, so a disabled button ignores
        // drags.
        dropTarget.setActive(b);
    }
}
