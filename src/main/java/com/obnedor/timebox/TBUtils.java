/*
 * Static helpers for the timebox code: a reversible scramble of strings over Base64, listings of
 * the data directory's subfolders, formatting and truncation of dates and times, a switchable
 * clock offset, and font and colour styling of AWT components. Every method that reads or sets the
 * one shared GregorianCalendar does so inside a block locked on syncObject, because each call
 * overwrites the calendar's fields. The offset set by setAdjustTimeMillis or setAdjustTimeHours is
 * applied only after setDoAdjustTime(true), and only by getCurrentTime and the methods that call
 * it, getCurrentDate and getCurrentDay. The directory listings read TimeWriter.getCurrentDataDir,
 * and two of them pass each name through DayEntity.convertMonthIntToMonthAbbr.
 */
package com.obnedor.timebox;

import com.obnedor.httpserver.Base64Decoder;
import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.httpserver.Base64FormatException;
import com.obnedor.timebox.entities.DayEntity;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TBUtils {

    /**
     * Moves the first character to the end, then Base64-encodes the result, so "abc" becomes "bca"
     * before encoding; passDecode undoes both steps. Strings of length 0 or 1 are encoded without
     * rotation, and null returns null.
     */
    public static String passEncode(String s) {
        if (s == null) return null;
        if (s.length() > 1) {
            s = s.substring(1) + s.substring(0, 1);
        }
		Base64Encoder encoder = new Base64Encoder(s);
		return encoder.processString();
	}

    /**
     * Reverses passEncode: it Base64-decodes, then moves the last character back to the front, so
     * "bca" returns to "abc". Malformed input is rethrown as an IllegalArgumentException whose
     * message includes the input string.
     */
    public static String passDecode(String s) throws IllegalArgumentException {
        if (s == null) return null;
        try {
            Base64Decoder decoder = new Base64Decoder(s);
            String decStr = decoder.processString();
            if (decStr.length() > 1) {
                decStr = decStr.substring(decStr.length() - 1) + decStr.substring(0, decStr.length() - 1);
            }
            return decStr;
        } catch (Base64FormatException e) {
            IllegalArgumentException iae = new IllegalArgumentException("The String " + s + " does not appear to be in proper Base64 format.");
            iae.fillInStackTrace();
            throw iae;
        }
    }

    /**
     * Collects the subdirectory names of the current data directory, each converted by
     * DayEntity.convertMonthIntToMonthAbbr. A name is added only if its converted form is not
     * already in the list, so two folders that convert to the same text give one entry. Returns
     * null when File.list fails, for example when the path is not a directory.
     */
    public static ArrayList getAllWeeks() {
        ArrayList listOfWeeks = new ArrayList(64);
        File currDir = new File(TimeWriter.getCurrentDataDir());
        String[] weekNames = currDir.list(new FilenameFilter() {
            public boolean accept(File file, String name) {
                if (new File(file, name).isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        if (weekNames == null) return null;
        for (int j = 0; j < weekNames.length; j++) {
            if (!listOfWeeks.contains(DayEntity.convertMonthIntToMonthAbbr(weekNames[j])))
                listOfWeeks.add(DayEntity.convertMonthIntToMonthAbbr(weekNames[j]));
        }
        return listOfWeeks;
    }

    /**
     * Same listing as getAllWeeks, but duplicates are kept and the names are converted in place in
     * the array that File.list returned, in whatever order the file system gives.
     */
    public static String[] getAllWeeksArray() {
        File currDir = new File(TimeWriter.getCurrentDataDir());
        String[] weekNames = currDir.list(new FilenameFilter() {
            public boolean accept(File file, String name) {
                if (new File(file, name).isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        if (weekNames == null) return null;
        int len = weekNames.length;
        for (int j = 0; j < len; j++) {
            String oldName = weekNames[j];
            weekNames[j] = DayEntity.convertMonthIntToMonthAbbr(oldName);
        }
        return weekNames;
    }

    /**
     * Returns the subdirectory names without conversion. A missing directory gives an empty array,
     * but a path that exists and cannot be listed still gives null from File.list.
     */
    public static String[] getAllClients() {
        String[] empty = new String[0];
        String thisDir = TimeWriter.getCurrentDataDir();
        File rootDir = new File(thisDir);
        if (!rootDir.exists()) return empty;
        String[] clientNames = rootDir.list(new FilenameFilter() {
            public boolean accept(File file, String name) {
                if (new File(file, name).isDirectory()) return true;
                return false;
            }
        });
        return clientNames;
    }

    public static String makeTimeString(Date d) {
        return makeTimeString(d, true);
    }

    // optional date part, followed by h:mm AM/PM
    public static String makeTimeString(Date d, boolean withDate) {
        StringBuffer sb = new StringBuffer();
        if (withDate) {
            // The date part is DayEntity.constructFileName(d) passed through
            // convertMonthIntToMonthAbbr, and it is built before the lock is taken.
            String dayPart = DayEntity.convertMonthIntToMonthAbbr(DayEntity.constructFileName(d));
            sb.append(dayPart);
            sb.append(", ");
        }
        synchronized (syncObject) {
            cal.setTime(d);
            // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12, and minutes below 10 get a
            // leading zero. A time of 13:05 gives HOUR 1, MINUTE 5 and AM_PM 1, hence "1:05 PM".
            sb.append(cal.get(Calendar.HOUR) == 0 ? "12" : String.valueOf(cal.get(Calendar.HOUR)));
            sb.append(":");
            int min = cal.get(Calendar.MINUTE);
            sb.append((min < 10) ? ("0" + min) : String.valueOf(min));
            sb.append(" ");
            sb.append(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
            return sb.toString();
        }
    }

    /**
     * Maps DAY_OF_WEEK (1 is Sunday, 7 is Saturday) to a shift in days. Monday (2) stays as it is,
     * Tuesday to Saturday step back 1 to 5 days, and Sunday moves forward one day to the following
     * Monday. Wednesday (4), for example, shifts by -2.
     */
    public static Date getMonday(Date d) {
        if (d == null)
            return null;
        synchronized (syncObject) {
            int daysAgo = 0;
            cal.setTime(d);
            int currDay = cal.get(Calendar.DAY_OF_WEEK);
            switch (currDay) {
                case 1:
                    daysAgo = 1;
                    break;
                case 3:
                    daysAgo = -1;
                    break;
                case 4:
                    daysAgo = -2;
                    break;
                case 5:
                    daysAgo = -3;
                    break;
                case 6:
                    daysAgo = -4;
                    break;
                case 7:
                    daysAgo = -5;
                    break;
                default:
                    break;
            }
            cal.add(Calendar.DATE, daysAgo);
            // Setting HOUR to 0 together with AM_PM to AM gives midnight. With HOUR alone, an
            // afternoon time would keep PM and land on noon.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, Calendar.AM);
            return cal.getTime();
        }
    }


    /**
     * Builds day-monthName-year with no zero padding, indexing DayEntity.monthNames by the
     * zero-based Calendar.MONTH. Day 5 of month index 2 gives "5-" + monthNames[2] + "-" + year.
     */
    public static String makeDateString(Date d) {
        StringBuffer sb = new StringBuffer();
        synchronized (syncObject) {
            cal.setTime(d);
            sb.append(cal.get(Calendar.DATE));
            sb.append("-");
            sb.append(DayEntity.monthNames[cal.get(Calendar.MONTH)]);
            sb.append("-");
            sb.append(cal.get(Calendar.YEAR));
        }
        return sb.toString();
    }

    /**
     * Builds year-MM-DD.xml from the zero-based month, so month index 2 with day 7 gives
     * "year-02-07.xml", and the first month is written as 00.
     */
    public static String makeDateFilename(Date d) {
        StringBuffer sb = new StringBuffer();
        synchronized (syncObject) {
            cal.setTime(d);
            sb.append(cal.get(Calendar.YEAR));
            sb.append("-");
            sb.append((cal.get(Calendar.MONTH) < 10) ? "0" : "");
            sb.append(cal.get(Calendar.MONTH));
            sb.append("-");
            sb.append((cal.get(Calendar.DATE) < 10) ? "0" : "");
            sb.append(cal.get(Calendar.DATE));
        }
        sb.append(".xml");
        return sb.toString();
    }

    /**
     * Returns the shared static array itself, so any change a caller makes to it is seen by every
     * later caller, and the same holds for getDays.
     */
    public static String[] getMonths() {
        return months;
    }

    public static String[] getDays() {
        return days;
    }

    /**
     * Converts hours to milliseconds and stores a positive value when add is true and a negative
     * one otherwise; 2 hours gives 7,200,000 ms. The value has an effect only once
     * setDoAdjustTime(true) has been called.
     */
    public static void setAdjustTimeHours(int hours, boolean add) {
        long millis = hours * 60 * 60 * 1000;
        if (add) {
            TBUtils.setAdjustTimeMillis(+millis);
        } else {
            TBUtils.setAdjustTimeMillis(0 - millis);
        }
    }

    public static void setAdjustTimeMillis(long millis) {
        adjustTimeMillis = millis;
    }

    public static void setDoAdjustTime(boolean b) {
        doAdjustTime = b;
    }

    /**
     * System time plus the stored offset while adjustment is on; getCurrentDate and getCurrentDay
     * read the clock through this method.
     */
    public static long getCurrentTime() {
        long millis = System.currentTimeMillis();
        if (doAdjustTime) {
            millis += adjustTimeMillis;
        }
        return millis;
    }

    public static Date getCurrentDate() {
        Date date = new Date(TBUtils.getCurrentTime());
        return date;
    }

    /**
     * Returns {day of month, zero-based month, year} read from new Date(), so the offset applied
     * by getCurrentTime is not included here, nor in getCurrentYear or getCurrentMonth.
     */
    public static int[] getCurrentDateElements() {
        synchronized (syncObject) {
            cal.setTime(new Date());
            int[] elements = {cal.get(Calendar.DATE),
                              cal.get(Calendar.MONTH),
                              cal.get(Calendar.YEAR)};
            return elements;
        }
    }

    public static int getCurrentYear() {
        synchronized (syncObject) {
            cal.setTime(new Date());
            return cal.get(Calendar.YEAR);
        }
    }

    public static int getCurrentMonth() {
        synchronized (syncObject) {
            cal.setTime(new Date());
            return cal.get(Calendar.MONTH);
        }
    }

    public static int getCurrentDay() {
        synchronized (syncObject) {
            cal.setTime(new Date(TBUtils.getCurrentTime()));
            return cal.get(Calendar.DATE);
        }
    }

    /**
     * Truncates to midnight of the same day. AM_PM 0 is Calendar.AM, and it is set for the same
     * reason as in getMonday.
     */
    public static Date zeroDate(Date d) {
        if (d == null) return null;
        synchronized (syncObject) {
            cal.setTime(d);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, 0);
            return cal.getTime();
        }
    }

    /**
     * Keeps the hour and minute but moves the date to one fixed reference day and drops seconds
     * and milliseconds, so two results compare by time of day alone.
     */
    public static Date hourAndMinute(Date d) {
        if (d == null) return null;
        synchronized (syncObject) {
            cal.setTime(d);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.YEAR, 2000);
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            return cal.getTime();
        }
    }

    /**
     * Takes the hour and minute from d1 and the year, month and day from d2, zeroing seconds and
     * milliseconds; TimeContentHandler uses it to put each parsed time onto the day being loaded.
     * A separate calendar reads d2 so that the shared one keeps d1's time of day.
     */
    public static Date hourAndMinute(Date d1, Date d2) {
        if (d1 == null || d2 == null) return null;
        synchronized (syncObject) {
            cal.setTime(d1);
            Calendar cal2 = new GregorianCalendar();
            cal2.setTime(d2);
            cal.set(Calendar.MONTH, cal2.get(Calendar.MONTH));
            cal.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
            cal.set(Calendar.DATE, cal2.get(Calendar.DATE));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            return cal.getTime();
        }
    }

    /**
     * Gives the same h:mm AM/PM text as makeTimeString without the date part, starting from epoch
     * milliseconds.
     */
    public static String formatTime(long time) {
        Date d = new Date(time);
        StringBuffer sb = new StringBuffer();
        synchronized (syncObject) {
            cal.setTime(d);
            sb.append(cal.get(Calendar.HOUR) == 0 ? "12" : String.valueOf(cal.get(Calendar.HOUR)));
            sb.append(":");
            int min = cal.get(Calendar.MINUTE);
            sb.append((min < 10) ? "0" + min : String.valueOf(min));
            sb.append(" ");
            sb.append(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        }
        return sb.toString();
    }

    /**
     * Offset in milliseconds added by getCurrentTime; it may be negative.
     */
    private static long adjustTimeMillis = 0;
    /**
     * False by default, so getCurrentTime returns the plain system time until
     * setDoAdjustTime(true) is called.
     */
    private static boolean doAdjustTime = false;
    /**
     * Lock held around every use of cal.
     */
    private final static Object syncObject = new Object();
    private static final String[] months = {"Jan", "Feb", "Mar", "Apr",
                                            "May", "Jun", "Jul", "Aug",
                                            "Sep", "Oct", "Nov", "Dec"};
    /**
     * Day-of-month labels "1" to "31", handed out as they are by getDays.
     */
    private static final String[] days = {"1", "2", "3", "4",
                                          "5", "6", "7", "8",
                                          "9", "10", "11", "12",
                                          "13", "14", "15", "16",
                                          "17", "18", "19", "20",
                                          "21", "22", "23", "24",
                                          "25", "26", "27", "28",
                                          "29", "30", "31"};
    /**
     * One calendar reused by all the date methods here. Each call mutates it, so it must be
     * touched only inside synchronized(syncObject).
     */
    private static Calendar cal = new GregorianCalendar();

    /**
     * Each make...Conform method sets one ImageCan font and the shared ImageCan.standardWordsColor
     * on the given component.
     */
    public static void makeSmallButtonConform(Component c) {
        c.setFont(ImageCan.smallButtonFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeStandardButtonConform(Component c) {
        c.setFont(ImageCan.standardButtonFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeSmallTextConform(Component c) {
        c.setFont(ImageCan.smallTextFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeStandardTextConform(Component c) {
        c.setFont(ImageCan.standardTextFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeSmallListConform(Component c) {
        c.setFont(ImageCan.smallListFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeStandardListConform(Component c) {
        c.setFont(ImageCan.standardListFont);
        c.setForeground(ImageCan.standardWordsColor);
    }


    public static void makeSmallLabelConform(Component c) {
        c.setFont(ImageCan.smallLabelFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeStandardLabelConform(Component c) {
        c.setFont(ImageCan.standardLabelFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeSmallHeaderLabelConform(Component c) {
        c.setFont(ImageCan.smallHeaderLabelFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeStandardHeaderLabelConform(Component c) {
        c.setFont(ImageCan.standardHeaderLabelFont);
        c.setForeground(ImageCan.standardWordsColor);
    }

    public static void makeHugeHeaderLabelConform(Component c) {
        c.setFont(ImageCan.standardHeaderLabelFont);
        c.setForeground(ImageCan.standardWordsColor);
    }
}
