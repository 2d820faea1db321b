/*
 * Drives the running application through its Swing menus to set up and start the embedded HTTP
 * server, then sends raw HTTP/1.0 requests to it over sockets. The class setup picks a free port,
 * creates projects ACME and Beta and task Design, enters a user name, password and port in the Web
 * Server window, and starts the server. Every test then uses that static port and the same running
 * server. The tests check the saved preferences, Basic authentication, switching activity by POST,
 * the weekly summary page, the settings page and the info and log windows.
 */
package com.obnedor.timebox.timeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.ProgramRun;
import com.obnedor.timebox.Seed;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.actions.remote.RunServerAction;
import com.obnedor.timebox.entities.DayEntity;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The embedded web server, set up and started from the Remote menu, reached
 * on 127.0.0.1 as a browser would. The stop test's name sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebServerTest {

    /**
     * Set once in setup and read by every request and by the stop test.
     */
    static int port;
    /**
     * Must match the name and password typed into the settings window in setup, or every
     * authenticated request gets 401.
     */
    static final String AUTH = "tester:pa ss";

    @BeforeClass
    public static void startServerFromSettingsWindow() throws Exception {
        ProgramRun.start();
        // Binding port 0 lets the OS pick any free port. Closing the socket right away frees that
        // port for the server to bind later.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();

        ProgramRun.menu("Projects and Tasks...");
        Window pt = ProgramRun.window("Projects and Tasks");
        // The switch test needs ACME and Design, and the settings test unticks Beta, so these must
        // exist before those tests run.
        ProgramRun.newDescriptor(pt, "new project...", "New Project", "ACME");
        ProgramRun.newDescriptor(pt, "new project...", "New Project", "Beta");
        ProgramRun.newDescriptor(pt, "new task...", "New Task", "Design");
        ProgramRun.click(ProgramRun.button(pt, "OK"));

        ProgramRun.menu("Server Settings...");
        Window w = ProgramRun.window("Web Server");
        // The fields are taken by position: user name, then password, then port. Reordering the
        // window's text fields breaks both setup and the settings test.
        List f = ProgramRun.all(w, JTextField.class);
        ProgramRun.type((JTextField) f.get(0), "tester");
        ProgramRun.type((JTextField) f.get(1), "pa ss");
        ProgramRun.type((JTextField) f.get(2), "" + port);
        ProgramRun.click(ProgramRun.button(w, "OK"));

        ProgramRun.menu("Start Server");
        // Start Server is not waited on directly. Polling for the label flip keeps tests from
        // connecting before the action reports the server running.
        waitForMenuItem("Stop Server");
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws Exception {
        String xml = read(new File(ProgramRun.root(), "tserverprefs.xml"));
        // The chosen port must be written as an attribute in the server preferences file under the
        // program root.
        assertTrue(xml, xml.indexOf("port=\"" + port + "\"") != -1);
        ProgramRun.menu("Server Settings...");
        Window w = ProgramRun.window("Web Server");
        List f = ProgramRun.all(w, JTextField.class);
        assertEquals("tester", ((JTextField) f.get(0)).getText());
        // Only the user name and port are read back; the password field is not compared.
        assertEquals("" + port, ((JTextField) f.get(2)).getText());
        ProgramRun.click(ProgramRun.button(w, "Cancel"));
    }

    @Test
    public void wrongPasswordGets401() throws Exception {
        // A wrong password in the Basic header must get 401 plus a challenge naming the realm.
        String r = http("GET /?action=summary HTTP/1.0\r\n" + auth("tester:wrong") + "\r\n");
        assertTrue(r, r.startsWith("HTTP/1.0 401"));
        assertTrue(r, r.indexOf("WWW-Authenticate: Basic realm=\"TimeBox\"") != -1);
        // a request that is neither GET nor POST is answered too
        r = http("HEAD / HTTP/1.0\r\n" + auth("tester:wrong") + "\r\n");
        assertTrue(r, r.startsWith("HTTP/1.0 401"));
    }

    @Test
    public void switchLogsActivityWithUnregisteredFieldAndSavesNotes() throws Exception {
        DayEntity today = TimeTracker.getInstance().getToday();
        File day = new File(TimeWriter.getCurrentDataDir() + today.getDirectoryName() + today.getFileName());
        String r = post("action=switch&newProject=ACME&newTask=Design&notes=ignored");
        assertTrue(r, r.startsWith("HTTP/1.0 302"));
        // Relies on today's day file not existing yet. That holds only while the tests that sort
        // earlier leave it unwritten.
        assertFalse("unregistered copy switched without the field", day.exists());

        // In the form body "+" decodes to a space, so the notes must appear as "drew the logo" in
        // the day's XML.
        r = post("action=switch&newProject=ACME&newTask=Design&notes=drew+the+logo"
            + "&unregistered=Unregistered+TimeBox");
        assertTrue(r, r.startsWith("HTTP/1.0 302"));
        String xml = read(day);
        assertTrue(xml, xml.indexOf("type=\"ACME\" task=\"Design\"") != -1);
        assertTrue(xml, xml.indexOf("drew the logo") != -1);
        // Polls until some label in the main window shows the new activity, which shows the remote
        // switch reached the UI.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            List l = ProgramRun.all(TimeTracker.getInstance().getMasterFrame(), JLabel.class);
            for (int i = 0; i < l.size(); i++) {
                String t = ((JLabel) l.get(i)).getText();
                if (t != null && t.indexOf("ACME : Design") != -1) return true;
            }
            return false;
        } });
    }

    /**
     * The timeout fails the test instead of hanging if a summary reply never ends.
     */
    @Test(timeout = 30000)
    public void summaryShowsMinutesOfTheWeek() throws Exception {
        File data = new File(TimeWriter.getCurrentDataDir());
        // Each entry is "time|project|task". The days are seeded out of date order so that the
        // sort is tested.
        String[] off = {"9:00|Off-clock|Not specified"};
        Seed.day(data, 2024, 2, 12, off, "");
        Seed.day(data, 2024, 1, 25, off, "");
        // ACME/Design runs from 9:00 until the switch to Off-clock at 10:45, which is 105 minutes,
        // so the summary must show 1:45.
        Seed.day(data, 2024, 1, 23,
            new String[] {"9:00|ACME|Design", "10:45|Off-clock|Not specified"}, "sketches");
        Seed.day(data, 2024, 1, 29, off, "");
        Seed.day(data, 2024, 1, 24, off, "");
        Seed.day(data, 2024, 2, 5, off, "");
        Seed.day(data, 2024, 1, 26, off, "");
        String r = http("GET /?action=summary&currentWeek=2024-Jan-22 HTTP/1.0\r\n" + auth(AUTH) + "\r\n");
        assertTrue(r, r.startsWith("HTTP/1.0 200"));
        assertTrue(r, r.indexOf(">1:45<") != -1);
        assertTrue(r, r.indexOf("sketches") != -1);
        // the weeks, then the week's days, in date order
        String[] order = {"\"2024-Jan-22\"", "\"2024-Jan-29\"", "\"2024-Feb-05\"", "\"2024-Feb-12\"",
            ">2024-Jan-23<", ">2024-Jan-24<", ">2024-Jan-25<", ">2024-Jan-26<"};
        // Each search starts where the previous match was found, so every string must appear after
        // the one before it. The weeks are matched as quoted attribute values, then the days as
        // element text.
        for (int i = 0, at = 0; i < order.length; i++) {
            at = r.indexOf(order[i], at);
            assertTrue(order[i] + " in order: " + r, at != -1);
        }

        // a week whose folder has gone answers at once with the error
        r = http("GET /?action=summary&currentWeek=2025-Jan-06 HTTP/1.0\r\n" + auth(AUTH) + "\r\n");
        assertTrue(r, r.indexOf("An error occured</b>: Couldn't find any days for 2025-00-06") != -1);
    }

    @Test
    public void settingsUntickedProjectIsSavedInactive() throws Exception {
        // Only ACME and Design are sent as ticked, so Beta counts as unticked when the settings
        // are modified.
        String r = http("GET /?action=settings&modify=modify&proj~~ACME=on&task~~Design=on HTTP/1.0\r\n"
            + auth(AUTH) + "\r\n");
        assertTrue(r, r.startsWith("HTTP/1.0 200"));
        // The reply must still list Beta's checkbox.
        assertTrue(r, r.indexOf("name=\"proj~~Beta\" value=\"on\">") != -1);
        String xml = read(new File(ProgramRun.root(), "ttprefs.xml"));
        // Splitting on the attribute and subtracting one counts its occurrences, so exactly one
        // descriptor must be saved inactive.
        assertEquals(xml, 1, xml.split("active=\"false\"").length - 1);
        String backup = read(new File(ProgramRun.root(), "at.bak"));
        // The backup holds tab-separated fields: key, nickname, then the active flag.
        assertTrue(backup, backup.indexOf("Beta\tBeta\tfalse") != -1);
    }

    @Test
    public void serverInfoAndMessageLogShowTheServer() throws Exception {
        // Makes one request first so the message log has a line to show.
        http("GET /?action=switch HTTP/1.0\r\n" + auth(AUTH) + "\r\n");
        ProgramRun.menu("Server Info...");
        assertTrue(text(ProgramRun.window("Server Info")).startsWith("Server is running."));
        ProgramRun.menu("Messages...");
        final Window log = ProgramRun.window("Message Log");
        // Polls because the log window may show the line only after a delay.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return text(log).indexOf("File requested: /?action=switch") != -1;
        } });
    }

    @Test
    public void zStopServerFreesThePort() throws Exception {
        ProgramRun.menu("Stop Server");
        waitForMenuItem("Start Server");
        // Binding the same port throws, failing the test, unless the server has released it.
        new ServerSocket(port).close();
    }

    static String text(Window w) {
        return ((JTextArea) ProgramRun.all(w, JTextArea.class).get(0)).getText();
    }

    static String auth(String nameAndPassword) {
        // Uses the platform default charset; the names and passwords here are ASCII.
        return "Authorization: Basic " + Base64.getEncoder().encodeToString(nameAndPassword.getBytes()) + "\r\n";
    }

    static String post(String body) throws Exception {
        // body.length() counts chars, which equals the byte count only for ASCII bodies like the
        // ones used here.
        return http("POST / HTTP/1.0\r\n" + auth(AUTH) + "Content-Length: " + body.length() + "\r\n\r\n" + body);
    }

    /** Sends a raw request to the server on 127.0.0.1 and returns the whole reply. */
    static String http(String request) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        OutputStream out = s.getOutputStream();
        out.write(request.getBytes());
        out.flush();
        InputStream in = s.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the server closes the connection, so a reply that never closes blocks here.
        // No read timeout is set.
        for (int n; (n = in.read(buf)) != -1; ) reply.write(buf, 0, n);
        s.close();
        return reply.toString();
    }

    /** Start Server and Stop Server are one menu item whose label tells the server's state. */
    static void waitForMenuItem(final String text) throws Exception {
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // Trimmed so that spaces around the label text do not matter.
            return text.equals(RunServerAction.getInstance().getValue(Action.NAME).toString().trim());
        } });
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
