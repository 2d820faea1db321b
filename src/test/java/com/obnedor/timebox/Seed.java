package com.obnedor.timebox;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Test data a user already has before the program starts: projects in at.bak (read on a first
 * start) and day files, in the program's own formats.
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

    /**
     * The day file of the given date in a data (or archive) folder, one activity per
     * "HH:MM|project|task" entry.
     */
    public static File day(File weeks, int year, int month, int day, String[] acts, String notes)
            throws Exception {
        Calendar c = new GregorianCalendar(year, month - 1, day);
        String name = name(c);
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"
            + "<DayTime:Day xmlns:DayTime=\"http://www.daytime.example\">\n");
        for (int i = 0; i < acts.length; i++) {
            String[] a = acts[i].split("\\|");
            Calendar t = new GregorianCalendar(year, month - 1, day,
                Integer.parseInt(a[0].substring(0, 2)), Integer.parseInt(a[0].substring(3)));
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
    static String name(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH)) + "-"
            + two(c.get(Calendar.DATE));
    }

    private static String two(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }
}
