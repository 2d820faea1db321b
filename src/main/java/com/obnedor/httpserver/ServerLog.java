/*
 * Keeps three in-memory text logs, for messages, warnings and errors, chosen by the LOG_ constants
 * used as array indexes, and forwards every entry to registered listeners. Each log is cut back to
 * its newest 10000 characters.
 */
package com.obnedor.httpserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ServerLog
{
	public static final int LOG_MESSAGE = 0;
	public static final int LOG_WARNING = 1;
	public static final int LOG_ERROR = 2;

	private static StringBuffer messageLog = new StringBuffer(1024);
	private static StringBuffer warningLog = new StringBuffer(1024);
	private static StringBuffer errorLog = new StringBuffer(1024);

	private static int maxCapacity = 10000;

	private static StringBuffer logs[] = 
		{
			ServerLog.messageLog,
			ServerLog.warningLog,
			ServerLog.errorLog,
		};

	private static ArrayList serverLogListeners = new ArrayList(8);
	

	/** 
	 * Create a log message
	 * 
	 * @param		logType The type of log message; ends up in the correct log view
	 * @param       msg The message to append to the log
	 */
	public static void log(int logType, String msg, boolean showDate) {
		Date date = new Date();
		// logType must be 0, 1 or 2; any other value throws before anything is written.
		StringBuffer logSb = logs[logType];
		if (showDate) logSb.append(date + ": ");
		logSb.append(msg + "\r\n");
		// Drops the oldest text so exactly maxCapacity characters remain: a buffer of 10050 loses
		// its first 50.
		if (logSb.length () > maxCapacity) {
			logs[logType] = logSb.delete(0, logSb.length() - maxCapacity);
		}

		Iterator iter;
		// Listeners are called on a copy taken under the class lock, so a callback may add or
		// remove listeners; they receive the message without the date prefix or line end.
		synchronized (ServerLog.class) {
			iter = new ArrayList(serverLogListeners).iterator();
		}
		ServerLogListener sll;
		while (iter.hasNext()) {
			sll = (ServerLogListener)iter.next();
			if (sll != null) {
				sll.logMessageReceived(logType, msg, date);
			}
		}

	} /* method log */

	
	public static void log(int logType, String msg) { log(logType, msg, true); }
	

	public static synchronized void addServerLogListener(ServerLogListener sll) { serverLogListeners.add(sll); }

	
	/**
	 * Removes one registration; a listener added twice stays registered once.
	 */
	public static synchronized void removeServerLogListener(ServerLogListener sll) {
		if (serverLogListeners.contains(sll)) {
			int index = serverLogListeners.indexOf(sll);
			serverLogListeners.remove(index);
		}
	}
	

	public String getLogMessage(int logType) {
		return (logs[logType].toString());
	}
	

} /* class ServerLog */
