/*
 * Shows one day's notes read-only in a small scrolling dialog owned by a WeekViewFrame; on
 * closing, it has that frame remove the shown week and row, then hides and disposes itself.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.weekview.WeekViewFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class NotesViewer extends JDialog {

    /**
     * Set once in the constructor and passed back to the frame in exitForm.
     */
    private int selRow;
    private int selWeek;
    private WeekViewFrame manager;


    public NotesViewer(WeekViewFrame managIn, int selWeekIn, int selRowIn, String selday, String notes) {

        super(managIn);
        setTitle(
            new StringBuffer().append("Notes for ").append(selday).toString());

        manager = managIn;
        selRow = selRowIn;
        selWeek = selWeekIn;
        setSize(250, 150);

        // Closing from the title bar goes through exitForm, so the frame is told either way.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm();
            }
        });

        JTextArea ta = new JTextArea();
        JScrollPane sp = new JScrollPane(ta);
        getContentPane().add(sp);

        ta.setText(notes);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        // Wrapping breaks at word boundaries.
        ta.setEditable(false);
        ta.setFont(ImageCan.standardFont);


    } // end constructor

    public void exitForm() {
        manager.removeShowWeek(selWeek, selRow);
        setVisible(false);
        this.dispose();
    }

} // end class
