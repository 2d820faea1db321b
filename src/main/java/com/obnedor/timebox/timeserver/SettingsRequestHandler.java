/*
 * Serves the settings page, where an authenticated user marks projects and tasks active or
 * inactive. After Basic authentication, a request carrying modify=modify is decoded from its
 * checkbox parameters, each listed project and task is set active or inactive, and the arrays are
 * handed to the shared PrefsContainer and saved through the TimeTracker. The page is then rendered
 * from the same arrays, so it shows the state just committed. Its form posts back hidden action
 * and modify fields, which send the next submit down the update path.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerHeaderManager;
import com.obnedor.httpserver.ServerRequestEnvironment;
import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsContainer;
import com.obnedor.timebox.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Logic for creating the content of the CURRENT SETTINGS page.
 */
public class SettingsRequestHandler extends TimeRequestHandler {

	/** Value of a checked HTML checkbox */
	public static final String VALUE_CHECKED = "on";
	/** Value indicating that a modify operation took place */
	public static final String VALUE_MODIFY = "modify";

	/** The HTML parameter to be passed up in the HTML form */	
	public static final String PARAM_MODIFY = "modify";
	/**
	 * Checkbox names join a prefix and an entity key with this separator, so "proj~~" plus key K
	 * gives "proj~~K". The decoder strips the same prefix to recover K.
	 */
	public static final String PROJECT_TASK_SEP = "~~";
	public static final String PREFIX_PROJECT = "proj";
	public static final String PREFIX_TASK = "task";
	public static final String PREFIX_PROJECT_WITH_SEP = PREFIX_PROJECT + PROJECT_TASK_SEP;
	public static final String PREFIX_TASK_WITH_SEP = PREFIX_TASK + PROJECT_TASK_SEP;

	public String performAction(ServerRequestEnvironment sre, TimeServerPrefsContainer tspc) {
		// The credentials map holds a single name-to-password pair from the server prefs. A failed
		// check returns only a 401 header that asks the browser for Basic credentials.
		HashMap namePwd = new HashMap(1);
		namePwd.put(tspc.getName(), tspc.getPassword());
		if (!ServerUtil.isAuthenticated(namePwd, sre)) {
			return ServerHeaderManager.getHeader("401", "WWW-Authenticate: Basic realm=\"TimeBox\"");
		}
		
		final Project[] allTypes = ActivityManager.getAllTypes();
		final int typeLen = allTypes.length;
		final Task[] allTasks = ActivityManager.getAllTasks();
		final int taskLen = allTasks.length;
		StringBuffer sb = new StringBuffer(1024);

		String modify = sre.getParameter(PARAM_MODIFY);
		if (modify != null && modify.equals(VALUE_MODIFY)) {
			// alteration in the states of the activity types and tasks
			// were requested -- let's decipher those requests
			List checkedTypes = new ArrayList();
			List checkedTasks = new ArrayList();
			// Both prefixes are six characters long, so substring(6) of "task~~K" yields K.
			final int projectPrefixLen = PREFIX_PROJECT_WITH_SEP.length();
			final int taskPrefixLen = PREFIX_TASK_WITH_SEP.length();
			Set paramNameSet = sre.getParameterNames();
			for (Iterator iter = paramNameSet.iterator(); iter.hasNext(); ) {
				String paramName = (String)iter.next();
				// Browsers send only checked boxes, each with the value "on", so any key absent
				// from the request counts as unchecked.
				if (sre.getParameter(paramName).equals(VALUE_CHECKED)) {
					if (paramName.startsWith(PREFIX_PROJECT_WITH_SEP)) {
						String s = paramName.substring(projectPrefixLen);
						checkedTypes.add(s);
					} else if (paramName.startsWith(PREFIX_TASK_WITH_SEP)) {
						String s = paramName.substring(taskPrefixLen);
						checkedTasks.add(s);
					}
				}
			}
			// settings changes were requested --
			// go reset the properties of the types
			for (int i = 1; i < typeLen; i++) {	// the first type is skipped
				Project thisType = allTypes[i];
				// A checked key turns the project on even if it is locked; an unchecked one turns
				// it off only when it is unlocked.
				if (checkedTypes.contains(thisType.getKey())) {
					thisType.setActive(true);
				} else if (!thisType.isLocked()) {
					// only set something to inactive if it's unlocked
					thisType.setActive(false);
				}
			}
			for (int i = 0; i < taskLen; i++) {
				Task thisTask = allTasks[i];
				if (checkedTasks.contains(thisTask.getKey())) {
					thisTask.setActive(true);
				} else if (!thisTask.isLocked()) {
					// only set something to inactive if it's unlocked
					thisTask.setActive(false);
				}
			}
			// and give those new settings to the PrefsContainer for persistence
			PrefsContainer prefs = PrefsManager.prefs;
			// The full arrays are stored, inactive entries included. Each reset call comes after
			// its own array is stored, and savePrefs is called only after both arrays are in
			// place.
			prefs.setActivityTypes(allTypes);
			ActivityManager.resetTypeNames();
			
			prefs.setTasks(allTasks);
			ActivityManager.resetTaskNames();
			TimeTracker timetracker = TimeTracker.getInstance();
			timetracker.savePrefs();
		}

		// The 200 header is written after any update, so the checkboxes below are drawn from the
		// new active flags.
		sb.append(ServerHeaderManager.getHeader("200", ""));
		sb.append(makeTopPageContent(sre));
		sb.append("<form action=\"/\">");
		sb.append("\n<table cellpadding=\"0\" cellspacing=\"4\" border=\"0\"><tr valign=\"top\"><td>");
		sb.append("\n<table cellpadding=\"2\" cellspacing=\"1\" border=\"0\" bgcolor=\"#000000\">");
		sb.append("<tr align=\"center\" bgcolor=\"#CCCCCC\"><td>");	
		sb.append("<font face=\"helvetica,arial\" size=2>");	
		sb.append("<b>Projects</b></td></tr>");

		for (int i = 1; i < typeLen; i++) { // the first type is skipped
			Project currType = allTypes[i];
			sb.append("<tr bgcolor=\"#CCCCCC\"><td>");
			sb.append("<input type=\"checkbox\" name=\""); 
			sb.append(PREFIX_PROJECT_WITH_SEP);
			// The key placed after the prefix in the checkbox name is what the decoding loop above
			// maps back to this project.
			sb.append(currType.getKey());
			sb.append("\" value=\"");
			sb.append(VALUE_CHECKED);
			sb.append("\"");
			if (currType.isActive()) {
				sb.append(" checked");
			}
			sb.append("> ");
			sb.append("<font face=\"helvetica,arial\" size=2>"); 
			sb.append(currType.getKey());
			sb.append("/");
			sb.append(currType.getNickName());
			sb.append("</font></td></tr>");
		}
		sb.append("</table>\n");
		sb.append("</td><td>\n");
		sb.append("\n<table cellpadding=\"2\" cellspacing=\"1\" border=\"0\" bgcolor=\"#000000\">");
		sb.append("<tr align=\"center\" bgcolor=\"#CCCCCC\"><td>");	
		sb.append("<font face=\"helvetica,arial\" size=2>");	
		sb.append("<b>Tasks</b></td></tr>");
		
		for (int i = 0; i < taskLen; i++) {
			Task currTask = allTasks[i];
			sb.append("<tr bgcolor=\"#CCCCCC\"><td>");	
			sb.append("<input type=\"checkbox\" name=\""); 
			sb.append(PREFIX_TASK_WITH_SEP);
			sb.append(currTask.getKey());
			sb.append("\" value=\"");
			sb.append(VALUE_CHECKED);
			sb.append("\"");
			if (currTask.isActive()) {
				sb.append(" checked");
			}
			sb.append("> ");
			sb.append("<font face=\"helvetica,arial\" size=2>");
			sb.append(currTask.getKey());
			sb.append("/");
			sb.append(currTask.getNickName());
			sb.append("</font></td></tr>");
		}
		
		sb.append("</table>\n");
		sb.append("</td></tr>");
		sb.append("<tr bgcolor=\"#CCCCCC\">"); 
		sb.append("<td colspan=\"2\" align=\"center\"><input type=\"submit\" value=\"commit active/inactive\">");
		// The hidden action field routes the submit back to this page, and the hidden modify field
		// makes it take the update path.
		sb.append("<input type=\"hidden\" name=\"action\" value=\""); 
		sb.append("settings");
		sb.append("\"><input type=\"hidden\" name=\"");
		sb.append(PARAM_MODIFY);
		sb.append("\" value=\"");
		sb.append(VALUE_MODIFY);
		sb.append("\"></form></td></tr></table>\n");
		sb.append(makeBottomPageContent(sre));
		return sb.toString();
	}
}
