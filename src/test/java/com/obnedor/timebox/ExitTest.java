/*
 * Clocks in to ACME, then uses Time > Exit with a SecurityManager in place that records the exit
 * status and refuses the exit, so the JVM running the tests keeps going. It checks three cases. No
 * leaves the window up with no backups written. Yes writes at.bak and tasks.bak and exits with
 * status 0. After clocking out, Exit exits without asking.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.security.Permission;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Time > Exit while clocked in: No keeps the program; Yes writes the backups and ends it.
 * Once clocked out, Exit ends it without asking.
 */
public class ExitTest {

    static volatile Integer exitStatus;

    @Test(timeout = 60000)
    public void exitAsksWhileClockedIn() throws Exception {
        newHome();
        Seed.projects(new String[] {"ACME"});
        JFrame main = start().getMasterFrame();
        menu("Switch Activity...");
        Window s = window("Switch Activity");
        click(button(s, "ACME"));
        click(button(s, "OK"));
        waitFor(new Check() { public boolean ok() {
            return TimeTracker.getInstance().getToday().getLastActivityLogged() != null;
        } });
        File at = new File(root(), "at.bak");
        File tasks = new File(root(), "tasks.bak");
        // Deleting the backups first lets their reappearance show that Exit wrote them.
        at.delete();
        tasks.delete();
        System.setSecurityManager(new SecurityManager() {   // the test JVM must not end here
            public void checkPermission(Permission p) {}
            public void checkExit(int status) {
                exitStatus = new Integer(status);
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            menu("Exit");
            final Window ask = window("Really quit?");
            click(button(ask, "No"));
            waitFor(new Check() { public boolean ok() { return !ask.isShowing(); } });
            // An empty task through edt lets events queued while the dialog closed run before the
            // checks below.
            edt(new Runnable() { public void run() {} });
            assertTrue(main.isShowing());
            assertFalse(at.exists() || exitStatus != null);
            menu("Exit");
            click(button(window("Really quit?"), "Yes"));
            waitFor(new Check() { public boolean ok() { return exitStatus != null; } });
            // clocked out, Exit doesn't ask (Off-clock was rebuilt from at.bak at the start)
            exitStatus = null;
            menu("Switch Activity...");
            s = window("Switch Activity");
            click(button(s, "Off-clock"));
            click(button(s, "OK"));
            waitForToday("type=\"Off-clock\"");
            menu("Exit");
            waitFor(new Check() { public boolean ok() { return exitStatus != null; } });
        }
        finally {
            // Removed in finally, so the refusing manager does not outlast this test.
            System.setSecurityManager(null);
        }
        // exitStatus was reset before the last Exit, so this status comes from the exit done
        // without asking.
        assertEquals(0, exitStatus.intValue());
        assertTrue(at.exists() && tasks.exists());
    }
}
