package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** J01: the program starts, shows its main window and writes its first prefs. */
public class StartTest {

    @Test
    public void startShowsMainWindowAndWritesPrefs() throws Exception {
        TimeTracker tt = ProgramRun.start();
        JFrame frame = tt.getMasterFrame();
        assertTrue(frame.isShowing());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("Time", bar.getMenu(0).getText().trim());
        assertEquals("View", bar.getMenu(1).getText().trim());
        assertEquals("Remote", bar.getMenu(2).getText().trim());
        assertEquals("Help", bar.getMenu(3).getText().trim());
        File root = ProgramRun.root();
        assertTrue(new File(root, "ttprefs.xml").exists());
        assertTrue(new File(root, "at.bak").exists());
        assertTrue(new File(root, "tasks.bak").exists());
        assertFalse("an exception was logged", new File(ProgramRun.home, "tb.log").exists());
    }
}
