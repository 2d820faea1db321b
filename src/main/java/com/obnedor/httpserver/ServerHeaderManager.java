/*
 * Builds the text of an HTTP/1.0 response header block: a status line with a matching Status line,
 * then Server and Date lines, an optional extra line, and the blank line that ends the headers.
 * All state is static, so a name set through setServer applies to every later header built on any
 * thread.
 */
package com.obnedor.httpserver;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ServerHeaderManager
{
	private static String server = "Java Server";

    private static final String http = "HTTP/1.0 ";
    /**
     * Status texts searched by prefix; each ends in CRLF so it can be appended as a whole line.
     */
    private static final String[] httpArray = {
        "200 OK\r\n", 
		"300 Redirect\r\n", 
		"302 Redirect\r\n", 
		"401 Unauthorized\r\n", 
		"404 File Not Found\r\n",
        "500 Internal Server Error\r\n", 
	};
    /**
     * Index 0 is empty because Calendar numbers Sunday as 1 through Saturday as 7; months start at
     * 0, so monthNames needs no padding entry.
     */
    private static final String[] dayNames = { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private static final String[] monthNames = 
		{
			"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
		};


    public static String getHeader(String statusNumber) { return (getHeader(statusNumber, null)); }
	

	/**
	 * The trimmed status is matched as a prefix and the first hit wins, so "404" gives "HTTP/1.0
	 * 404 File Not Found" and "3" gives the 300 entry; no match writes no status line.
	 */
	public static String getHeader(String statusNumber, String additionalLine) {
        StringBuffer retVal = new StringBuffer();

		if (!((statusNumber == null) || (statusNumber.equals("")))) {
			for (int i=0; i<httpArray.length; i++) {
				if (httpArray[i].startsWith(statusNumber.trim())) {
					retVal.append(http + httpArray[i]);
					retVal.append("Status: " + httpArray[i]);
					break;
				}
			}
		}

        // Server and Date lines are skipped when the status is null or exactly "300".
        if (!((statusNumber == null) || (statusNumber.equals("300")))) {
            retVal.append("Server: " + server + "\r\n");

            TimeZone tz = TimeZone.getTimeZone("GMT");
            tz.setRawOffset(0);
            GregorianCalendar cal = new GregorianCalendar(tz);

            //now, the date
            String hourOfDay = new StringBuilder().append(cal.get(Calendar.HOUR_OF_DAY)).toString();
            if (hourOfDay.length() == 0) hourOfDay = "00";
            // Pads single digits, so hour 9 becomes "09"; the day of the month is left unpadded.
            if (hourOfDay.length() == 1) hourOfDay = "0" + hourOfDay;

            String minute = new StringBuilder().append(cal.get(Calendar.MINUTE)).toString();
            if (minute.length() == 0) minute = "00";
            if (minute.length() == 1) minute = "0" + minute;

            String second = new StringBuilder().append(cal.get(Calendar.SECOND)).toString();
            if (second.length() == 0) second = "00";
            if (second.length() == 1) second = "0" + second;

            String theDate = dayNames[cal.get(Calendar.DAY_OF_WEEK)] + ", "
				+ cal.get(Calendar.DATE) + " "
				+ monthNames[cal.get(Calendar.MONTH)] + " "
				+ cal.get(Calendar.YEAR) + " "
				+ hourOfDay + ":"
				+ minute + ":"
				+ second
				+ " GMT";

            retVal.append("Date: " + theDate + "\r\n");
        }

		if ((additionalLine!=null) && (!additionalLine.trim().equals(""))) {
			retVal.append(additionalLine + "\r\n");
		}

		// The bare CRLF ends the header block; the caller writes the body after it.
		retVal.append("\r\n");

        return (retVal.toString());
    } /* method getHeader */


	public static void setServer(String s) {
		ServerHeaderManager.server = s;
	}
	
} /* class ServerHeaderManager */
