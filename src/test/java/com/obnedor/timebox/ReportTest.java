/*
 * Seeds three January 2024 days of logged time, starts the program once for the class and opens
 * the Report Generator for 22 to 28 January with the title "January", keeping that window in the
 * shared static frame. Each test clicks its format and its scope (Projects and Tasks, or Tasks)
 * before View or Save, so no test relies on what an earlier test chose. Viewed reports appear
 * asynchronously, so the tests poll all open windows for them. Saved reports are read once their
 * file is non-empty.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Time > Report Generator over a week with logged time: view and save in each format. */
public class ReportTest {

    /**
     * The Report Generator window, opened once in startWithAWeekOfData and reused by every test.
     */
    static Window frame;

    @BeforeClass
    public static void startWithAWeekOfData() throws Exception {
        newHome();
        Seed.projects(new String[] {"ACME", "Beta"});
        // The seeding comes before start() because the program reads at.bak and the day files when
        // it starts.
        Seed.day(Seed.data(), 2024, 1, 24, new String[] {"09:07|ACME|Not specified",
            "10:30|Beta|Not specified", "11:00|Off-clock|Not specified"}, "met client");
        Seed.day(Seed.data(), 2024, 1, 25, new String[] {"09:00|ACME|Not specified",
            "10:00|Off-clock|Not specified"}, "");
        Seed.day(Seed.data(), 2024, 1, 26, new String[] {"09:00|ACME|Not specified",
            "10:00|Off-clock|Not specified", "12:00|ACME|Not specified", "13:00|Off-clock|Not specified"}, "");
        start();
        menu("Report Generator...");
        frame = window("Report Generator");
        from22To28January2024(frame);
        // The third text field takes the report title. Setting it on the event thread puts
        // "January" into the heading that viewer() and the XML test match.
        final JTextField title = (JTextField) all(frame, JTextField.class).get(2);
        edt(new Runnable() { public void run() { title.setText("January"); } });
    }

    @Test
    public void tabDelimitedViewShowsTheDaysTotals() throws Exception {
        click(button(frame, "Tab Delimited"));
        click(button(frame, "Projects and Tasks"));
        click(button(frame, "View"));
        Window viewer = viewer();
        JTable table = (JTable) all(viewer, JTable.class).get(0);
        // Row 0 is 24 January. ACME runs from 09:07 to the switch at 10:30, which gives 1:23. Beta
        // runs from 10:30 to Off-clock at 11:00, which gives 0:30. Column 5 carries the day's
        // notes.
        assertEquals("2024-Jan-24", table.getValueAt(0, 2).toString().trim());
        assertEquals("1:23", table.getValueAt(0, 3));
        assertEquals("0:30", table.getValueAt(0, 4));
        assertEquals("met client", table.getValueAt(0, 5));

        // a project whose nickname was cleared keeps its column, with no name over it
        viewer.dispose();
        // Clearing the nickname changes the shared project object, so the finally block restores
        // it and later tests still see a column named Beta.
        Project beta = ActivityManager.getActivityTypeForKey("Beta");
        beta.setNickName("");
        try {
            click(button(frame, "View"));
            table = (JTable) all(viewer(), JTable.class).get(0);
            assertEquals("", table.getColumnName(4));
            assertEquals("0:30", table.getValueAt(0, 4));
            assertEquals("met client", table.getValueAt(0, 5));
        } finally {
            beta.setNickName("Beta");
        }
    }

    @Test
    public void xmlAndFormattedSaveToTheChosenFiles() throws Exception {
        File xml = new File(home, "r.xml");
        click(button(frame, "XML"));
        click(button(frame, "Projects and Tasks"));
        click(button(frame, "Save"));
        chooseFile("Save report as...", xml);
        String s = read(xml);
        // The XML title is the typed title followed by the generated suffix, so a wrong title
        // field breaks this match.
        assertTrue(s, s.indexOf("<DayTime:Title>January -- generated from an UNREGISTERED") != -1);
        String total = "<DayTime:DayTotal project=\"ACME\" task=\"Not specified\">1:23<";
        assertTrue(s, s.indexOf(total) != -1);
        File rtf = new File(home, "r.rtf");
        click(button(frame, "Formatted for Viewing"));
        click(button(frame, "Save"));
        chooseFile("Save report as...", rtf);
        s = read(rtf);
        // The formatted output is RTF. It is checked by its header and by a task total line that
        // has two spaces before 0:30.
        assertTrue(s, s.startsWith("{\\rtf1") && s.indexOf("Not specified =  0:30") != -1);
    }

    @Test
    public void xmlOnTasksKeepsTheTotalOfADayWithoutNotes() throws Exception {
        click(button(frame, "XML"));
        click(button(frame, "Tasks"));
        click(button(frame, "View"));
        // 25 January has no notes, so its DayTotal follows the Day element on the very next line.
        // ACME from 9:00 to Off-clock at 10:00 gives 1:00. TimeWriter.lineSep keeps the match in
        // step with the separator the writer uses.
        final String day = "<DayTime:Day date=\"2024-Jan-25\">" + TimeWriter.lineSep
            + "      <DayTime:DayTotal task=\"Not specified\">1:00</DayTime:DayTotal>";
        // The check passes as soon as the first text area of any window holds the expected
        // fragment.
        waitFor(new Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                List l = all(ws[i], JTextArea.class);
                if (l.size() > 0 && ((JTextArea) l.get(0)).getText().indexOf(day) != -1) {
                    return true;
                }
            }
            return false;
        } });
    }

    @Test
    public void tasksReportSkipsMidDayOffClockAfterProjectsAndTasksOk() throws Exception {
        menu("Projects and Tasks...");
        final Window pt = window("Projects and Tasks");
        click(button(pt, "OK"));   // the projects become clones, their keys new strings
        waitFor(new Check() { public boolean ok() { return !pt.isShowing(); } });
        // Windows that were open before this View are remembered, so an older report window is
        // never read.
        final List old = Arrays.asList(Window.getWindows());
        click(button(frame, "XML"));
        click(button(frame, "Tasks"));
        click(button(frame, "View"));
        final String day = "<DayTime:Day date=\"2024-Jan-26\">" + TimeWriter.lineSep
            + "      <DayTime:DayTotal task=\"Not specified\">";
        // A one-element array lets the anonymous Check hand the found total to the assertion after
        // waitFor.
        final String[] total = new String[1];
        waitFor(new Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                List l = all(ws[i], JTextArea.class);
                if (old.contains(ws[i]) || l.size() == 0) continue;
                String t = ((JTextArea) l.get(0)).getText();
                // The four characters after the prefix are the day's total. ACME from 9:00 to
                // 10:00 plus 12:00 to 13:00 gives "2:00".
                if (t.indexOf(day) != -1) total[0] = t.substring(t.indexOf(day) + day.length()).substring(0, 4);
            }
            return total[0] != null;
        } });
        assertEquals("9-10 and 12-13 on ACME, off the clock 10-12", "2:00", total[0]);
    }

    /** The table report window: its title is "Report: " and the heading. */
    static Window viewer() throws Exception {
        // Polls every window for a showing Frame whose title is "Report: " followed by the full
        // heading. If several windows match, the last one in the list is returned.
        final Window[] found = new Window[1];
        waitFor(new Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                if (ws[i] instanceof java.awt.Frame && ws[i].isShowing()
                    && "Report: January -- generated from an UNREGISTERED copy of TimeBox".equals(((java.awt.Frame) ws[i]).getTitle())) found[0] = ws[i];
            }
            return found[0] != null;
        } });
        return found[0];
    }

    static String read(final File f) throws Exception {
        // A non-zero length can still be a file mid-write, so the 300 ms pause gives the writer
        // time to finish. The bytes are then decoded with the platform charset.
        waitFor(new Check() { public boolean ok() { return f.length() > 0; } });
        Thread.sleep(300);
        return new String(Files.readAllBytes(f.toPath()));
    }
}
