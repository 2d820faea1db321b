/*
 * Drives one program run through the Custom » link and checks the result. It adds an ACME project
 * with half an hour of activity just after midnight today. It then sets the glance date in the New
 * Day dialog to the first of the current month. Finally it checks that the half hour shows in the
 * window and that ttprefs.xml stores the chosen date's milliseconds. labels is the lookup both
 * waits share: it finds master-frame labels by exact text.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** Custom » sets a glance date, saved in the prefs, and the column totals time since then. */
public class GlanceDateTest {

    @Test
    public void customColumnCountsSinceTheGlanceDate() throws Exception {
        final TimeTracker tt = ProgramRun.start();
        ProgramRun.edt(new Runnable() { public void run() {
            tt.getDescriptorPickerDialog().addDescriptor(new Project("ACME", true));
            try {
                // The ACME activity starts at 00:00 and the off-clock one at 00:30, so today holds
                // exactly 30 minutes of ACME time.
                tt.notifyOfNewActivity(new Activity(ActivityManager.getActivityTypeForKey("ACME"), Task.defaultTask, new Date(ProgramRun.todayAt(0, 0))));
                tt.notifyOfNewActivity(new Activity(Activity.offClockActivity, Task.defaultTask, new Date(ProgramRun.todayAt(0, 30))));
            }
            catch (TimeOutOfOrderException ex) { throw new RuntimeException(ex); }
        } });
        // Midnight on the first of the current month: if today is 14 March, todayAt(0, 0) gives 14
        // March 00:00 and setting DATE to 1 gives 1 March 00:00, which is never after today's
        // activity, even when today is the 1st.
        final Calendar first = new GregorianCalendar();
        first.setTimeInMillis(ProgramRun.todayAt(0, 0));
        first.set(Calendar.DATE, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return labels(tt, "Custom \u00bb").size() == 1;
        } });
        ProgramRun.mouseClick((JLabel) labels(tt, "Custom \u00bb").get(0), 2, 2, 1);
        Window w = ProgramRun.window("New Day");
        ProgramRun.type((JTextField) ProgramRun.all(w, JTextField.class).get(0), "" + first.get(Calendar.YEAR));
        final List combos = ProgramRun.all(w, JComboBox.class);
        // Calendar.MONTH counts from 0, so March (2) selects month index 3; day index 1 is the
        // 1st.
        ProgramRun.edt(new Runnable() { public void run() {
            ((JComboBox) combos.get(0)).setSelectedIndex(first.get(Calendar.MONTH) + 1);
            ((JComboBox) combos.get(1)).setSelectedIndex(1);
        } });
        ProgramRun.click(ProgramRun.button(w, "OK"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // After OK the window must hold exactly two labels reading 0:30, which requires the
            // custom column to count today's 30 minutes since the glance date.
            return labels(tt, "0:30").size() == 2;
        } });
        String prefs = new String(Files.readAllBytes(new File(ProgramRun.root(), "ttprefs.xml").toPath()), "UTF-8");
        // The glance date is stored as first's epoch milliseconds inside a CDATA section of the
        // Glance_date element; the whole prefs text is the failure message.
        assertTrue(prefs, prefs.indexOf("<![CDATA[" + first.getTimeInMillis() + "]]></DayTime:Glance_date>") != -1);
    }

    static List labels(TimeTracker tt, String text) {
        List l = ProgramRun.all(tt.getMasterFrame(), JLabel.class);
        // Walks backwards so that removing an entry never shifts an index still to be visited.
        for (int i = l.size() - 1; i >= 0; i--)
            if (!text.equals(((JLabel) l.get(i)).getText())) l.remove(i);
        return l;
    }
}
