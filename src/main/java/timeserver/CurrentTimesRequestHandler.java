/*
 * Builds an HTML fragment for a single-cell table that lists today's activities from the tracker
 * singleton, one line per activity with its 12-hour time and type nickname.
 */
package timeserver;

import httpserver.ServerRequestEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import timetracker.Activity;
import timetracker.ActivityType;
import timetracker.TimeTracker;
import timetracker.TimeWriter;

public class CurrentTimesRequestHandler
{
	public String getContent(ServerRequestEnvironment env)
	{
		StringBuffer sb = new StringBuffer(1024);
		sb.append("<table border=0 cellpadding=4 cellspacing=0 bgcolor=\"#FFFFFF\" height=\"100%\">");
		sb.append("<tr><td valign=\"top\" class=\"wideleading\">");
		sb.append("<font face=\"helvetica,arial\" size=1><nobr> <u>Today's Entries</u>: </nobr><br></font>");
		sb.append("<font face=\"helvetica,arial\" size=2>");
		Activity[] acts = TimeTracker.getInstance().getToday().getActivities();
		// One calendar is reused for every activity, because setTime resets it on each pass.
		Calendar cal = new GregorianCalendar();
		for (int i=0;i<acts.length;i++)
		{
			Activity a = acts[i];
			cal.setTime(a.getTime());
			sb.append("<nobr>");
			// HOUR runs from 0 to 11, so midnight and noon both print as 12, and 13:05 prints as 1
			// with no AM/PM marker.
			sb.append(cal.get(Calendar.HOUR) == 0 ? " 12" : " " + cal.get(Calendar.HOUR));
			sb.append(":");
			// Pads single-digit minutes, so 7 prints as 07.
			sb.append(cal.get(Calendar.MINUTE) < 10 ? "0" : "");
			sb.append(cal.get(Calendar.MINUTE));
			ActivityType t = a.getType();
			// A null type makes getNickName throw, and the catch below turns that into a
			// placeholder.
			try
			{
				sb.append(" - " + t.getNickName() + TimeWriter.lineSep);
			}
			catch (NullPointerException ex)
			{
				// activity without a type
				sb.append(" - " + "???" + TimeWriter.lineSep);
			}
			sb.append("</nobr><br>");
		}
		sb.append("</font></td></tr>");
		sb.append("</table>");
		return sb.toString();
	}
}
