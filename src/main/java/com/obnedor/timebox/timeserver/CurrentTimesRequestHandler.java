/*
 * Builds an HTML table fragment listing today's entries from the shared TimeTracker, one line per
 * activity, showing its start time on a 12-hour clock and its project and task nicknames. The
 * fragment carries no response header, so the caller embeds it in a larger page.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerRequestEnvironment;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Logic for creating the content of the CURRENT TIMES page.
 */
public class CurrentTimesRequestHandler {
	
	/**
	 * The main logic of the page lies in this method; uses
	 * the server request environment to decide how to construct
	 * the page.
	 */
	public String getContent(ServerRequestEnvironment sre) {
		StringBuffer sb = new StringBuffer(1024);
		sb.append("<table border=\"1\" cellpadding=\"4\" cellspacing=\"2\" bgcolor=\"#FFFFFF\" height=\"100%\">");
		sb.append("<tr><td valign=\"top\" class=\"wideleading\">"); 
		sb.append("<font face=\"helvetica,arial\" size=1><nobr> <b>Today's Entries</b>: </nobr><br>&nbsp;<br>"); 
		sb.append("<font size=2 face=\"courier, monospaced\"><tt>");
		DayEntity today = TimeTracker.getInstance().getToday();
		Activity[] activities = today.getActivities();
		GregorianCalendar cal = new GregorianCalendar();
		for (int i = 0; i < activities.length; i++) {
			Activity currAct = activities[i];
			Date thisDate = currAct.getTime();
			cal.setTime(thisDate);
			// Calendar.HOUR is the 12-hour field (0 to 11), so 9:05 and 21:05 both give 9.
			int thisHour = cal.get(Calendar.HOUR);
			// One-digit hours get an extra leading space so times line up in the monospaced
			// column; 9:05 gets two spaces before it, while 11:05 gets one.
			String spacer = (thisHour < 10 && thisHour != 0) ? "&nbsp;&nbsp;" : "&nbsp;";
			sb.append("<nobr>");
			// Hour 0 stands for midnight or noon and is printed as 12, with the single space used
			// for other two-digit hours.
			sb.append((thisHour == 0) ? "&nbsp;12" : spacer + thisHour);
			sb.append(":");
			// Pads minutes to two digits, so minute 5 prints as 05.
			sb.append((cal.get(Calendar.MINUTE) < 10) ? "0" : "");
			sb.append(cal.get(Calendar.MINUTE));
			Project type = currAct.getType();
			Task task = currAct.getTask();
			// A null project makes getNickName throw, and the catch writes ??? in its place
			// instead of failing the page; the task block below does the same.
			try {
				sb.append(" - ");
				sb.append(type.getNickName());
			} catch (NullPointerException npe) {
				sb.append(" - ???");
			}
			try {
				sb.append(":");
				sb.append(task.getNickName());
				sb.append(TimeWriter.lineSep);
			} catch (NullPointerException npe) {
				sb.append(":???");
				sb.append(TimeWriter.lineSep);
			}
			sb.append("</nobr><br>");
		}
		sb.append("</tt></font></td></tr>");	
		sb.append("</table>"); 
		return sb.toString();
	}
}
