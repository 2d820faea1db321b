/*
 * Runs Time > Import/Export against one program start seeded with projects ACME and Beta and tasks
 * Design and Build. The tests run in name order and share that state: the exports come first, then
 * imports that add Gamma, Review and Test. Each import is checked through the at.bak or tasks.bak
 * file in root(). export drives the export dialog and its file chooser, waitForLine polls a backup
 * file for a line, and read returns a file's text after a short pause.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.ActivityManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Time > Import/Export: projects and tasks out to a file and back in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImportExportTest {

    @BeforeClass
    public static void startWithProjectsAndTasks() throws Exception {
        newHome();
        Seed.projects(new String[] {"ACME", "Beta"});
        Seed.tasks(new String[] {"Design", "Build"});
        start();
    }

    @Test
    public void a_exportAllProjects() throws Exception {
        File f = export("Projects", null);
        String[] keys = {"ACME", "Beta"};
        // The export must equal what Seed.list builds for the Off-clock entry plus both seeded
        // keys, trimmed of surrounding whitespace.
        assertEquals(Seed.list("project", "Off-clock", keys).trim(), read(f));
    }

    @Test
    public void b_noToTheSpecifyConfirmThenEscapeExportsNothing() throws Exception {
        menu("Export Projects...");
        final Window d = window("Export Projects");
        click(button(d, "Specify"));
        click(button(d, "..."));
        File f = new File(home, "none.txt");
        chooseFile("Export Projects to File", f);
        click(enabledButton(d, "OK"));
        final Window confirm = window("Specify projects?");
        // The export dialog is still open after No; the Escape on its root pane is what closes it.
        click(button(confirm, "No"));
        waitFor(new Check() { public boolean ok() { return !confirm.isShowing(); } });
        later(new Runnable() { public void run() {
            Component c = ((JDialog) d).getRootPane();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        } });
        waitFor(new Check() { public boolean ok() { return !d.isShowing(); } });
        edt(new Runnable() { public void run() {} });   // what follows the closing dialog has run
        assertFalse("No, then Escape, exports nothing", f.exists());
    }

    @Test
    public void c_exportSpecifiedTasks() throws Exception {
        File f = export("Tasks", "Design");
        // Design was left out, so only the default Not specified row and Build follow the task
        // header; fields are tab-separated.
        assertEquals("@@@#task#@@@\nNot specified\tNot specified\ttrue\ttrue\tdefault\n"
            + "Build\tBuild\ttrue\tfalse\tBuild work", read(f));
    }

    @Test
    public void d_importProjectsSkipsBadKeysAndOverwritesOnNo() throws Exception {
        File f = new File(home, "in.txt");
        // Three rows: a new key, a key containing '<' that the import must refuse, and ACME with a
        // changed last field.
        Seed.write(f, "@@@#project#@@@\nGamma\tGamma\ttrue\tfalse\tnew\nB<d\tBad\ttrue\tfalse\tx\n"
            + "ACME\tACME\ttrue\tfalse\tchanged\n");
        menu("Import Projects...");
        chooseFile("Choose Projects File", f);
        click(button(window("Illegal Values Encountered"), "OK"));
        click(button(window("Overwrite existing activity types?"), "No"));
        // at.bak must gain Gamma and hold ACME's changed row, while the refused B<d row never
        // reaches it.
        String bak = waitForLine("at.bak", "Gamma\tGamma\ttrue\tfalse\tnew");
        assertTrue(bak, bak.indexOf("ACME\tACME\ttrue\tfalse\tchanged") != -1);
        assertFalse(bak, bak.indexOf("B<d") != -1);
        assertTrue(ActivityManager.isDuplicateTypeKey("Gamma"));
    }

    @Test
    public void e_tasksFileOfferedAsProjectsAsksFirst() throws Exception {
        File f = new File(home, "tasks.txt");
        Seed.write(f, "@@@#task#@@@\nReview\tReview\ttrue\tfalse\tr\n");
        menu("Import Projects...");
        chooseFile("Choose Projects File", f);
        // Yes accepts a tasks file offered to the projects import, so Review lands among the
        // projects in at.bak.
        click(button(window("File mismatch detected"), "Yes"));
        waitForLine("at.bak", "Review\tReview\ttrue\tfalse\tr");
    }

    @Test
    public void f_importTasks() throws Exception {
        File f = new File(home, "tasks2.txt");
        Seed.write(f, "@@@#task#@@@\nTest\tTest\ttrue\tfalse\tqa\n");
        menu("Import Tasks...");
        chooseFile("Choose Tasks File", f);
        waitForLine("tasks.bak", "Test\tTest\ttrue\tfalse\tqa");
        // The imported task key is now known, as well as written to tasks.bak.
        assertTrue(ActivityManager.isDuplicateTaskKey("Test"));
    }

    /** Export Projects/Tasks..., optionally specifying all but one, to a file chosen with "...". */
    static File export(String what, String leaveOut) throws Exception {
        menu("Export " + what + "...");
        Window d = window("Export " + what);
        if (leaveOut != null) {
            click(button(d, "Specify"));
            click(button(d, "specify " + what.toLowerCase() + "..."));
            Window sel = window("Select " + what);
            // Clicking the one item's button in the Select window leaves it out, so the export
            // specifies all the others.
            click(button(sel, leaveOut));
            click(button(sel, "Done"));
        }
        click(button(d, "..."));
        final File f = new File(home, what + ".txt");
        chooseFile("Export " + what + " to File", f);
        click(enabledButton(d, "OK"));
        // Returns as soon as the file exists; read's pause comes before its content is compared.
        waitFor(new Check() { public boolean ok() { return f.exists(); } });
        return f;
    }

    static String waitForLine(String bak, final String line) throws Exception {
        // Backup files live in the program root, not in home.
        final File f = new File(root(), bak);
        // Each poll re-reads the whole file, so every check takes at least read's 200 ms pause.
        waitFor(new Check() { public boolean ok() throws Exception {
            return read(f).indexOf(line) != -1;
        } });
        // Reads once more after the match so the caller gets the full text.
        return read(f);
    }

    static String read(File f) throws Exception {
        // The pause comes before every read, including each poll in waitForLine.
        Thread.sleep(200);
        return new String(Files.readAllBytes(f.toPath()));
    }
}
