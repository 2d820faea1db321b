package com.obnedor.timebox.submit;

import java.util.List;
import java.util.Map;

/**
 * Interface for listening to responses from a "who is online" query to the server.
 *	
 */
public interface ResponseListener {
	
	/**
	 * Called when new, detailed response information is available on the projects
	 * and tasks of all users currently online
	 * @param userProjectMap The users' projects
	 * @param userTaskMap The users' tasks
	 * @param nonProjectUsers A List of usernames who are not currently working on a project
	 */
	void setResponse(List userProjectMap, List userTaskMap, List nonProjectUsers);
	
	/**
	 * Called when new, simple, response information is available on who is currently online.
	 * @param userTimeMap Maps usernames to the amount of time that user has been online
	 * @param userStatusMap Maps usernames to the status of the user
	 */
	void setUsersOnline(Map userTimeMap, Map userStatusMap);
	
}
