/*
 * Switches the time picker preference to pulldown menus and logs three activities today, at 9:00,
 * 10:00 and 10:30. Tests then edit or delete them through each ActivityWidget's "»" popup. One
 * test moves the second activity to 10:15 and deletes the third. The other tries to move the
 * second to 8:00, before the first, and expects an error message and an unchanged day file.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.ActivityWidget;
import com.obnedor.timebox.guicomponents.TimePickerPulldowns;

import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/** A logged activity is edited with the pulldown time picker, or deleted. */
public class EditActivityTest {

    static TimeTracker tt;

    @BeforeClass
    public static void startWithPulldownsAndTwoActivities() throws Exception {
        tt = ProgramRun.start();
        ProgramRun.menu("Preferences...");
        Window prefs = ProgramRun.window("Preferences");
        ProgramRun.click(ProgramRun.button(prefs, "Pulldown menus"));
        ProgramRun.click(ProgramRun.button(prefs, "Save"));
        ProgramRun.edt(new Runnable() { public void run() {
            tt.getDescriptorPickerDialog().addDescriptor(new Project("ACME", true));
            try {
                // The three activities are logged in time order on the event thread. An
                // out-of-order exception is rethrown unchecked and fails the setup.
                tt.notifyOfNewActivity(new Activity(ActivityManager.getActivityTypeForKey("ACME"), Task.defaultTask, new java.util.Date(ProgramRun.todayAt(9, 0))));
                tt.notifyOfNewActivity(new Activity(Activity.offClockActivity, Task.defaultTask, new java.util.Date(ProgramRun.todayAt(10, 0))));
                tt.notifyOfNewActivity(new Activity(ActivityManager.getActivityTypeForKey("ACME"), Task.defaultTask, new java.util.Date(ProgramRun.todayAt(10, 30))));
            }
            catch (TimeOutOfOrderException ex) { throw new RuntimeException(ex); }
        } });
        // Waiting for the last stamp makes sure all three activities are in the day file before
        // any test runs.
        ProgramRun.waitForToday("stamp=\"" + ProgramRun.todayAt(10, 30));
    }

    /** Edits the second activity's time with the pulldowns and chooses Save. */
    static ActivityWidget editSecondTo(int hour, int minute) throws Exception {
        final ActivityWidget w = (ActivityWidget) ProgramRun.all(tt.getMasterFrame(), ActivityWidget.class).get(1);
        ProgramRun.popupItem(ProgramRun.button(w, "»"), "Edit");
        final List combos = ProgramRun.all((TimePickerPulldowns) ProgramRun.all(w, TimePickerPulldowns.class).get(0), JComboBox.class);
        // The pulldown indexes follow Calendar.HOUR and AM_PM. Hour 10 gives hour index 10 and AM
        // index 0, and hour 13 would give index 1 and PM. Index 0 of the hour menu is 12 o'clock.
        // The combos are expected in the order the panel adds them: hour, minute, AM/PM.
        final int h = hour % 12, m = minute, ampm = hour / 12;
        ProgramRun.edt(new Runnable() { public void run() {
            ((JComboBox) combos.get(0)).setSelectedIndex(h);
            ((JComboBox) combos.get(1)).setSelectedIndex(m);
            ((JComboBox) combos.get(2)).setSelectedIndex(ampm);
        } });
        ProgramRun.popupItem(ProgramRun.button(w, "»"), "Save");
        return w;
    }

    @Test
    public void newTimeFromThePulldownsIsSavedAndDeleteRemoves() throws Exception {
        editSecondTo(10, 15);
        ProgramRun.waitForToday("stamp=\"" + ProgramRun.todayAt(10, 15));
        ActivityWidget third = (ActivityWidget) ProgramRun.all(tt.getMasterFrame(), ActivityWidget.class).get(2);
        ProgramRun.popupItem(ProgramRun.button(third, "»"), "Delete");
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Delete"), "Yes"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() throws Exception {
            return ProgramRun.todayFile().indexOf("stamp=\"" + ProgramRun.todayAt(10, 30)) == -1;
        } });
    }

    @Test
    public void aTimeOutOfOrderIsRefusedWithAMessage() throws Exception {
        String before = ProgramRun.todayFile();
        ActivityWidget w = editSecondTo(8, 0);
        Window error = ProgramRun.window("TimeBox Error");
        JLabel message = (JLabel) ProgramRun.all(error, JLabel.class).get(1);
        // 8:00 is before the first activity's 9:00 whichever test ran first, so the edit is
        // refused and the file stays as it was.
        assertTrue(message.getText(), message.getText().indexOf("out of order") != -1);
        assertEquals(before, ProgramRun.todayFile());
        // Cancel leaves the edit without saving.
        ProgramRun.popupItem(ProgramRun.button(w, "»"), "Cancel");
    }
}
