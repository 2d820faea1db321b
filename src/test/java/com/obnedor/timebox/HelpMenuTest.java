/*
 * Starts the program once, for both tests, on a fresh home holding one day whose project key
 * contains an ampersand. One test opens Help Topics, checks all twelve tabs, follows links by
 * firing hyperlink events, goes back with the Back label and runs a word search. The other runs
 * the 'entity name' button of Help Tools and reads the day file it rewrote. editor and text reach
 * the JEditorPane inside a tab's scroll pane, and follow activates a link on it.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help Topics and Help Tools. */
public class HelpMenuTest {

    /**
     * The seeded day file, kept so the Help Tools test can read it afterwards.
     */
    static File amp;

    @BeforeClass
    public static void start() throws Exception {
        ProgramRun.newHome();
        // Its single activity starts at 9:00 under the project key R&D, no task, and empty notes.
        amp = Seed.day(Seed.data(), Seed.date(1, 1), new String[] {"9:00|R&D|Not specified"}, "");
        ProgramRun.start();
    }

    @Test
    public void helpTopicsShowTwelvePagesLinkedByTitleAndSearchFindsAWord() throws Exception {
        ProgramRun.menu("Help Topics...");
        Window w = ProgramRun.window("TimeBox Help");
        final JTabbedPane tabs = (JTabbedPane) ProgramRun.all(w, JTabbedPane.class).get(0);
        assertEquals(12, tabs.getTabCount());
        for (int i = 0; i < 12; i++) {
            String page = text(tabs, i);
            // Each page's HTML must contain its own tab title; the failure message names the tab
            // and shows the page.
            assertTrue(tabs.getTitleAt(i) + ": " + page, page.indexOf(tabs.getTitleAt(i)) != -1);
        }
        String first = text(tabs, 0);
        assertTrue(first, first.indexOf("href=\"Projects and Tasks#top\"") != -1);
        follow(editor(tabs, 0), "Projects and Tasks#top");
        assertEquals("Projects and Tasks", tabs.getTitleAt(tabs.getSelectedIndex()));
        List labels = ProgramRun.all(w, JLabel.class);
        for (int i = 0; i < labels.size(); i++)
            if ("Back".equals(((JLabel) labels.get(i)).getText().trim())) ProgramRun.mouseClick((JLabel) labels.get(i), 2, 2, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return tabs.getSelectedIndex() == 0; } });

        final JTextField find = (JTextField) ProgramRun.all(w, JTextField.class).get(0);
        ProgramRun.edt(new Runnable() { public void run() {
            find.setText("archived");
            // A typed newline is dispatched straight to the field to start the search.
            find.dispatchEvent(new KeyEvent(find, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        } });
        // The results pane is found by position, as the second child of the field's grandparent,
        // so a change to that layout changes which component this cast meets.
        final JScrollPane results = (JScrollPane) find.getParent().getParent().getComponent(1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // Waits until the results view has become an editor pane holding the hits.
            return results.getViewport().getView() instanceof JEditorPane;
        } });
        JEditorPane hits = (JEditorPane) results.getViewport().getView();
        assertTrue(hits.getText(), hits.getText().indexOf("href=\"Backups#top\"") != -1);
        follow(hits, "Backups#top");
        assertEquals("Backups", tabs.getTitleAt(tabs.getSelectedIndex()));
    }

    @Test
    public void helpToolsRewriteADayFileWithAnAmpersandInAProjectKey() throws Exception {
        ProgramRun.menu("Help Tools...");
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Help Tools"), "'entity name' fix"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Really initiate fix?"), "Yes"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Fix Completed"), "OK"));
        String day = new String(Files.readAllBytes(amp.toPath()));
        // The day's R&D key is rewritten as R+D, and no ampersand is left anywhere in the file.
        assertTrue(day, day.indexOf("type=\"R+D\"") != -1);
        assertTrue(day, day.indexOf('&') == -1);
    }

    private static JEditorPane editor(JTabbedPane tabs, int i) {
        return (JEditorPane) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView();
    }

    private static String text(JTabbedPane tabs, int i) {
        return editor(tabs, i).getText();
    }

    /** Clicks a link of the pane, as its HTML kit reports it. */
    private static void follow(final JEditorPane pane, final String href) throws Exception {
        ProgramRun.edt(new Runnable() { public void run() {
            // The URL is null; the href is passed as the event's description, which is what the
            // help window is expected to act on.
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
        } });
    }
}
