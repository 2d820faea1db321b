/*
 * Seeds two projects and today's activities, starts the program, and checks the main window's four
 * menus and the three files written at start. It then switches the total display to the title bar
 * through Preferences. Finally it waits for the title to show today's running total and checks
 * that no exception log was written.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** The program starts, shows its main window and writes its first prefs. */
public class StartTest {

    @Test
    public void startShowsMainWindowAndWritesPrefs() throws Exception {
        ProgramRun.newHome();
        Seed.projects(new String[] {"ACME", "Beta"});
        // Today, ACME runs from 09:07 to 10:30, which is 1:23. Beta runs from 10:30 to Off-clock
        // at 12:00, which is 1:30. The title check below expects their sum.
        Seed.day(Seed.data(), Calendar.getInstance(), new String[] {"09:07|ACME|Not specified",
            "10:30|Beta|Not specified", "12:00|Off-clock|Not specified"}, "");
        TimeTracker tt = ProgramRun.start();
        final JFrame frame = tt.getMasterFrame();
        assertTrue(frame.isShowing());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("Time", bar.getMenu(0).getText().trim());
        assertEquals("View", bar.getMenu(1).getText().trim());
        assertEquals("Remote", bar.getMenu(2).getText().trim());
        assertEquals("Help", bar.getMenu(3).getText().trim());
        File root = ProgramRun.root();
        assertTrue(new File(root, "ttprefs.xml").exists());
        assertTrue(new File(root, "at.bak").exists());
        // All three files must exist right after start, since the seeding wrote only at.bak and
        // the day file.
        assertTrue(new File(root, "tasks.bak").exists());
        ProgramRun.menu("Preferences...");
        Window p = ProgramRun.window("Preferences");
        ProgramRun.click(ProgramRun.button(p, "In the title bar"));
        ProgramRun.click(ProgramRun.button(p, "Save"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {   // 1:23 + 1:30
            return frame.getTitle().equals("TimeBox - 2:53");
        } });
        assertFalse("an exception was logged", new File(ProgramRun.home, "tb.log").exists());
    }
}
