/*
 * Starts the program once for the class and drives the Switch Activity dialog from the main
 * window's button. pick() waits until the task button exists, then clicks project, task and OK in
 * that order. Each test then waits for today's day file to hold the logged type and task.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.Project;

import java.awt.Window;

import org.junit.BeforeClass;
import org.junit.Test;

/** Switch Activity logs the chosen project and task in today's day file. */
public class SwitchActivityTest {

    /**
     * Shared by both tests. Each test opens its own picker from this instance's main frame.
     */
    static TimeTracker tt;

    @BeforeClass
    public static void start() throws Exception {
        tt = ProgramRun.start();
    }

    static Window openPicker() throws Exception {
        ProgramRun.click(ProgramRun.button(tt.getMasterFrame(), "Switch Activity..."));
        return ProgramRun.window("Switch Activity");
    }

    static void pick(final Window picker, final String project, final String task) throws Exception {
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            try {
                // button() throws AssertionError while no button has the text. Catching it turns
                // that into "not yet", so the poll goes on.
                return ProgramRun.button(picker, task) != null;
            }
            catch (AssertionError notYet) {
                return false;
            }
        } });
        ProgramRun.click(ProgramRun.button(picker, project));
        ProgramRun.click(ProgramRun.button(picker, task));
        ProgramRun.click(ProgramRun.button(picker, "OK"));
    }

    @Test
    public void newProjectAndTaskFromThePickerAreLogged() throws Exception {
        Window picker = openPicker();
        ProgramRun.newDescriptor(picker, "New Project...", "New Project", "ACME");
        ProgramRun.newDescriptor(picker, "New Task...", "New Task", "Design");
        pick(picker, "ACME", "Design");
        ProgramRun.waitForToday("type=\"ACME\" task=\"Design\"");
    }

    @Test
    public void aProjectIsShownByNicknameAndLoggedByKey() throws Exception {
        ProgramRun.edt(new Runnable() { public void run() {
            // The project is added on the event thread straight into the picker, with key BETA and
            // nickname "Beta Ltd". The picker button shows the nickname, while the day file must
            // record the key.
            tt.getDescriptorPickerDialog().addDescriptor(new Project("BETA", "Beta Ltd", true, ""));
        } });
        pick(openPicker(), "Beta Ltd", "Not specified");
        ProgramRun.waitForToday("type=\"BETA\" task=\"Not specified\"");
    }
}
