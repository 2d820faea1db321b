/*
 * Starts a local HTTP server in a separate JVM from stubs/SubmitServer.java, on a free port, with
 * two user accounts, and collects its console output line by line. A raw POST from the second user
 * then seeds the server's catalogue. The program starts next, and its submission settings are
 * pointed at that server. The tests run in name order, so h_ runs before i_ even though it comes
 * later in the file. They build on each other: retrieve, save and reset settings, submit, clear
 * results, then change the password and the port. Server lines are consumed in order through
 * next(). Results are awaited by comparing the stored result count before and after each action.
 */
package com.obnedor.timebox.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.ProgramRun;
import com.obnedor.timebox.Seed;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.guicomponents.TimeWidget;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Remote > Time Submission jobs, run from the program's start against the stand-in
 * server of stubs/, which the test starts on 127.0.0.1. The jobs build on each other as a user's
 * would (retrieve the projects, set up, submit, ...), so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubmitJobsTest {

    /**
     * The server's JVM, destroyed after the class.
     */
    static Process server;
    /**
     * The server's port. Tests that point the program elsewhere set it back to this port before
     * they end.
     */
    static int port;
    /**
     * The reader thread appends to this list while the test thread scans it, so it is a Vector,
     * which both threads can use at once.
     */
    static List out = new Vector();   // the stand-in's lines
    /**
     * The index in out of the first line that next() has not yet moved past.
     */
    static int seen;
    /**
     * Holds the submission settings, the sent days and the results that the tests read back.
     */
    static File prefsXml;

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        // The seeded day is 15 March, since Seed.day takes a one-based month. Its name keeps the
        // zero-based month, 2008-02-15, and the server logs and prefs store that form.
        File home = ProgramRun.newHome();
        // a past day: Alpha/Code from 9:00 to 10:30 on 15 March 2008
        Seed.day(Seed.data(), 2008, 3, 15, new String[] {"9:00|Alpha|Code", "10:30|Off-clock|Not specified"},
            "Release");
        File users = new File(home, "users.txt");
        Seed.write(users, "alice:secret\nbob:hunter2\n");
        // Binding port 0 lets the system pick a free port. Closing the socket again leaves that
        // number for the server to bind.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // The server runs as a single-source program under the same Java installation, taking the
        // port and the user file as arguments. Stderr is merged into stdout so every line reaches
        // the reader thread.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new File(System.getProperty("basedir"), "stubs/SubmitServer.java").getPath(),
                String.valueOf(port), users.getPath()).redirectErrorStream(true).start();
        // Drains the server's output so the server cannot block on a full pipe, and stores each
        // line for next(). Reading ends when the process exits.
        new Thread() {
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
                    for (String l; (l = r.readLine()) != null; ) out.add(l);
                } catch (Exception e) { }
            }
        }.start();
        // Waits for the startup line, so no request goes out before the server listens.
        next("SubmitServer on 127.0.0.1:" + port);
        // another user put the company's projects and tasks on the server
        post("/submitdescriptors", "bob:hunter2", "projects=" + URLEncoder.encode("Alpha\tAlpha\ttrue\tfalse\tClient work", "UTF-8")
                + "&tasks=" + URLEncoder.encode("Code\tCode\ttrue\tfalse\t", "UTF-8"));
        // the AWT file dialog instead of the GTK one, so that the test can fill it in
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        // Starts only after the catalogue is posted and the file-dialog property is set, so both
        // are in place for the program.
        ProgramRun.start();
        prefsXml = new File(ProgramRun.root(), "submitprefs.xml");
        // Remote > Time Submission > Settings...: the stand-in's address, port and account
        Window s = settings();
        List f = ProgramRun.all(s, JTextField.class);
        // The four text fields, in order, are address, port, user name and password.
        ProgramRun.type((JTextField) f.get(0), "127.0.0.1");
        ProgramRun.type((JTextField) f.get(1), String.valueOf(port));
        ProgramRun.type((JTextField) f.get(2), "alice");
        ProgramRun.type((JTextField) f.get(3), "secret");
        press(s, "OK");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void a_retrieveAddsTheServersProjectsAndTasks() throws Exception {
        ProgramRun.menu("Retrieve Projects/Tasks...");
        Window w = ProgramRun.window("Retrieve Projects and Tasks");
        // Retrieve fetches the catalogue posted at startup and lists what it added in a Results
        // message.
        ProgramRun.click(ProgramRun.button(w, "Retrieve"));
        Window result = ProgramRun.window("Results");
        String msg = (String) ((JOptionPane) ProgramRun.all(result, JOptionPane.class).get(0)).getMessage();
        assertTrue(msg, msg.indexOf("Project: Alpha") != -1 && msg.indexOf("Task: Code") != -1);
        press(result, "OK");
        assertNotNull(ActivityManager.getActivityTypeForNickName("Alpha"));
        assertNotNull(ActivityManager.getTaskForNickName("Code"));
        // at.bak is rewritten asynchronously in the export form (key, nickname, active), so the
        // file is polled.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return read(new File(ProgramRun.root(), "at.bak")).indexOf("Alpha\tAlpha\ttrue") != -1;
        } });
        press(w, "Done");
    }

    @Test
    public void b_settingsAreSavedAndShownAgain() throws Exception {
        Window s = settings();
        press(s, "Automatically");
        Calendar at = new GregorianCalendar();
        at.add(Calendar.HOUR_OF_DAY, 6);   // away from now, so it doesn't submit during the test
        final List c = ProgramRun.all((Component) ProgramRun.all(s, TimeWidget.class).get(0), JComboBox.class);
        // The combo indices are Calendar.HOUR (0-11), minute index 17, and AM_PM (0 or 1). For
        // example, at 14:05, six hours on is 20:05, which gives {8, 17, 1}. That is expected back
        // as "8:17 1".
        final int[] pick = {at.get(Calendar.HOUR), 17, at.get(Calendar.AM_PM)};
        ProgramRun.edt(new Runnable() { public void run() {
            for (int i = 0; i < 3; i++) ((JComboBox) c.get(i)).setSelectedIndex(pick[i]);
        } });
        // check() presses only when the state differs, so these steps hold whatever state was
        // saved before.
        check(s, "Only submit times not yet sent", true);
        check(s, "Use project name mapping", true);
        ProgramRun.click(ProgramRun.button(s, "Show/edit mappings..."));
        Window map = ProgramRun.window("Data Mapping");
        ProgramRun.type((JTextField) ProgramRun.all(map, JTextField.class).get(0), "Client A");
        press(map, "Save");
        check(s, "Specify tasks to send", true);
        ProgramRun.click(ProgramRun.button(s, "Show/edit tasks..."));
        Window send = ProgramRun.window("Send:");
        // Unticking Not specified is stored as FALSE under that key in the tasks map.
        check(send, "Not specified", false);
        press(send, "Save");
        press(s, "OK");

        // what submitprefs.xml holds, read back as the program reads it
        SubmitPrefsContainer p = new SubmitPrefsFactory().getPrefsContainerInstance();
        assertEquals("127.0.0.1", p.getServerAddress());
        assertEquals(port, p.getServerPort());
        assertEquals("alice", p.getUsername());
        assertEquals("secret", p.getPassword());
        assertEquals(SubmitPrefsContainer.SUBMIT_AUTO, p.getSubmitHow());
        assertTrue(p.getOnlyNotSent() && p.announce() && p.useProjectsMap() && p.specifyTasks());
        assertEquals("Client A", p.getProjectDataMap().get("Alpha"));
        assertEquals(Boolean.FALSE, p.getTasksMap().get("Not specified"));
        Calendar saved = new GregorianCalendar();
        saved.setTime(p.getTimeIncrement().getDay());
        // Compares the saved hour, minute and AM/PM with the combo picks. The date part of the
        // stored time plays no part.
        assertEquals(pick[0] + ":17 " + pick[2], saved.get(Calendar.HOUR) + ":" + saved.get(Calendar.MINUTE) + " " + saved.get(Calendar.AM_PM));

        // shown again, laid out, when the window reopens
        s = settings();
        List f = ProgramRun.all(s, JTextField.class);
        String[] shown = {"127.0.0.1", String.valueOf(port), "alice", "secret"};
        for (int i = 0; i < 4; i++) {
            JTextField t = (JTextField) f.get(i);
            assertEquals(shown[i], t.getText());
            // Each field must also be laid out at a usable size, not merely filled.
            assertTrue(t.isShowing() && t.getWidth() > 20 && t.getHeight() > 10);
        }
        assertTrue(ProgramRun.button(s, "Automatically").isSelected());
        // The final list c is refilled with the reopened window's combos, since the Runnable above
        // captured it.
        c.clear();
        c.addAll(ProgramRun.all((Component) ProgramRun.all(s, TimeWidget.class).get(0), JComboBox.class));
        for (int i = 0; i < 3; i++) assertEquals(pick[i], ((JComboBox) c.get(i)).getSelectedIndex());
        assertTrue(ProgramRun.button(s, "Use project name mapping").isSelected());
        // back to sending by hand, unmapped, for the jobs that follow
        press(s, "Manually");
        check(s, "Use project name mapping", false);
        check(s, "Specify tasks to send", false);
        press(s, "OK");
    }

    @Test
    public void c_submitTimeStoresTheMinutesAndSkipsSentDays() throws Exception {
        Window s = settings();
        int before = results();
        // The March day has not been sent yet, so it goes. Its 9:00 to 10:30 span arrives as 90.0
        // minutes for Alpha/Code.
        press(s, "Submit Time Now");
        String line = next("/load: alice:");
        assertTrue(line, line.indexOf("minutes [2008-02-15 Alpha/Code=90.0]") != -1);
        assertTrue(line, line.indexOf("tasks [Not specified]") != -1);
        assertEquals("Successful", awaitResult(before).get(0));
        // A successful submission records the day in submitprefs.xml as sent.
        assertTrue(read(prefsXml).indexOf("<![CDATA[2008-02-15]]></TimeSubmit:sub_day>") != -1);
        press(s, "OK");

        // the main window's submit button: the day was sent, so only not-yet-sent days go
        submit();
        line = next("/load: alice:");
        // With only unsent days chosen, the second submission carries an empty day list.
        assertTrue(line, line.indexOf("days []") != -1);

        // Output to File writes the request to the file chosen
        final File file = new File(ProgramRun.home, "request.txt");
        s = settings();
        press(s, "Output to File");
        check(s, "Only submit times not yet sent", false);
        // Output to File writes the HTTP request to the chosen file instead of sending it.
        // Unticking "Only submit times not yet sent" puts the already-sent day back in.
        ProgramRun.click(ProgramRun.button(s, "Ouput to File Now..."));
        ProgramRun.chooseFile("Output File", file);
        // The request ends with a blank line, so a trailing "\n\n" means the file is complete.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return read(file).endsWith("\n\n"); } });
        String request = read(file);
        assertTrue(request, request.startsWith("POST /load HTTP/1.0\nAuthorization: Basic "));
        // The day attribute appears URL-encoded inside the request body.
        assertTrue(request, request.indexOf("day%3D%222008-02-15%22") != -1);
        press(s, "Manually");
        check(s, "Only submit times not yet sent", true);
        press(s, "OK");
    }

    @Test
    public void d_resultsWindowListsTheDaysAndClears() throws Exception {
        ProgramRun.menu("Results...");
        Window w = ProgramRun.window("Results of Submitting Time");
        final JTable t = (JTable) ProgramRun.all(w, JTable.class).get(0);
        String days = "";
        // Column 2 holds each result's days, written with month abbreviations.
        for (int i = 0; i < t.getRowCount(); i++) days += t.getValueAt(i, 2);
        assertTrue(days, days.indexOf("2008-Mar-15") != -1);
        // a result that arrives while the window is open: resized, it shows the rows it had
        final int rows = t.getRowCount();
        int before = results();
        submit();
        next("/load: alice:");
        awaitResult(before);
        final Window shown = w;
        ProgramRun.edt(new Runnable() { public void run() {
            // Resizing, validating and painting into an offscreen image run the table's layout and
            // rendering on the event thread.
            shown.setSize(shown.getWidth() + 40, shown.getHeight() + 40);
            shown.validate();
            t.paint(new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        } });
        assertEquals(rows, t.getRowCount());
        ProgramRun.click(ProgramRun.button(w, "Clear Results"));
        // Clear Results asks for confirmation. Once the table is empty, no result element may
        // remain in submitprefs.xml.
        press(ProgramRun.window("Confirm Delete"), "Yes");
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return t.getRowCount() == 0; } });
        assertEquals(-1, read(prefsXml).indexOf("<TimeSubmit:result "));
        press(w, "Close Window");
    }

    @Test
    public void e_submitProjectsAddsThemToTheServersCatalog() throws Exception {
        // a project of the user's own, added the way Retrieve adds one; it is listed by its
        // nickname and sent by its key
        ActivityManager.addActivityDescriptor(new Project("Gamma", "Gamma Ltd", true, ""));
        ProgramRun.menu("Submit Projects/Tasks...");
        Window w = ProgramRun.window("Submit Projects and Tasks");
        // The checkbox carries the nickname, while the server logs the key Gamma beside the
        // retrieved Alpha.
        check(w, "Gamma Ltd", true);
        ProgramRun.click(ProgramRun.button(w, "Submit"));
        String line = next("/submitdescriptors: alice:");
        assertTrue(line, line.indexOf("added 1, catalog projects [Alpha, Gamma]") != -1);
        final JProgressBar bar = (JProgressBar) ProgramRun.all(w, JProgressBar.class).get(0);
        // Done is pressed only after the progress bar reports that the data was sent.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return "Data sent.".equals(bar.getString()); } });
        press(w, "Done");
    }

    @Test
    public void f_changedPasswordIsTheOneTheServerTakes() throws Exception {
        Window s = settings();
        Window d = commitPassword(s, "newpass1");
        // The server logs the change before the dialog's progress bar reports it.
        assertTrue(next("/clientpwd: ").endsWith("alice: password changed"));
        awaitProgress(d, "Password changed!");
        press(d, "Done");
        press(s, "Cancel");

        // the stored password is now the old one: the server refuses it
        int before = results();
        // The settings window was cancelled, so the stored password is still the old one. The
        // server rejects the submission, and the result is Unauthorized.
        submit();
        assertEquals("/load: wrong password for user 'alice'", next("/load: "));
        assertEquals("Unauthorized", awaitResult(before).get(0));

        s = settings();
        // The fourth field is the password. Saving the new one there makes the next submission
        // succeed.
        ProgramRun.type((JTextField) ProgramRun.all(s, JTextField.class).get(3), "newpass1");
        press(s, "OK");
        before = results();
        submit();
        assertTrue(next("/load: ").startsWith("/load: alice: days"));
        assertEquals("Successful", awaitResult(before).get(0));
    }

    @Test
    public void g_submitWithTheServerDownGivesConnectionFailure() throws Exception {
        // A port found free and then released has no listener, so the submission cannot connect.
        ServerSocket free = new ServerSocket(0);
        String down = String.valueOf(free.getLocalPort());
        free.close();
        Window s = settings();
        ProgramRun.type((JTextField) ProgramRun.all(s, JTextField.class).get(1), down);
        press(s, "OK");
        int before = results();
        submit();
        assertEquals("Connection Failure", awaitResult(before).get(0));
        s = settings();
        // Restores the server's port for the tests that follow.
        ProgramRun.type((JTextField) ProgramRun.all(s, JTextField.class).get(1), String.valueOf(port));
        press(s, "OK");
    }

    /**
     * The 120-second limit ends the test if one of the waits below never finishes.
     */
    @Test(timeout = 120000)
    public void i_aServerThatClosesWithoutAnAnswerGivesAConnectionError() throws Exception {
        // This server accepts connections and never answers. held keeps those sockets until
        // closeHeld ends them.
        final ServerSocket silent = new ServerSocket(0);
        final List held = new Vector();
        new Thread() {
            public void run() {
                try {
                    while (true) held.add(silent.accept());
                } catch (Exception e) { }
            }
        }.start();
        Window s = settings();
        ProgramRun.type((JTextField) ProgramRun.all(s, JTextField.class).get(1), String.valueOf(silent.getLocalPort()));
        // Change Password and Retrieve wait off the event thread, and their windows show the wait
        Window d = commitPassword(s, "newpass2");
        // Waits until the dialog shows it is waiting for a reply, then ends the connection and
        // dismisses the error message.
        awaitConnectionError(d, held);
        press(d, "Done");
        press(s, "OK");

        ProgramRun.menu("Retrieve Projects/Tasks...");
        Window w = ProgramRun.window("Retrieve Projects and Tasks");
        press(w, "Retrieve");
        awaitConnectionError(w, held);
        press(w, "Done");

        ProgramRun.menu("Submit Projects/Tasks...");
        w = ProgramRun.window("Submit Projects and Tasks");
        check(w, "Gamma Ltd", true);
        ProgramRun.click(ProgramRun.button(w, "Submit"));
        awaitConnectionError(w, held);
        press(w, "Done");
        // Closes the silent server and restores the real port, so the settings point back at the
        // running server.
        silent.close();
        s = settings();
        ProgramRun.type((JTextField) ProgramRun.all(s, JTextField.class).get(1), String.valueOf(port));
        press(s, "OK");
    }

    @Test
    public void h_usersSeeEachOtherAndTheirQwikMessages() throws Exception {
        // The program's SubmitManager. The Announcers below report back through it, so their
        // messages surface in this program.
        SubmitManager m = SubmitManager.getInstance();
        // bob, a second user, announces himself through the program's own Announcer
        Map toAlice = new HashMap();
        toAlice.put("alice", "Lunch at noon?");
        // The second user's Announcer queues one message for the first user, and the server logs
        // the queued count.
        new Thread(new Announcer("127.0.0.1", port, "bob", "hunter2", true, toAlice, m)).start();
        next("/announce: bob online, queued 1");
        m.announce(true);   // alice's announce, as each timer tick makes it
        next("/announce: alice online");
        // The queued message is delivered on the first user's announce and appears in its own
        // window.
        Window msg = ProgramRun.window("You have a QwikMessage!");
        assertEquals("QwikMessage from bob: Lunch at noon?", labels(msg));
        press(msg, "Done");

        // the Users list shows both; clicking bob sends him a QwikMessage
        AbstractButton users = ProgramRun.button(TimeTracker.getInstance().getMasterFrame(), "Users \u00bb");
        // The Users button is a toggle, so it is clicked only when it is not already selected.
        if (!users.isSelected()) ProgramRun.click(users);
        JLabel bob = usersLabel("bob");
        usersLabel("alice");
        // A single click on a listed name opens a QwikMessage prompt addressed to that user.
        ProgramRun.mouseClick(bob, 5, 5, 1);
        Window ask = ProgramRun.window("QwikMessage");
        ProgramRun.type((JTextField) ProgramRun.all(ask, JTextField.class).get(0), "On my way");
        press(ask, "OK");
        // The reply goes out with the next announce and is queued on the server.
        next("/announce: alice online, queued 1");
        // A second Announcer with no messages collects the queued reply, and the server logs the
        // delivery. The manager then shows it in a new message window.
        new Thread(new Announcer("127.0.0.1", port, "bob", "hunter2", true, null, m)).start();
        next("/announce: bob online, queued 0 messages, delivered 1");
        msg = ProgramRun.window("You have a QwikMessage!");
        assertEquals("QwikMessage from alice: On my way", labels(msg));
        press(msg, "Done");
    }

    // ---- helpers ----

    /** Waits for the next line of the stand-in, past those already taken, that starts so. */
    static String next(final String start) throws Exception {
        // Scans from seen onward. On a match, seen moves past it, so each line is returned at most
        // once. Lines skipped on the way are never checked again.
        final String[] found = new String[1];
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            for (int i = seen; i < out.size(); i++) {
                if (((String) out.get(i)).startsWith(start)) {
                    found[0] = (String) out.get(i);
                    seen = i + 1;
                    return true;
                }
            }
            return false;
        } });
        return found[0];
    }

    /** A request as another client of the server sends it. */
    static void post(String path, String auth, String body) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        OutputStream o = s.getOutputStream();
        // The request is HTTP/1.0 with bare newline line ends. It carries Basic authorization
        // holding the "user:password" text in Base64 and a content-length of -1. The body ends
        // with a blank line.
        o.write(("POST " + path + " HTTP/1.0\nAuthorization: Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8"))
                + "\ncontent-length:-1\n\n" + body + "\n\n").getBytes("UTF-8"));
        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Only the status line is checked, and the rest of the reply is left unread.
        assertTrue(r.readLine().startsWith("HTTP/1.0 200"));
        s.close();
    }

    static Window settings() throws Exception {
        ProgramRun.menu("Settings...");
        return ProgramRun.window("Time Submission (ClokBox) Settings");
    }

    /** The main window's Submit button, once a submission before has given it back. */
    static void submit() throws Exception {
        // A submission in progress disables the button, so enabledButton waits until the button is
        // enabled again.
        ProgramRun.click(ProgramRun.enabledButton(TimeTracker.getInstance().getMasterFrame(), "Submit"));
    }

    /** Presses a button once it is enabled and waits until the event thread has run it. */
    static void press(Component w, String text) throws Exception {
        // Waits for the button to be enabled, then runs doClick through edt on the event thread.
        final AbstractButton b = ProgramRun.enabledButton(w, text);
        ProgramRun.edt(new Runnable() { public void run() { b.doClick(); } });
    }

    static void check(Component w, String text, boolean on) throws Exception {
        // Presses the button only when its state differs, so the toggle ends in the wanted state
        // rather than flipping.
        if (ProgramRun.button(w, text).isSelected() != on) press(w, text);
    }

    /**
     * Returns the first label whose text matches exactly, or fails with AssertionError.
     */
    static JLabel label(Component w, String text) {
        List l = ProgramRun.all(w, JLabel.class);
        for (int i = 0; i < l.size(); i++) if (text.equals(((JLabel) l.get(i)).getText())) return (JLabel) l.get(i);
        throw new AssertionError("no label " + text);
    }

    /** The texts of a window's labels, joined by spaces. */
    static String labels(Component w) {
        List l = ProgramRun.all(w, JLabel.class);
        String s = "";
        for (int i = 0; i < l.size(); i++) {
            String t = ((JLabel) l.get(i)).getText();
            // Null and blank label texts are skipped. The rest are trimmed before they are joined.
            if (t != null && t.trim().length() > 0) s += (s.length() > 0 ? " " : "") + t.trim();
        }
        return s;
    }

    /** A name in the widget's Users Online window, once it is listed there. */
    static JLabel usersLabel(final String name) throws Exception {
        final JLabel[] found = new JLabel[1];
        // The Users Online list is a showing JWindow. An AssertionError from label() means the
        // name is not listed yet, so the poll goes on.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                if (ws[i] instanceof JWindow && ws[i].isShowing()) {
                    try { found[0] = label(ws[i], name); return true; } catch (AssertionError e) { }
                }
            }
            return false;
        } });
        return found[0];
    }

    static void awaitProgress(Component w, final String text) throws Exception {
        // Polls the window's first progress bar until its string equals the text.
        final JProgressBar bar = (JProgressBar) ProgramRun.all(w, JProgressBar.class).get(0);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return text.equals(bar.getString()); } });
    }

    /** Change Password from the settings window: the new password twice, then Commit Change. */
    static Window commitPassword(Window s, String password) throws Exception {
        // Clicking the Password label opens Change Password. Both fields get the same value before
        // Commit Change.
        ProgramRun.mouseClick(label(s, "Password"), 5, 5, 1);
        Window d = ProgramRun.window("Change Password");
        List f = ProgramRun.all(d, JTextField.class);
        ProgramRun.type((JTextField) f.get(0), password);
        ProgramRun.type((JTextField) f.get(1), password);
        press(d, "Commit Change");
        return d;
    }

    /**
     * Once the window waits for the silent server, ends the connection and presses OK on the
     * message that the connection failed.
     */
    static void awaitConnectionError(Window w, List held) throws Exception {
        // Connections are ended only after the window shows it is waiting for a response, so the
        // failure happens while the program reads the reply.
        awaitProgress(w, "Receiving response...");
        closeHeld(held);
        final Window[] found = new Window[1];
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                List l = ProgramRun.all(ws[i], JOptionPane.class);
                if (ws[i].isShowing() && l.size() > 0
                    && ((JOptionPane) l.get(0)).getMessage().toString().startsWith("A connection error occurred.")) found[0] = ws[i];
            }
            return found[0] != null;
        } });
        // The error is a showing JOptionPane whose message begins "A connection error occurred.",
        // and OK dismisses it.
        press(found[0], "OK");
    }

    /** Ends the silent server's side of the connections it has taken, once they are taken. */
    static void closeHeld(List held) throws Exception {
        // The pause gives the accept thread time to take the program's connection. shutdownOutput
        // then sends end-of-stream, so the program reads an empty reply.
        Thread.sleep(300);
        while (!held.isEmpty()) ((Socket) held.remove(0)).shutdownOutput();
    }

    static int results() {
        // The number of stored submission results. awaitResult compares it with a count taken
        // before the action.
        return SubmitManager.getInstance().getPrefsContainer().getSubmitResults().getResultCount();
    }

    /** The newest result (status, days, notes) once there are more than before. */
    static List awaitResult(final int before) throws Exception {
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return results() > before; } });
        SubmitResults r = SubmitManager.getInstance().getPrefsContainer().getSubmitResults();
        // Result keys are dates, so the newest result has the latest key. Its list starts with the
        // status text.
        return r.getResult((Date) Collections.max(r.getKeys()));
    }

    static String read(File f) {
        try {
            // Any read failure, such as a file not yet written, returns "", so polling checks can
            // call this before the file exists.
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
