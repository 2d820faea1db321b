/*
 * Seeds prefs with two projects and two tasks, plus last week's Tuesday and Wednesday, then starts
 * the program and opens Weekly Summaries. It selects last week's Monday in the week list and reads
 * the TOTALS row for each view of the combo. Each time, it waits for the status label to report
 * that the week has reloaded. A double-click on Tuesday's row opens its details, whose HTML label
 * must carry the notes and an activity.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.DayEntity;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.junit.Test;

/** View > Weekly Summaries shows a past week's totals as Projects, Tasks or both, and a day's details. */
public class WeekViewTest {

    @Test
    public void weekShowsTotalsByProjectTaskAndBothAndADaysDetails() throws Exception {
        ProgramRun.newHome();
        Seed.prefs();
        // On Tuesday, ACME:Design runs 9:00 to 11:30, which is 2:30, and Beta:Code runs 11:30 to
        // 17:00, which is 5:30. On Wednesday, ACME:Code runs 9:00 to 10:00, which is 1:00.
        Seed.day(Seed.data(), Seed.date(1, 1), new String[] {"9:00|ACME|Design", "11:30|Beta|Code",
            "17:00|Off-clock|Not specified"}, "met the client");
        Seed.day(Seed.data(), Seed.date(1, 2), new String[] {"9:00|ACME|Code", "10:00|Off-clock|Not specified"},
            "");
        ProgramRun.start();

        ProgramRun.menu("Weekly Summaries...");
        Window w = ProgramRun.window("Weekly Summaries");
        final JList weeks = (JList) ProgramRun.all(w, JList.class).get(0);
        // Week entries are named after their Monday in the form Seed.name produces. The entry to
        // select is found by comparing FileInfo names on the event thread.
        final String monday = Seed.name(Seed.date(1, 0));
        ProgramRun.edt(new Runnable() { public void run() {
            ListModel m = weeks.getModel();
            for (int i = 0; i < m.getSize(); i++)
                if (((FileInfo) m.getElementAt(i)).getName().equals(monday)) weeks.setSelectedIndex(i);
        } });
        final JComboBox view = (JComboBox) ProgramRun.all(w, JComboBox.class).get(0);
        assertEquals("Projects and Tasks", view.getSelectedItem());
        JTable table = loaded(w);
        assertEquals("2:30", cell(table, "TOTALS", "ACME:Design"));
        assertEquals("1:00", cell(table, "TOTALS", "ACME:Code"));
        assertEquals("5:30", cell(table, "TOTALS", "Beta:Code"));

        // Index 0 gives project columns: ACME is 2:30 + 1:00 = 3:30 and Beta is 5:30. Index 1
        // gives task columns: Code is 5:30 + 1:00 = 6:30.
        assertEquals("3:30", totalsIn(w, view, 0, "ACME"));
        assertEquals("5:30", totalsIn(w, view, 0, "Beta"));
        assertEquals("6:30", totalsIn(w, view, 1, "Code"));

        JTable shown = (JTable) ProgramRun.all(w, JTable.class).get(0);
        // Row labels use month abbreviations, so the zero-based numeric name is converted before
        // the first column is searched.
        final String tuesday = DayEntity.convertMonthIntToMonthAbbr(Seed.name(Seed.date(1, 1)));
        Rectangle r = shown.getCellRect(row(shown, tuesday), 0, true);
        // A click count of 2 near the top-left of Tuesday's first cell acts as the double-click
        // that opens the details window.
        ProgramRun.mouseClick(shown, r.x + 2, r.y + 2, 2);
        Window details = ProgramRun.window("Details for " + tuesday);
        String html = ((JLabel) ProgramRun.all(details, JLabel.class).get(0)).getText();
        assertTrue(html, html.indexOf("met the client") != -1);
        assertTrue(html, html.indexOf("ACME : Design") != -1);
        assertFalse("an exception was logged", new File(ProgramRun.home, "tb.log").exists());
    }

    /** Chooses the view in the combo and reads the TOTALS row of the column once the week reloads. */
    private static String totalsIn(Window w, final JComboBox view, final int index, String column)
            throws Exception {
        ProgramRun.edt(new Runnable() { public void run() { view.setSelectedIndex(index); } });
        return cell(loaded(w), "TOTALS", column);
    }

    /** The week's table, once the status bar says the week has loaded. */
    private static JTable loaded(final Window w) throws Exception {
        // Polls every label in the window for the status text that starts with "Loaded week of".
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            List l = ProgramRun.all(w, JLabel.class);
            for (int i = 0; i < l.size(); i++)
                if (((JLabel) l.get(i)).getText().startsWith("Loaded week of")) return true;
            return false;
        } });
        return (JTable) ProgramRun.all(w, JTable.class).get(0);
    }

    /**
     * Returns the first row whose first column equals the given text, and fails the test with
     * AssertionError if no row does.
     */
    private static int row(JTable t, String day) {
        for (int r = 0; r < t.getRowCount(); r++)
            if (day.equals(t.getValueAt(r, 0))) return r;
        throw new AssertionError("no row " + day);
    }

    /**
     * Finds the column by its header name and the row through row(). The cell goes through
     * String.valueOf, so an empty cell reads as "null".
     */
    private static String cell(JTable t, String day, String column) {
        for (int c = 0; c < t.getColumnCount(); c++)
            if (column.equals(t.getColumnName(c))) return String.valueOf(t.getValueAt(row(t, day), c));
        throw new AssertionError("no column " + column);
    }
}
