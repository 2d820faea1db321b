package com.obnedor.timebox.guicomponents;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class TimePickerSpinner extends JSpinner implements TimePickable
{
	private Calendar originalTime = new GregorianCalendar();

	public TimePickerSpinner()
	{
		// Each step is one minute; null bounds leave the value unlimited.
		super(new SpinnerDateModel(new Date(), null, null, 
			Calendar.MINUTE));
		originalTime.setTime(new Date());
		init();
	}//end constructor

	public TimePickerSpinner(Date d)
	{
		super(new SpinnerDateModel(d, null, null, 
			Calendar.MINUTE));
		originalTime.setTime(d);
		init();
	}//end constructor

	private void init()
	{
		// The editor shows only hour, minute and AM/PM, so spinning past midnight moves the
		// model's date; getTime puts the original date back.
		setEditor(new JSpinner.DateEditor(this, "h:mm:a"));
	}//end method init

	public Date getTime()
	{
		//get time
		Date time = (Date) getValue();
		//get ret val cal
		Calendar retValCal = new GregorianCalendar();
		//set Calendar to the time we just got from the spinner
		retValCal.setTime(time);
		//set the Calendar to be on the day that the original value was on
		retValCal.set(Calendar.YEAR, originalTime.get(Calendar.YEAR));
		retValCal.set(Calendar.MONTH, originalTime.get(Calendar.MONTH));
		retValCal.set(Calendar.DAY_OF_MONTH, originalTime.get(Calendar.DAY_OF_MONTH));

		//return the new time
		return retValCal.getTime();
	}//end method getTime

	public void setTime(Date d)
	{
		setValue(d);
		originalTime.setTime(d);
	}//end method setTime

	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();

		dim.width += 16;
		return dim;
	}//end method getPreferredSize

}//end class TimePickerSpinner
