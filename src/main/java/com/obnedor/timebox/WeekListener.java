/*
 * Callback contract that supplies a current week name and receives day entities or error messages.
 */
package com.obnedor.timebox;

public interface WeekListener {
	public String getCurrentWeekName();
	public void displayDays(DayEntity[] entityList_);
	public void exceptionThrown(String theMessage_);
}
