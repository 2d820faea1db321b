/*
 * Starts the program once on a seeded home whose days are addressed by Seed.date(weeksAgo,
 * weekday), weekday 0 being Monday, and opens the Day Editor shared by all tests through editor.
 * The tests edit, save, revert and reject days through the editor's activity widgets. They also
 * create new days, archive, unarchive and delete weeks in the Archives window, read a day file
 * without stamps, search notes and check the trees' order. Helpers resolve day files with file,
 * pick tree nodes with find and select, set an activity with set, and poll the day files and
 * tb.log, where the program's error messages are looked for.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.guicomponents.PastActivityWidget;
import com.obnedor.timebox.guicomponents.StatusBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * View > Past Days edits, creates, archives and searches past days; View > Archives
 * unarchives and deletes archived weeks. Each test uses weeks of its own.
 */
public class PastDaysTest {

    /**
     * The Day Editor window opened in setup and used by every test.
     */
    static Window editor;

    @BeforeClass
    public static void start() throws Exception {
        ProgramRun.newHome();
        Seed.prefs();
        // Last week's Tuesday has ACME and Beta and notes naming the client; Monday's notes also
        // name the client but its only project is ACME, which the search test depends on.
        Seed.day(Seed.data(), Seed.date(1, 1), new String[] {"9:00|ACME|Design", "11:30|Beta|Code",
            "17:00|Off-clock|Not specified"}, "met the client about ACME");
        Seed.day(Seed.data(), Seed.date(1, 0), new String[] {"9:00|ACME|Design", "10:00|Off-clock|Not specified"},
            "client call");
        Seed.day(Seed.data(), Seed.date(1, 2), new String[] {"9:00|ACME|Code", "12:00|Off-clock|Not specified"},
            "quiet day");
        Seed.day(Seed.data(), Seed.date(2, 1), new String[] {"9:00|ACME|Design"}, "");
        File archive = new File(ProgramRun.root(), "archive");
        // Weeks 3, 4 and 18 start out archived, for the unarchive and delete tests.
        Seed.day(archive, Seed.date(3, 1), new String[] {"9:00|Beta|Code"}, "");
        Seed.day(archive, Seed.date(4, 1), new String[] {"9:00|Beta|Code"}, "");
        Seed.day(archive, Seed.date(18, 1), new String[] {"9:00|Beta|Code"}, "");
        // more days and weeks, so that the trees and the search's week lists show if they keep the
        // file system's order
        String[] off = {"9:00|Off-clock|Not specified"};
        // Saturday, Friday and Thursday of last week, created in reverse date order.
        for (int d = 5; d > 2; d--) Seed.day(Seed.data(), Seed.date(1, d), off, "");
        for (int i = 6; i < 12; i++) {
            Seed.day(Seed.data(), Seed.date(i, 1), off, "");
            // Empty archive week folders for weeks 12 to 17; the unarchive test checks that week
            // 12 survives.
            Seed.week("archive", i + 6).mkdirs();
        }
        ProgramRun.start();
        ProgramRun.menu("Past Days...");
        editor = ProgramRun.window("Day Editor");
    }

    @Test
    public void editAPastDaySaveRefuseOutOfOrderAndRevert() throws Exception {
        File wed = file("data", 1, 2);
        open(wed);
        ProgramRun.click(ProgramRun.button(editor, "New Activity"));
        // Wednesday's two seeded activities plus the new one.
        final List w = widgets(3);
        set(w.get(2), "Beta", 13);
        // Beta at 13:00 comes after the 12:00 off-clock, so the save is accepted.
        ProgramRun.click(ProgramRun.button(editor, "Save"));
        waitForText(wed, "type=\"Beta\"");
        String saved = read(wed);
        // A split gives one more piece than matches: three Activity elements give four pieces.
        assertEquals(3, saved.split("<DayTime:Activity ").length - 1);
        assertTrue(saved, saved.indexOf("stamp=\"" + at(1, 2, 13) + "\"") != -1);

        open(wed);
        List again = widgets(3);
        set(again.get(2), "ACME", 8);
        // ACME at 08:00 would come before the 9:00 and 12:00 activities, so the save is refused,
        // the message goes to tb.log, and the file keeps the earlier save.
        ProgramRun.click(ProgramRun.button(editor, "Save"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() throws Exception {
            return log().indexOf("Times are out of order") != -1;
        } });
        assertEquals(saved, read(wed));
        // an error window closed by its title bar leaves room for the next: five in a row show
        closeError();
        // With the first closed, four more refused saves make five error windows in all.
        for (int i = 0; i < 4; i++) {
            ProgramRun.click(ProgramRun.button(editor, "Save"));
            closeError();
        }
        // closing the window and saving the refused times keeps it open with the edits
        closeByTitleBar(editor);
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Save changes?"), "Yes"));
        closeError();
        assertTrue(editor.isShowing());
        // Revert reloads the file, so the third widget is Beta again.
        ProgramRun.click(ProgramRun.button(editor, "Revert to Saved"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Are you sure"), "Yes"));
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            List l = ProgramRun.all(editor, PastActivityWidget.class);
            return l.size() == 3 && ((PastActivityWidget) l.get(2)).getActivityType().getKey().equals("Beta");
        } });
        assertEquals(saved, read(wed));

        // a save that can't write keeps the day locked, so a second Save still writes the edits
        set(widgets(3).get(2), "ACME", 14);
        // Replacing the file with an empty directory of the same name makes the write fail.
        wed.delete();
        wed.mkdir();
        ProgramRun.click(ProgramRun.button(editor, "Save"));
        closeError();
        // The directory is empty, so delete removes it and the path is free again for the second
        // Save.
        wed.delete();
        ProgramRun.click(ProgramRun.button(editor, "Save"));
        waitForText(wed, "stamp=\"" + at(1, 2, 14) + "\"");
    }

    @Test
    public void newDayForAPastDateIsWrittenOnceAndRefusedWhenItExists() throws Exception {
        final Calendar thu = Seed.date(5, 3);
        File f = file("data", 5, 3);
        newDay(thu);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // Once the new day is open, the editor's title ends with its converted name.
            return ((JFrame) editor).getTitle().endsWith(DayEntity.convertMonthIntToMonthAbbr(Seed.name(thu)));
        } });
        // The created file already holds a Notes element.
        assertTrue(read(f), read(f).indexOf("<DayTime:Notes>") != -1);
        // The same date again must be refused; the message is read from tb.log.
        newDay(thu);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() throws Exception {
            return log().indexOf("Sorry, that day already exists.") != -1;
        } });
    }

    @Test
    public void newDayRefusesFebruary29OfACommonYear() throws Exception {
        ProgramRun.click(ProgramRun.button(((JFrame) editor).getJMenuBar(), "New Day..."));
        final Window d = ProgramRun.window("New Day");
        final JTextField year = (JTextField) ProgramRun.all(d, JTextField.class).get(0);
        final List combos = ProgramRun.all(d, JComboBox.class);
        // 2023 is not a leap year, so 29 February does not exist; the day combo holds Integer
        // items and the month combo abbreviations.
        ProgramRun.edt(new Runnable() { public void run() {
            year.setText("2023");
            ((JComboBox) combos.get(0)).setSelectedItem("Feb");
            ((JComboBox) combos.get(1)).setSelectedItem(new Integer(29));
        } });
        ProgramRun.click(ProgramRun.button(d, "OK"));
        final JLabel status = (JLabel) ProgramRun.all((StatusBar) ProgramRun.all(d, StatusBar.class).get(0), JLabel.class).get(0);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // Stops waiting when the dialog closes or the status bar reports an error, leaving the
            // asserts below to tell which happened.
            return !d.isShowing() || status.getText().startsWith("Sorry");
        } });
        assertEquals("Sorry, that was a bad date.  Try again.", status.getText());
        assertTrue(d.isShowing());
        // 1 March 2023, a Wednesday, in the folder of Monday 27 February (months from 0)
        assertFalse(new File(Seed.data(), "2023-01-27/2023-02-01.xml").exists());
        // Cancel dismisses the dialog the refusal left open.
        ProgramRun.click(ProgramRun.button(d, "Cancel"));
    }

    @Test
    public void archivingAWeekMovesItAndAnOpenArchivesWindowShowsIt() throws Exception {
        // The Archives window is opened before archiving, so it must update while already open.
        ProgramRun.menu("Archives...");
        final Window archives = ProgramRun.window("Archive");
        File week = Seed.week("data", 2);
        // Week 2 holds only its Tuesday.
        select((JTree) ProgramRun.all(editor, JTree.class).get(0), week.getName(), null);
        ProgramRun.click(ProgramRun.button(((JFrame) editor).getJMenuBar(), "Archive Week"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Archive Weeks"), "Yes"));
        final File moved = file("archive", 2, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return moved.exists(); } });
        assertFalse(week.exists());
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // The archives tree gains the moved week's folder without being reopened.
            return find((JTree) ProgramRun.all(archives, JTree.class).get(0), moved.getParentFile().getName(), null) != null;
        } });
    }

    @Test
    public void archivesUnarchiveAWeekAndDeleteOneAfterTheConfirm() throws Exception {
        ProgramRun.menu("Archives...");
        Window archives = ProgramRun.window("Archive");
        JTree tree = (JTree) ProgramRun.all(archives, JTree.class).get(0);
        // Week 3's folder is found by name among the archive tree's top-level nodes.
        select(tree, Seed.week("archive", 3).getName(), null);
        // The archive window's buttons are found by tooltip.
        ProgramRun.click(tip(archives, "Unarchive the selected week"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Unarchive Weeks"), "Yes"));
        final File back = file("data", 3, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return back.exists(); } });
        assertFalse(Seed.week("archive", 3).exists());

        final File doomed = file("archive", 4, 1);
        select(tree, doomed.getParentFile().getName(), null);
        ProgramRun.click(tip(archives, "Delete the selected week"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Delete Weeks"), "Yes"));
        // Deleting removes the archived day file itself.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return !doomed.exists(); } });
    }

    @Test
    public void unarchivingAWeekSelectedWithTheArchiveFolderMovesOnlyTheWeek() throws Exception {
        ProgramRun.menu("Archives...");
        Window archives = ProgramRun.window("Archive");
        final JTree tree = (JTree) ProgramRun.all(archives, JTree.class).get(0);
        final String week = Seed.week("archive", 18).getName();
        select(tree, week, null);
        ProgramRun.edt(new Runnable() { public void run() {
            TreePath root = new TreePath(((DefaultMutableTreeNode) tree.getModel().getRoot()).getPath());
            // The selection holds week 18 and the tree's root together.
            tree.setSelectionPaths(new TreePath[] {find(tree, week, null), root});
        } });
        ProgramRun.click(tip(archives, "Unarchive the selected week"));
        ProgramRun.click(ProgramRun.button(ProgramRun.window("Confirm Unarchive Weeks"), "Yes"));
        final File back = file("data", 18, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return back.exists(); } });
        // An empty run on the event thread lets queued work finish before the folder checks.
        ProgramRun.edt(new Runnable() { public void run() {} });
        // No folder named archive appears inside data, so the root was not moved there.
        assertFalse(new File(Seed.data(), "archive").exists());
        // The empty archive week 12 stays, so only week 18 left the archive.
        assertTrue(Seed.week("archive", 12).exists());
    }

    @Test
    public void aDayWithoutStampsOrATypeKeepsEachActivitysTimeAndType() throws Exception {
        Calendar c = Seed.date(5, 2);
        // Seed.day makes the Wednesday file five weeks back in its week folder; its content is
        // replaced next.
        File f = Seed.day(Seed.data(), c, new String[0], "");
        // Times are only element text with no stamp attributes, and the second activity has no
        // type.
        Seed.write(f, "<?xml version=\"1.0\"?>\n<DayTime:Day xmlns:DayTime=\"http://www.daytime.example\">\n"
            + "  <DayTime:Activity type=\"ACME\" task=\"Design\">9:07 AM</DayTime:Activity>\n"
            + "  <DayTime:Activity task=\"Code\">11:00 AM</DayTime:Activity>\n"
            + "  <DayTime:Activity type=\"Beta\" task=\"Code\">1:30 PM</DayTime:Activity>\n"
            + "  <DayTime:Notes><![CDATA[]]></DayTime:Notes>\n</DayTime:Day>");
        // Reads the day file directly, without the GUI.
        com.obnedor.timebox.entities.Activity[] a = XmlTimeReader.getPastDay(c.getTime()).getActivities();
        String got = "";
        for (int i = 0; i < a.length; i++) {
            Calendar t = Calendar.getInstance();
            t.setTime(a[i].getTime());
            // HOUR_OF_DAY gives 13 for 1:30 PM, and minutes are not padded, so 9:07 AM becomes
            // 9:7.
            got += t.get(Calendar.HOUR_OF_DAY) + ":" + t.get(Calendar.MINUTE) + " " + a[i].getTypeKey() + " ";
        }
        // an activity without a type is off the clock, and the next keeps its own
        assertEquals("9:7 ACME 11:0 Off-clock 13:30 Beta ", got);
    }

    @Test
    public void searchFindsANotesPhraseInAWeekRangeAndOpensTheDay() throws Exception {
        ProgramRun.click(ProgramRun.button(editor, "Find"));
        Window search = ProgramRun.window("Search for Days");
        final JTextField phrase = (JTextField) ProgramRun.all(search, JTextField.class).get(0);
        final List combos = ProgramRun.all(search, JComboBox.class);
        laidOut(search, phrase);
        laidOut(search, ProgramRun.button(search, "Case Sensitive"));
        laidOut(search, ProgramRun.button(search, "Search"));
        for (int i = 0; i < 4; i++) laidOut(search, (Component) combos.get(i));
        // The field's grandparent holds the form's rows; the first three must stack without
        // overlap and span its full width.
        Container rows = phrase.getParent().getParent();
        for (int i = 1; i < 3; i++) {
            Component above = rows.getComponent(i - 1), row = rows.getComponent(i);
            assertTrue("rows stack", row.getY() >= above.getY() + above.getHeight());
            assertEquals("rows stretch", rows.getWidth(), row.getWidth());
        }

        // Week folder names sort as dates, so after sorting the first and last are the earliest
        // and latest weeks, which the third and fourth combos must show by default.
        String[] weeks = new File(ProgramRun.root(), "data").list();
        Arrays.sort(weeks);
        assertEquals(DayEntity.convertMonthIntToMonthAbbr(weeks[0]), ((JComboBox) combos.get(2)).getSelectedItem());
        assertEquals(DayEntity.convertMonthIntToMonthAbbr(weeks[weeks.length - 1]), ((JComboBox) combos.get(3)).getSelectedItem());
        // Week 1's Monday becomes the start of the range.
        final String week = DayEntity.convertMonthIntToMonthAbbr(Seed.name(Seed.date(1, 0)));
        ProgramRun.edt(new Runnable() { public void run() {
            // The phrase is upper case while the notes say client, so the hit depends on matching
            // without regard to case.
            phrase.setText("CLIENT");
            // "Include all selected projects": Monday's client call had ACME only
            ((JComboBox) combos.get(0)).setSelectedIndex(1);
            ((JComboBox) combos.get(2)).setSelectedItem(week);
        } });
        ProgramRun.click(ProgramRun.button(search, "Search"));
        Window results = ProgramRun.window("Search Results");
        final String day = DayEntity.convertMonthIntToMonthAbbr(Seed.name(Seed.date(1, 1)));
        List labels = ProgramRun.all(results, JLabel.class);
        // The results window holds three labels, and the first is the single hit, Tuesday of week
        // 1.
        assertEquals(3, labels.size());
        JLabel hit = (JLabel) labels.get(0);
        assertEquals(day + ": ", hit.getText());
        // Clicking the hit opens that day, with its three activities.
        ProgramRun.mouseClick(hit, 2, 2, 1);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return ((JFrame) editor).getTitle().endsWith(day) && ProgramRun.all(editor, PastActivityWidget.class).size() == 3;
        } });
    }

    @Test
    public void theTreesListWeeksAndDaysInDateOrder() throws Exception {
        ProgramRun.menu("Archives...");
        Window archives = ProgramRun.window("Archive");
        // The editor's tree and the archives tree must each be sorted at every level.
        inDateOrder((DefaultMutableTreeNode) ((JTree) ProgramRun.all(editor, JTree.class).get(0)).getModel().getRoot());
        inDateOrder((DefaultMutableTreeNode) ((JTree) ProgramRun.all(archives, JTree.class).get(0)).getModel().getRoot());
    }

    /** The node's children, and theirs, run in name order, which is date order. */
    private static void inDateOrder(DefaultMutableTreeNode node) {
        // Names are zero-padded year-month-day, so text order is date order: 2024-00-29 sorts
        // before 2024-01-05 because the month field differs first.
        List names = new ArrayList();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode kid = (DefaultMutableTreeNode) node.getChildAt(i);
            // Each node's user object is the File it stands for.
            names.add(((File) kid.getUserObject()).getName());
            inDateOrder(kid);
        }
        List sorted = new ArrayList(names);
        Collections.sort(sorted);
        // The recorded order must equal its sorted copy.
        assertEquals(sorted, names);
    }

    /** The field is showing, has a size, and lies inside the window. */
    private static void laidOut(Window w, Component c) {
        // Bounds are converted into window coordinates so they can be tested against the window's
        // own size rectangle at 0,0.
        Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), w);
        assertTrue(c + " is shown", c.isShowing() && r.width > 0 && r.height > 0);
        assertTrue(c + " lies inside the window", new Rectangle(w.getSize()).contains(r));
    }

    private static void newDay(final Calendar c) throws Exception {
        ProgramRun.click(ProgramRun.button(((JFrame) editor).getJMenuBar(), "New Day..."));
        Window d = ProgramRun.window("New Day");
        final JTextField year = (JTextField) ProgramRun.all(d, JTextField.class).get(0);
        final List combos = ProgramRun.all(d, JComboBox.class);
        // The month index is Calendar.MONTH + 1 and the day index equals the date, so 14 March
        // picks indices 3 and 14.
        ProgramRun.edt(new Runnable() { public void run() {
            year.setText(String.valueOf(c.get(Calendar.YEAR)));
            ((JComboBox) combos.get(0)).setSelectedIndex(c.get(Calendar.MONTH) + 1);
            ((JComboBox) combos.get(1)).setSelectedIndex(c.get(Calendar.DATE));
        } });
        ProgramRun.click(ProgramRun.button(d, "OK"));
    }

    /** Chooses the day in the tree and presses Open, as a user would. */
    private static void open(File day) throws Exception {
        // The week node is matched by folder name and the day node by file name, .xml included.
        select((JTree) ProgramRun.all(editor, JTree.class).get(0), day.getParentFile().getName(), day.getName());
        ProgramRun.click(ProgramRun.button(editor, "Open"));
        // The first ten characters of the file name are its date part, which the title ends with
        // after conversion.
        final String title = DayEntity.convertMonthIntToMonthAbbr(day.getName().substring(0, 10));
        // An empty run on the event thread lets the events queued by the Open click run before the
        // title is polled.
        ProgramRun.edt(new Runnable() { public void run() {} });
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return ((JFrame) editor).getTitle().endsWith(title);
        } });
    }

    private static void closeByTitleBar(final Window w) {
        ProgramRun.later(new Runnable() { public void run() {
            // WINDOW_CLOSING is the event the title bar's close button sends.
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        } });
    }

    /** Closes the error window by its title bar and waits until it is gone. */
    private static void closeError() throws Exception {
        final Window w = ProgramRun.window("TimeBox Error");
        closeByTitleBar(w);
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return !w.isShowing(); } });
    }

    private static List widgets(final int n) throws Exception {
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            // Waits until exactly n widgets show, then fetches them afresh.
            return ProgramRun.all(editor, PastActivityWidget.class).size() == n;
        } });
        return ProgramRun.all(editor, PastActivityWidget.class);
    }

    /** Picks the project and the hour in an activity's editor. */
    private static void set(final Object widget, final String project, final int hour) throws Exception {
        // The project is chosen by its ActivityType object for the key, not by its text.
        ProgramRun.edt(new Runnable() { public void run() {
            ((JComboBox) ProgramRun.all((Container) widget, JComboBox.class).get(0))
                .setSelectedItem(ActivityManager.getActivityTypeForKey(project));
            JSpinner s = (JSpinner) ProgramRun.all((Container) widget, JSpinner.class).get(0);
            Calendar c = Calendar.getInstance();
            c.setTime((java.util.Date) s.getValue());
            // Only hour and minute change; the spinner's date stays.
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, 0);
            s.setValue(c.getTime());
        } });
    }

    private static long at(int weeksAgo, int weekday, int hour) {
        Calendar c = Seed.date(weeksAgo, weekday);
        // The date Seed.date gives, with only the hour set.
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    private static File file(String folder, int weeksAgo, int weekday) {
        // The week folder comes from Seed.week and the file is named by Seed.name plus .xml.
        return new File(Seed.week(folder, weeksAgo), Seed.name(Seed.date(weeksAgo, weekday)) + ".xml");
    }

    private static void select(final JTree tree, final String week, final String day) throws Exception {
        // Waits until the node exists, then clears the selection and selects only that node, on
        // the event thread.
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() { return find(tree, week, day) != null; } });
        ProgramRun.edt(new Runnable() { public void run() { tree.clearSelection(); tree.setSelectionPath(find(tree, week, day)); } });
    }

    /** The path to the week's node, or to its day's node when day is given. */
    static TreePath find(JTree tree, String week, String day) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode w = (DefaultMutableTreeNode) root.getChildAt(i);
            if (!((File) w.getUserObject()).getName().equals(week)) continue;
            // A null day asks for the week node itself.
            if (day == null) return new TreePath(w.getPath());
            for (int j = 0; j < w.getChildCount(); j++) {
                DefaultMutableTreeNode d = (DefaultMutableTreeNode) w.getChildAt(j);
                if (((File) d.getUserObject()).getName().equals(day)) return new TreePath(d.getPath());
            }
        }
        // null when the week or the day is absent; select polls on that.
        return null;
    }

    private static AbstractButton tip(Component c, String tip) {
        List l = ProgramRun.all(c, AbstractButton.class);
        for (int i = 0; i < l.size(); i++)
            if (tip.equals(((AbstractButton) l.get(i)).getToolTipText())) return (AbstractButton) l.get(i);
        // Fails the test with the missing tooltip in its message.
        throw new AssertionError("no button " + tip);
    }

    private static void waitForText(final File f, final String text) throws Exception {
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() throws Exception {
            // The exists check keeps Files.readAllBytes from throwing while the file is missing.
            return f.exists() && read(f).indexOf(text) != -1;
        } });
    }

    private static String log() throws Exception {
        File f = new File(ProgramRun.home, "tb.log");
        // An absent log reads as empty, so the polls keep waiting.
        return f.exists() ? read(f) : "";
    }

    private static String read(File f) throws Exception {
        // Bytes are decoded with the platform's default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
