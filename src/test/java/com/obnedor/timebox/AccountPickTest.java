/*
 * Checks that with accounts.use=true in tb.properties the program asks for an account at start,
 * and that the chosen account gets its own data folder, preferences and backups while the home
 * root gets none. The account folder and the property file are seeded before start. A second
 * thread answers the account dialog while the main thread waits in start.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.Test;

/** With user accounts on, the user picks an account at start and works in it. */
public class AccountPickTest {

    @Test(timeout = 60000)
    public void chosenAccountGetsTheDataAndTheTitle() throws Exception {
        ProgramRun.newHome();
        File root = ProgramRun.root();
        // An account exists on disk only as a folder named "acct" plus its name, and the test
        // expects the dialog's list to offer that name.
        new File(root, "acctBob").mkdirs();
        Seed.write(new File(root, "tb.properties"), "accounts.use=true\n");
        new Thread() {
            public void run() {
                try {
                    Window d = ProgramRun.window("TimeBox");
                    assertTrue(d instanceof JDialog);
                    // The dialog's first combo box is taken to be the account list, and the
                    // selection is made on the event thread.
                    final JComboBox c = (JComboBox) ProgramRun.all(d, JComboBox.class).get(0);
                    ProgramRun.edt(new Runnable() { public void run() {
                        for (int i = 0; i < c.getItemCount(); i++) {
                            if (c.getItemAt(i).toString().equals("Bob")) c.setSelectedIndex(i);
                        }
                    } });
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
        // Preferences written to the root would mean the account's folder was ignored.
        assertFalse(new File(root, "ttprefs.xml").exists());
        // the account keeps its own backups too
        assertTrue(new File(root, "acctBob/at.bak").exists());
        assertFalse(new File(root, "at.bak").exists());
    }
}
