package com.obnedor.timebox.guicomponents;

import java.awt.Font;
import java.util.Date;

/**
 * Time-of-day editor of the DetailsPanels. Only the time of day of the Date matters; a null Date
 * (a TimeIncrement not yet set) shows the current time.
 */
public class TimeWidget extends TimePickerPulldowns
{
	public TimeWidget(Date d, Font f, boolean editable)
	{
		super(d == null ? new Date() : d);
		setFont(f);
		setEnabled(editable);
	}//end constructor

	public void setTime(Date d)
	{
		super.setTime(d == null ? new Date() : d);
	}//end method setTime

}//end class TimeWidget
