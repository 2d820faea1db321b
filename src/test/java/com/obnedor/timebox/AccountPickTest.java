package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;

import org.junit.Test;

/** J02: with user accounts on, the user picks an account at start and works in it. */
public class AccountPickTest {

    @Test
    public void chosenAccountGetsTheDataAndTheTitle() throws Exception {
        ProgramRun.newHome();
        File root = ProgramRun.root();
        new File(root, "acctBob").mkdirs();
        Seed.write(new File(root, "tb.properties"), "accounts.use=true\n");
        new Thread() {
            public void run() {
                try {
                    Window d = ProgramRun.window("TimeBox");
                    final JComboBox combo = (JComboBox) ProgramRun.all(d, JComboBox.class).get(0);
                    ProgramRun.edt(new Runnable() { public void run() { combo.setSelectedIndex(1); } });
                    ProgramRun.click(ProgramRun.button(d, "OK"));
                }
                catch (Exception ex) {}
            }
        }.start();
        TimeTracker tt = ProgramRun.start();
        assertEquals("TimeBox (Bob)", tt.getMasterFrame().getTitle());
        tt.notifyOfNewNotes("in Bob's account");
        assertTrue(ProgramRun.todayFile().indexOf("in Bob's account") != -1);
        assertTrue(new File(root, "acctBob/data").isDirectory());
        assertTrue(new File(root, "acctBob/ttprefs.xml").exists());
        assertFalse(new File(root, "ttprefs.xml").exists());
    }
}
