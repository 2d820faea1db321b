/*
 * Types a day note into the Add Notes dialog and waits until today's day file holds it as a CDATA
 * section, the form in which the day's notes are written.
 */
package com.obnedor.timebox;

import java.awt.Window;

import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The day's notes from Add Note... are saved in today's day file. */
public class DayNotesTest {

    @Test
    public void notesAreSavedInTheDayFile() throws Exception {
        TimeTracker tt = ProgramRun.start();
        ProgramRun.click(ProgramRun.button(tt.getMasterFrame(), "Add Note..."));
        Window notes = ProgramRun.window("Add Notes");
        ProgramRun.type((JTextComponent) ProgramRun.all(notes, JTextComponent.class).get(0), "met client");
        ProgramRun.click(ProgramRun.button(notes, "OK"));
        ProgramRun.waitForToday("<![CDATA[met client]]>");
    }
}
