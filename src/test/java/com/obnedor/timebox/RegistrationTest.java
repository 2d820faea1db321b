/*
 * Runs an unregistered copy in a scratch home seeded with week folders. It checks the About text,
 * that Register keeps OK disabled for a bad code, and that the nag dialog counts down with its OK
 * disabled. All tests share the one program started before the class. The nag is closed by the
 * helper thread that ProgramRun.start sets going, which presses OK once it enables.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.guicomponents.NagDialog;
import com.obnedor.timebox.guicomponents.SplashScreen;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** About, Register and the nag dialog, all in an unregistered copy. */
public class RegistrationTest {

    @BeforeClass
    public static void start() throws Exception {
        // newHome runs first so the seeded folders land in the scratch home that start then uses.
        ProgramRun.newHome();
        // five week folders make the nag wait (5 + 1) / 3 = 2 seconds
        for (int i = 1; i <= 5; i++) Seed.week("data", i).mkdirs();
        ProgramRun.start();
    }

    @Test
    public void aboutSaysUnregistered() throws Exception {
        // About shows a SplashScreen, so the search goes by class rather than title.
        ProgramRun.menu("About TimeBox...");
        final SplashScreen[] about = new SplashScreen[1];
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
                if (ws[i] instanceof SplashScreen && ws[i].isShowing()) about[0] = (SplashScreen) ws[i];
            return about[0] != null;
        } });
        List labels = ProgramRun.all(about[0], JLabel.class);
        String text = "";
        // Label texts are joined so the check holds however the text is split across labels.
        for (int i = 0; i < labels.size(); i++) text += ((JLabel) labels.get(i)).getText();
        assertTrue(text, text.indexOf("version 5.8, UNREGISTERED") != -1);
    }

    @Test
    public void registerKeepsOkDisabledForAWrongCode() throws Exception {
        ProgramRun.menu("Register...");
        Window w = ProgramRun.window("Register TimeBox");
        List fields = ProgramRun.all(w, JTextField.class);
        ProgramRun.type((JTextField) fields.get(0), "Jane Doe");
        ProgramRun.type((JTextField) fields.get(1), "WRONG-CODE-1234");
        // type dispatches key events the field's listeners see, so OK stays disabled only because
        // the code was rejected.
        assertFalse(ProgramRun.button(w, "OK").isEnabled());
        ProgramRun.click(ProgramRun.button(w, "Cancel"));
        String prefs = new String(Files.readAllBytes(new File(ProgramRun.root(), "ttprefs.xml").toPath()));
        // The cancelled dialog leaves the copy unregistered in both the saved prefs and the menu.
        assertTrue(prefs, prefs.indexOf("reg=\"false\"") != -1);
        assertTrue(ProgramRun.button(TimeTracker.getInstance().getMasterFrame().getJMenuBar(), "Register...").isEnabled());
    }

    @Test
    public void nagCountsDownThenOkClosesIt() throws Exception {
        final NagDialog[] nag = new NagDialog[1];
        final Window[] notes = new Window[1];
        // the nag comes before the notes dialog half of the times
        for (int i = 0; i < 30 && nag[0] == null; i++) {
            notes[0] = null;
            // Each try presses Add Note and waits for whichever dialog shows first, up to 30
            // tries.
            ProgramRun.click(ProgramRun.button(TimeTracker.getInstance().getMasterFrame(), "Add Note..."));
            ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
                Window[] ws = Window.getWindows();
                for (int j = 0; j < ws.length; j++) {
                    if (!ws[j].isShowing()) continue;
                    if (ws[j] instanceof NagDialog) nag[0] = (NagDialog) ws[j];
                    else if ("Add Notes".equals(title(ws[j]))) notes[0] = ws[j];
                }
                return nag[0] != null || notes[0] != null;
            } });
            // Only the notes dialog showed, so it is cancelled and its close awaited before the
            // next try.
            if (nag[0] == null) {
                ProgramRun.click(ProgramRun.button(notes[0], "Cancel"));
                ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return !notes[0].isShowing(); } });
            }
        }
        // The second button of the nag is its OK, whose text counts down.
        final AbstractButton ok = (AbstractButton) ProgramRun.all(nag[0], AbstractButton.class).get(1);
        final List seen = new ArrayList();
        // Records each distinct text and enabled state until the nag closes, such as 1...
        // (disabled) and then 0... (disabled).
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            String s = ok.getText().trim() + (ok.isEnabled() ? "" : " (disabled)");
            if (!seen.contains(s)) seen.add(s);
            return !nag[0].isShowing();
        } });
        assertTrue(seen.toString(), seen.indexOf("1... (disabled)") != -1);
        // If 0... was never seen its index is -1, which fails this ordering check.
        assertTrue(seen.toString(), seen.indexOf("0... (disabled)") > seen.indexOf("1... (disabled)"));
        // The notes dialog opened by the same click shows once the nag is gone, and is cancelled
        // here.
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Add Notes"), "Cancel"));
    }

    /**
     * Frames give null, so only dialog titles can match.
     */
    private static String title(Window w) {
        return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
    }
}
