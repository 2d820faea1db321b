/*
 * WeekGetter reads the week name here, then reports loaded days or errors.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.timebox.entities.DayEntity;

public interface WeekListener
{
	String getCurrentWeekName();

	void displayDays(DayEntity[] dayEntities);

	void exceptionThrown(String msg);

}
