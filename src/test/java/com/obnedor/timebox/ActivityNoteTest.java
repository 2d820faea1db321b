/*
 * Starts an ACME activity and adds a note to it through the activity widget's "»" popup. The note
 * is checked twice: as the encoded note attribute in today's day file, and decoded again through a
 * fresh DayEntity.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;

import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.guicomponents.ActivityWidget;

import java.awt.Window;

import javax.swing.text.JTextComponent;

import org.junit.Test;

/** A note on one activity is saved encoded in the day file and reads back the same. */
public class ActivityNoteTest {

    @Test
    public void activityNoteIsSavedAndReadBack() throws Exception {
        final TimeTracker tt = ProgramRun.start();
        // Adding the project and starting the activity run on the event thread. The checked
        // TimeOutOfOrderException is rethrown unchecked, so it still fails the test.
        ProgramRun.edt(new Runnable() { public void run() {
            tt.getDescriptorPickerDialog().addDescriptor(new Project("ACME", true));
            try {
                tt.notifyOfNewActivity(ActivityManager.getActivityTypeForKey("ACME"));
            }
            catch (TimeOutOfOrderException ex) { throw new RuntimeException(ex); }
        } });
        ActivityWidget w = (ActivityWidget) ProgramRun.all(tt.getMasterFrame(), ActivityWidget.class).get(0);
        ProgramRun.popupItem(ProgramRun.button(w, "»"), "Note...");
        Window note = ProgramRun.window("Add note for");
        ProgramRun.type((JTextComponent) ProgramRun.all(note, JTextComponent.class).get(0), "call back");
        ProgramRun.click(ProgramRun.button(note, "OK"));
        ProgramRun.waitForToday("note=\"" + TBUtils.passEncode("call back") + "\"");
        // Index 0 is the only activity logged so far.
        assertEquals("call back", DayEntity.newInstance().getActivities()[0].getNote());
    }
}
