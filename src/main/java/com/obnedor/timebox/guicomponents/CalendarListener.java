/*
 * Callback from a calendar picker: either a chosen date or abandonment.
 */
package com.obnedor.timebox.guicomponents;

public interface CalendarListener {

  public void datePicked(int year, int month, int day);

  public void abandon();

}
