/*
 * Builds four projects and a task in the Projects and Tasks window, then sorts, moves,
 * deactivates, deletes and edits them through the row labels and dialogs. It presses OK and reads
 * the saved files. Rows are found by their checkbox text, so each step runs only after the event
 * queue has caught up with the previous rebuild.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** The Projects and Tasks window adds, sorts, moves, edits, deactivates and deletes; OK saves. */
public class ProjectsAndTasksTest {

    /**
     * The Projects and Tasks window, set by the test and read by rowLabel.
     */
    static Window w;

    /** The row's delete, edit..., up and down labels, in that order. */
    static JLabel rowLabel(String key, int which) throws Exception {
        // An empty invokeAndWait lets queued clicks and rebuilds finish before the row is
        // searched.
        ProgramRun.edt(new Runnable() { public void run() {} });
        Container row = ((JCheckBox) ProgramRun.button(w, key)).getParent();
        return (JLabel) ProgramRun.all(row, JLabel.class).get(which);
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(ProgramRun.root(), name).toPath()), "UTF-8");
    }

    @Test
    public void okSavesTheEditedListsToPrefsAndBackups() throws Exception {
        ProgramRun.start();
        ProgramRun.menu("Projects and Tasks...");
        w = ProgramRun.window("Projects and Tasks");
        ProgramRun.newDescriptor(w, "new project...", "New Project", "Zeta");
        ProgramRun.newDescriptor(w, "new project...", "New Project", "Mid");
        ProgramRun.newDescriptor(w, "new project...", "New Project", "Alpha");
        ProgramRun.newDescriptor(w, "new project...", "New Project", "Gone");
        ProgramRun.newDescriptor(w, "new task...", "New Task", "Design");
        // Abc sorts the rows to Alpha, Gone, Mid, Zeta; the up label then moves Zeta above Mid.
        ProgramRun.click(ProgramRun.button(w, "Abc"));
        ProgramRun.mouseClick(rowLabel("Zeta", 2), 2, 2, 1);
        ProgramRun.edt(new Runnable() { public void run() {} });   // the rows are rebuilt
        // Unticking Mid makes its saved active field false.
        ProgramRun.click(ProgramRun.button(w, "Mid"));
        // Deleting Gone, once confirmed, leaves Alpha, Zeta, Mid.
        ProgramRun.mouseClick(rowLabel("Gone", 0), 2, 2, 1);
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Delete"), "Yes"));
        ProgramRun.mouseClick(rowLabel("Alpha", 1), 2, 2, 1);
        Window ed = ProgramRun.window("Edit Alpha");
        final JTextArea area = (JTextArea) ProgramRun.all(ed, JTextArea.class).get(0);
        ProgramRun.edt(new Runnable() { public void run() {
            area.setText("ab\ncd");
            // Caret position 4 sits between the c and the d.
            area.setCaretPosition(4);
            long now = System.currentTimeMillis();   // Enter after the c: the area inserts a break on press
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, '\n'));
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, '\n'));
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_ENTER, '\n'));
        } });
        assertEquals("the typed newline goes, the loaded one stays", "ab\ncd", area.getText());
        ProgramRun.type((JTextField) ProgramRun.all(ed, JTextField.class).get(0), "Alpha Inc");
        // type clears the area first, so the loaded text is replaced rather than extended.
        ProgramRun.type(area, "first client");
        ProgramRun.click(ProgramRun.button(ed, "OK"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return !ed.isShowing(); } });
        ProgramRun.click(ProgramRun.button(w, "OK"));
        // The OK click is not awaited, so this polls for a project name before the file is parsed.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() throws Exception {
            return read("at.bak").indexOf("Zeta") != -1;
        } });
        // Five lines: the three projects, in their final order, take indexes 2 to 4, each as
        // tab-separated key, name, active flag, a second flag and description.
        String[] at = read("at.bak").split(TimeWriter.lineSep);
        assertEquals(5, at.length);
        assertEquals("Alpha\tAlpha Inc\ttrue\tfalse\tfirst client", at[2]);
        assertEquals("Zeta\tZeta\ttrue\tfalse\t", at[3]);
        assertEquals("Mid\tMid\tfalse\tfalse\t", at[4]);
        assertTrue(read("tasks.bak").indexOf(TimeWriter.lineSep + "Design\tDesign\ttrue\tfalse\t") != -1);
        assertTrue(read("ttprefs.xml").indexOf(TBUtils.passEncode("Alpha Inc")) != -1);
    }
}
