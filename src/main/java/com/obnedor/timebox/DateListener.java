package com.obnedor.timebox;

import java.util.Date;

/**
 * Implementations are told of each Date as it is created.
 */
public interface DateListener {
	/** Listen for date creations. */
	public void dateCreated(Date date);
}
