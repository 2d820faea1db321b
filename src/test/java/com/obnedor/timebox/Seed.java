package com.obnedor.timebox;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Test data a user already has before the program starts, in the program's own formats: projects
 * in at.bak (read on a first start) or in ttprefs.xml, and day files.
 */
public class Seed {

    /** The data folder of the default account. */
    public static File data() {
        return new File(ProgramRun.root(), "data");
    }

    /** at.bak (or tasks.bak) holding Off-clock (or Not specified) and the given project keys. */
    public static void projects(String[] keys) throws Exception {
        write(new File(ProgramRun.root(), "at.bak"), list("project", "Off-clock", keys));
    }

    public static void tasks(String[] keys) throws Exception {
        write(new File(ProgramRun.root(), "tasks.bak"), list("task", "Not specified", keys));
    }

    /** The export format: a header line, then key, nickname, active, locked, description. */
    static String list(String kind, String first, String[] keys) {
        StringBuffer sb = new StringBuffer("@@@#" + kind + "#@@@\n");
        sb.append(first + "\t" + first + "\ttrue\ttrue\tdefault\n");
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i] + "\t" + keys[i] + "\ttrue\tfalse\t" + keys[i] + " work\n");
        }
        return sb.toString();
    }

    /** Writes ttprefs.xml before the start: the projects ACME and Beta, the tasks Design and Code. */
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

    /** The week's folder under ROOT/data or ROOT/archive. */
    public static File week(String folder, int weeksAgo) {
        return new File(ProgramRun.root(), folder + "/" + name(date(weeksAgo, 0)));
    }

    /** The day file of year, month (from 1) and day: see below. */
    public static File day(File weeks, int year, int month, int day, String[] acts, String notes)
            throws Exception {
        return day(weeks, new GregorianCalendar(year, month - 1, day), acts, notes);
    }

    /**
     * The day file of the given date in a data (or archive) folder, one activity per
     * "H:MM|project|task" entry.
     */
    public static File day(File weeks, Calendar date, String[] acts, String notes) throws Exception {
        Calendar c = (Calendar) date.clone();
        String name = name(c);
        // the folder of its week's Monday; the program files a Sunday under the next Monday
        c.add(Calendar.DATE, c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"
            + "<DayTime:Day xmlns:DayTime=\"http://www.daytime.example\">\n");
        for (int i = 0; i < acts.length; i++) {
            String[] a = acts[i].split("\\|");
            Calendar t = (Calendar) date.clone();
            t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(a[0].split(":")[0]));
            t.set(Calendar.MINUTE, Integer.parseInt(a[0].split(":")[1]));
            sb.append("  <DayTime:Activity type=\"" + a[1] + "\" task=\"" + a[2] + "\" stamp=\""
                + t.getTimeInMillis() + "\">" + DateFormat.getInstance().format(t.getTime())
                + "</DayTime:Activity>\n");
        }
        sb.append("  <DayTime:Notes><![CDATA[" + notes + "]]></DayTime:Notes>\n</DayTime:Day>");
        File f = new File(weeks, name(c) + "/" + name + ".xml");
        write(f, sb.toString());
        return f;
    }

    /** The program's name for a date: year, zero-based month, day. */
    public static String name(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH)) + "-"
            + two(c.get(Calendar.DATE));
    }

    private static String two(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    public static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }
}
