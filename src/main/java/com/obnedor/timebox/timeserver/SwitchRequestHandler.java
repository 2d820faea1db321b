/*
 * Serves the switch-activity page. After Basic authentication, a request with both a project key
 * and a task key starts a new activity in the shared TimeTracker, and a request with notes passes
 * them to the tracker. Any update request is answered with a 302 redirect to the plain switch
 * page, while a request with nothing to update gets a 200. Both are followed by a form with active
 * projects and tasks as radio buttons and a text area prefilled with today's notes. On
 * unregistered copies an extra field must hold a fixed phrase, or the update is skipped without an
 * error.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerHeaderManager;
import com.obnedor.httpserver.ServerRequestEnvironment;
import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsManager;

import java.util.HashMap;

/**
 * Logic for creating the content of the SWITCH ACTIVITY page.
 */
public class SwitchRequestHandler extends TimeRequestHandler {

	/**
	 * Form field names shared by the radio buttons, the text area and the request decoding below.
	 */
	public static final String PARAM_NEW_PROJECT = "newProject";
	public static final String PARAM_NEW_TASK = "newTask";
	public static final String PARAM_NOTES = "notes";

	public String performAction(ServerRequestEnvironment sre, TimeServerPrefsContainer tspc) throws Exception {
		HashMap namePwd = new HashMap(1);
		namePwd.put(tspc.getName(), tspc.getPassword());
		if (!ServerUtil.isAuthenticated(namePwd, sre)) {
			return ServerHeaderManager.getHeader("401", "WWW-Authenticate: Basic realm=\"TimeBox\"");
		}
		StringBuffer sb = new StringBuffer(1024);
		String project = sre.getParameter(PARAM_NEW_PROJECT);
		String task = sre.getParameter(PARAM_NEW_TASK);
		String notes = sre.getParameter(PARAM_NOTES);

		// Read once and used both to gate the update and to decide whether the extra field is
		// rendered.
		boolean isRegistered = PrefsManager.prefs.programIsRegistered();

		TimeTracker tracker = TimeTracker.getInstance();
		// A switch needs both keys, but notes alone count as an update. A project without a task
		// still takes the update path, where only its notes, if any, are applied.
		if ((project == null || task == null) && notes == null) {
			// there is no switch being requested
			sb.append(ServerHeaderManager.getHeader("200", ""));
		} else {
			// there is some update operation being requested...
			// the logic below checks to see if the user is "lying"
			// about the program's registration status
			boolean okayToUpdate = true;
			// Unregistered copies apply changes only when the "unregistered" field equals the
			// exact phrase; otherwise nothing changes, but the redirect is still sent.
			if (!isRegistered) {
				// if this is an unregistered copy, he has to fill out a few extra fields...
				String reg = sre.getParameter("unregistered");
				if (!"Unregistered TimeBox".equals(reg)) {	// the user is lying!!
					okayToUpdate = false;
				}
			}
			
			if (okayToUpdate) {
				if (project != null) { // we have to decide which project and task to switch to
					// An unknown project or task key fails the whole request with an exception
					// naming that key, before any activity or notes are applied.
					Project thisType = ActivityManager.getActivityTypeForKey(project);
					if (thisType == null) {
						throw new Exception("The Web browser attempted to " +
							"switch to a project called \"" + project + "\"; the server was " +
							"unable to find that project.");
					} else {
						if (task != null) {
							Task thisTask = ActivityManager.getTaskForKey(task);
							if (thisTask == null) {
								throw new Exception("The Web browser attempted to " +
									"switch to a task called \"" + task + "\"; the server was " +
									"unable to find that task.");
							} else {
								// we have a valid project/task...
								// switch to it in the TimeTracker
								Activity thisActivity = new Activity(thisType, thisTask);
								// Reached only when both keys resolve; the new activity pairs the
								// resolved project with the resolved task.
								tracker.notifyOfNewActivity(thisActivity);
							}
						}
					}
				}
				if (notes != null) {
					tracker.notifyOfNewNotes(notes);
				}
			}
			// Redirecting to the GET form of this page lets a browser reload it without
			// resubmitting the POST; the page body is still appended after this header.
			sb.append(ServerHeaderManager.getHeader("302", "Location: /?action=switch"));
		}
		sb.append(makeTopPageContent(sre));
		sb.append("<form action=\"/\" method=\"POST\">");
		sb.append("\n<table cellpadding=\"0\" cellspacing=\"4\" border=\"0\"><tr valign=\"top\" bgcolor=\"#CCCCCC\"><td width=\"49%\">");
		sb.append("\n<table cellpadding=2 cellspacing=1 border=0 bgcolor=\"#000000\"><tr bgcolor=\"#CCCCCC\"><td>");
		sb.append("<font face=\"helvetica,arial\" size=2>");
		sb.append("<b>Project:</b></font></td></tr>");
		
		// No project radio is pre-checked, so submitting without a choice sends no project key and
		// no switch takes place.
		Project[] projects = ActivityManager.getActiveTypes();
		int projLen = projects.length;
		for (int i = 0; i < projLen; i++) {
			sb.append("<tr bgcolor=\"#CCCCCC\"><td>");
			sb.append("<input type=\"radio\" name=\""); 
			sb.append(PARAM_NEW_PROJECT);
			sb.append("\" value=\"");
			sb.append(projects[i].getKey());
			sb.append("\"> ");
			sb.append("<font face=\"helvetica,arial\" size=2>");
			sb.append(projects[i].getNickName());
			sb.append("&nbsp;</font>");
			sb.append("</td></tr>");
		}
		sb.append("</table>\n");
		sb.append("</td><td width=\"49%\">");
		sb.append("\n<table cellpadding=2 cellspacing=1 border=0 bgcolor=\"#000000\"><tr bgcolor=\"#CCCCCC\"><td>");
		sb.append("<font face=\"helvetica,arial\" size=2>");
		sb.append("<b>Task:</b></font></td></tr>");

		Task[] tasks = ActivityManager.getActiveTasks();
		int taskLen = tasks.length;
		for (int i = 0; i < taskLen; i++) {
			sb.append("<tr bgcolor=\"#CCCCCC\"><td>");
			sb.append("<input type=\"radio\" name=\""); 
			sb.append(PARAM_NEW_TASK);
			sb.append("\" value=\"");
			sb.append(tasks[i].getKey());
			sb.append("\"");
			// The default task is pre-checked, so a user who picks only a project still submits a
			// task key.
			sb.append(tasks[i].equals(Task.defaultTask) ? " CHECKED" : "");
			sb.append("> ");
			sb.append("<font face=\"helvetica,arial\" size=2>");
			sb.append(tasks[i].getNickName());
			sb.append("&nbsp;</font>");
			sb.append("</td></tr>");
		}
		sb.append("</table>\n");
		sb.append("</td></tr><tr bgcolor=\"#CCCCCC\"><td colspan=\"2\">");	
		sb.append("<font face=\"helvetica,arial\" size=2>");	
		sb.append("<b>Notes:</b></font><br>"); 
		sb.append("<textarea cols=\"30\" rows=\"4\" name=\"");
		sb.append(PARAM_NOTES);
		sb.append("\">");
		// Today's notes are escaped so that text containing < or & shows literally inside the text
		// area.
		String todayNotes = tracker.getToday().getNotes();
		sb.append((todayNotes == null) ? "" : escapeHtml(todayNotes));
		sb.append("</textarea></td></tr>");
	
		// The extra field is rendered only on unregistered copies, the same condition that gates
		// updates above.
		if (!isRegistered) {
			sb.append("<tr bgcolor=\"#CCCCCC\">"); 
			sb.append("<td colspan=\"2\">Because this version of TimeBox is unregistered, you must ");
			sb.append("go through the extra step of entering the text <i>");
			sb.append("Unregistered\tTimeBox");
			sb.append("</i> in the textfield below before submitting this form ");
			sb.append("in order for your changes to take effect. When you register the program, ");
			sb.append("you will avoid this extra step.<br>");
			sb.append("<input type=\"text\" length=20 name=\"");
			sb.append("unregistered");
			sb.append("\">");
		} 
		sb.append("<tr bgcolor=\"#CCCCCC\">"); 
		sb.append("<td colspan=\"2\"><input type=\"submit\" value=\"Switch Activity/Commit Notes\">");
		sb.append("<input type=\"hidden\" name=\"action\" value=\""); 
		sb.append("switch");
		sb.append("\"></td></tr>");
		sb.append("</form></table>\n");
		sb.append(makeBottomPageContent(sre));
		return sb.toString();
	}

	/** Escapes the HTML special characters of a text value before it is written into the page. */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		// Same mapping as the summary page: &, <, > and " become entities and other characters
		// pass through, so "x" & y becomes &quot;x&quot; &amp; y.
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
