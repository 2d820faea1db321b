/*
 * Serves the weekly summary page. After Basic authentication it lists stored weeks in a selection
 * box and, when a week is chosen, shows a table of hours per active project and task for each day
 * of that week, plus the day's notes. The day data is fetched by a WeekGetter thread that reports
 * back through the WeekListener callbacks displayDays and exceptionThrown, which store into this
 * object's fields. performAction starts that thread and joins it before reading those fields.
 * Headers are built in the same project-then-task order used to fill each row, which keeps cells
 * under their headers.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerHeaderManager;
import com.obnedor.httpserver.ServerRequestEnvironment;
import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.weekview.WeekGetter;
import com.obnedor.timebox.weekview.WeekListener;
import com.obnedor.timebox.weekview.WeekManager;

import java.util.HashMap;

/**
 * Logic for creating the content of the WEEKLY SUMMARY page.
 */
public class SummaryRequestHandler extends TimeRequestHandler implements WeekListener {
	
	/**
	 * Request parameter carrying the week chosen in the selection box, in its month-abbreviation
	 * form.
	 */
	public static final String PARAM_CURR_WEEK = "currentWeek";

	private volatile boolean daysAreReady = false;
	private DayEntity[] dayEntities;
	private String exceptionString;
	private String[] columnNames;
	/**
	 * Holds the chosen week converted back to numeric-month form; it stays empty until a week is
	 * requested.
	 */
	private String currWeekName = "";

	public String getCurrentWeekName() {
		return this.currWeekName;
	}
	
	public void displayDays(DayEntity[] days) {
		// Called through WeekListener; the join in performAction makes these assignments visible
		// once that method resumes.
		this.dayEntities = days;
		this.daysAreReady = true;
	}
	
	public void exceptionThrown(String message) {
		// Any non-null message stored here adds an error row spanning all columns.
		this.exceptionString = message;
	}

	/** 
	 * The main logic of the page content lies in this method; uses
	 * the server request environment to construct
	 * the page
	 */
	public String performAction(ServerRequestEnvironment sre, TimeServerPrefsContainer tspc) {
		HashMap namePwd = new HashMap(1);
		namePwd.put(tspc.getName(), tspc.getPassword());
		if (!ServerUtil.isAuthenticated(namePwd, sre)) {
			return ServerHeaderManager.getHeader("401", "WWW-Authenticate: Basic realm=\"TimeBox\"");
		}
		StringBuffer sb = new StringBuffer(1024);
		String currWeek = sre.getParameter(PARAM_CURR_WEEK);
		sb.append(ServerHeaderManager.getHeader("200", ""));
		
		String[] weeks = WeekManager.getExistingWeeks();
		int numWeeks = (weeks == null) ? 0 : weeks.length;
		// The list box shows at most 10 rows; with 25 weeks it is 10 rows high and scrolls.
		int desiredListSize = (numWeeks < 10) ? numWeeks : 10;
		sb.append(makeTopPageContent(sre));
		
		if (numWeeks != 0) {		
			sb.append("\n<table border=0 cellpadding=\"1\" cellspacing=\"4\">");
			sb.append("<tr valign=\"top\"><td align=\"center\">");
			sb.append("<form action=\"/\">");
			sb.append("\n<select name=\""+ PARAM_CURR_WEEK + "\" size=" + desiredListSize + ">"); 
			for (int i = 0; i < numWeeks; i++) {
				// Each week is shown and submitted in month-abbreviation form, which
				// convertMonthAbbrToMonthInt turns back when that week is viewed.
				String readableDate = DayEntity.convertMonthIntToMonthAbbr(weeks[i]);
				sb.append("\n<option value=\"" + readableDate + "\">" + readableDate + "</option>");
			}
			sb.append("</select><br><input type=\"submit\" value=\"view week\">");
			sb.append("<input type=\"hidden\" name=\"action\" value=\"");
			sb.append("summary");
			sb.append("\"></form></td>");
			sb.append("<td>");
			if (currWeek != null) {
				// The week value comes from the request, so it is escaped before being echoed.
				sb.append("<font face=\"helvetica,arial\" size=\"2\">Week of " + escapeHtml(currWeek) + "</font><br>");
			}
			sb.append("<table border=0 bgcolor=\"#666666\" cellpadding=\"3\" cellspacing=\"1\"><tr>");
		
			Project[] actTypes = ActivityManager.getActiveTypesSansOffClock();
			int typeLen = actTypes.length;
			Task[] tasks = ActivityManager.getActiveTasks();
			int taskLen = tasks.length;
			// One column per project and task pair, plus Day first and Notes last; 3 projects and
			// 2 tasks give 3*2+2 = 8 columns.
			this.columnNames = new String[typeLen * taskLen + 2];	// +2 to represent day and notes
			this.columnNames[0] = "Day";
			// With a single task the pair count equals the project count, so slots 1 to typeLen
			// get project names alone and the last slot still holds Notes.
			if (taskLen == 1) { // we handle this uniquely -- don't print task name
				for (int j = 0; j < typeLen; j++) {
					this.columnNames[j + 1] = actTypes[j].getNickName();
				}
			} else {
				int count = 1;
				for (int j = 0; j < typeLen; j++) {
					for (int k = 0; k < taskLen; k++) {
						this.columnNames[count++] = actTypes[j].getNickName() + ":<br>" + tasks[k].getNickName();
					}
				}
			}
			this.columnNames[this.columnNames.length - 1] = "Notes";

			for (int m = 0; m < this.columnNames.length; m++) {
				sb.append("<td bgcolor=\"#FFFFFF\"><font face=\"helvetica,arial\" size=2><b>");
				sb.append(this.columnNames[m] + "&nbsp;");
				sb.append("</b></font></td>");
			}
			
			sb.append("</tr>");
	 		if (currWeek != null) {
				// Set before the thread starts, so getCurrentWeekName already returns the chosen
				// week to anything calling it from that thread.
				this.currWeekName = DayEntity.convertMonthAbbrToMonthInt(currWeek);
				// The fetch runs on its own low-priority thread, but join makes this request wait
				// for it, so the result fields are settled before they are read.
				Thread thread = new WeekGetter(this);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
				try {
					// wait until the other thread returns
					thread.join();
				} catch (InterruptedException e) {
				}

				if (this.exceptionString != null) {
					sb.append("<tr>");
					sb.append("<td colspan=\"");
					sb.append(this.columnNames.length);
					sb.append("\" bgcolor=\"#FFFFFF\">");
					sb.append("<font face=\"helvetica,arial\" size=2>");
					sb.append("<b>An error occured</b>");
					if (this.exceptionString != null) {
						sb.append(": " + this.exceptionString);
					}
					sb.append("</td></tr>");
				}
			
				if (this.dayEntities != null) {	
					for (int k = 0; k < this.dayEntities.length; k++) {
						sb.append("<tr>");
						sb.append("<td bgcolor=\"#FFFFFF\"><font face=\"helvetica,arial\" size=2>");
						sb.append(this.dayEntities[k].getReadableDate() + "</font></td> ");
						for (int n = 0; n < typeLen; n++) {
							for (int p = 0; p < taskLen; p++) {
								sb.append("<td bgcolor=\"#FFFFFF\"><font face=\"helvetica,arial\" size=2>");
								try {
									String projName = actTypes[n].getKey();
									// Total minutes are split into hours and zero-padded minutes:
									// 135 gives 2:15 and 65 gives 1:05. An exception while reading
									// one cell shows "error" in that cell only.
									int totalThisMinutes = (int)this.dayEntities[k].getTotalMinutes(projName, tasks[p].getKey());						
									int minutesPastHour = totalThisMinutes % 60;
									sb.append(new Integer(totalThisMinutes / 60)).append(':').append(((minutesPastHour < 10) ? "0" : "") + minutesPastHour);
								} catch (Exception e) {
									sb.append("<i>error</i>");
								}
								sb.append("</font></td>");
							}
						}
						sb.append("<td bgcolor=\"#FFFFFF\"><font face=\"helvetica,arial\" size=2>");
						String dayNotes = this.dayEntities[k].getNotes();
						// Missing notes print the literal text "null"; present notes are escaped.
						sb.append(((dayNotes == null) ? "null" : escapeHtml(dayNotes)) + "</font></td>");
						sb.append("</tr>");
					}
				} else {
					// Shown when dayEntities is still null after the fetch.
					sb.append("<tr><td colspan="+this.columnNames.length+" bgcolor=\"#FFFFFF\">");
					sb.append("<b>No data could be retrieved.</b>");
					sb.append("</td></tr>");
				}
			}
			sb.append("</table></td>");
			sb.append("</tr></table>");
		} else {
			sb.append("<b>No data to report</b>");
		}
		sb.append(makeBottomPageContent(sre));
		return sb.toString();
	}

	/** Escapes the HTML special characters of a request value before it is echoed into the page. */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		// Each of &, <, > and " is replaced by its entity, and every other character is copied
		// unchanged, so a<b becomes a&lt;b.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
