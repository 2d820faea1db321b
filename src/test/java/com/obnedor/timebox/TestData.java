package com.obnedor.timebox;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

/**
 * Test data in the program's own file formats (notes/jobs.md section 0): a prefs file with the
 * projects ACME and Beta and the tasks Design and Code, and past day files.
 */
public class TestData {

    /** Writes ttprefs.xml before the start, as a returning user has it. */
    public static void prefs() throws Exception {
        String[] p = {"Off-clock", "ACME", "Beta"};
        String[] t = {"Not specified", "Design", "Code"};
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"
            + "<DayTime:Prefs xmlns:DayTime=\"http://www.daytime.example\">\n");
        for (int i = 0; i < 3; i++) sb.append(item("Activity_type", p[i], i == 0));
        for (int i = 0; i < 3; i++) sb.append(item("Task", t[i], i == 0));
        write(new File(ProgramRun.root(), "ttprefs.xml"), sb + "</DayTime:Prefs>\n");
    }

    private static String item(String tag, String key, boolean locked) {
        String k = TBUtils.passEncode(key);
        return "<DayTime:" + tag + " key=\"" + k + "\" active=\"true\" locked=\"" + locked + "\">"
            + "<DayTime:Nickname><![CDATA[" + k + "]]></DayTime:Nickname>"
            + "<DayTime:Description><![CDATA[" + k + "]]></DayTime:Description></DayTime:" + tag + ">\n";
    }

    /** Midnight of the given weekday (0 = Monday) in the week weeksAgo weeks before this one. */
    public static Calendar date(int weeksAgo, int weekday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, weekday - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 - 7 * weeksAgo);
        return c;
    }

    /** A day's or week's file name: 24 Jan 2024 is 2024-00-24. */
    public static String name(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH)) + "-" + two(c.get(Calendar.DATE));
    }

    private static String two(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    /** The week's folder under ROOT/data or ROOT/archive. */
    public static File week(String folder, int weeksAgo) {
        return new File(ProgramRun.root(), folder + "/" + name(date(weeksAgo, 0)));
    }

    /**
     * Writes a day file into folder ("data" or "archive"); each activity is "hour:minute:project:task".
     */
    public static File day(String folder, int weeksAgo, int weekday, String notes, String[] acts)
            throws Exception {
        Calendar c = date(weeksAgo, weekday);
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"
            + "<DayTime:Day xmlns:DayTime=\"http://www.daytime.example\">\n");
        for (int i = 0; i < acts.length; i++) {
            String[] a = acts[i].split(":");
            Calendar t = (Calendar) c.clone();
            t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(a[0]));
            t.set(Calendar.MINUTE, Integer.parseInt(a[1]));
            sb.append("  <DayTime:Activity type=\"" + a[2] + "\" task=\"" + a[3] + "\" stamp=\""
                + t.getTimeInMillis() + "\">x</DayTime:Activity>\n");
        }
        sb.append("  <DayTime:Notes><![CDATA[" + notes + "]]></DayTime:Notes>\n</DayTime:Day>\n");
        File f = new File(week(folder, weeksAgo), name(c) + ".xml");
        write(f, sb.toString());
        return f;
    }

    public static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }

    /** A mouse click at x, y on c, delivered on the event thread without waiting. */
    public static void click(final Component c, final int x, final int y, final int count) {
        ProgramRun.later(new Runnable() { public void run() {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
        } });
    }
}
