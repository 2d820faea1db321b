/*
 * Dialog that shows the details text of one time entry in a scrollable label, titled with the
 * given date string. Closing the window calls back into the owning WeekViewFrame with the week and
 * row it was opened for, then hides and disposes the dialog.
 */
package com.obnedor.timebox;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class DetailsViewer extends JDialog {
    private int selRow;
    private int selWeek;
    private WeekViewFrame manager;

    /**
     * Class to display the details of a time entry.
     * @param str:		date to appear in title
     * @param message:	the actual details to display.
     */
    public DetailsViewer(WeekViewFrame frame, int selectedWeek, int tableRow, String str, String message) {
        super(frame);
        setTitle("Details for " + str);
        manager = frame;
        selRow = tableRow;
        selWeek = selectedWeek;
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm();
            }
        });
        // The message goes into a single label, and the scroll pane around it keeps long text
        // reachable.
        JLabel label = new JLabel(message);
        label.setBorder(new EmptyBorder(5, 5, 5, 5));
        TBUtils.makeStandardLabelConform(label);
        JScrollPane scrollPane = new JScrollPane(label);
        getContentPane().add(scrollPane);
        scrollPane.getViewport().setBackground(java.awt.Color.white);
        // The dialog is sized to fit the label through pack, with no fixed size.
        this.pack();
    }

    public void exitForm(){
        manager.removeShowWeek(selWeek, selRow);
        this.setVisible(false);
        this.dispose();
    }
}
