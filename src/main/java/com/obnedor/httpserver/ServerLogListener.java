package com.obnedor.httpserver;

import java.util.Date;

/**
 * Told by ServerLog of every message that is logged.
 */
public interface ServerLogListener
{
	public void logMessageReceived(int logType, String msg, Date date);
}
