package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.TBUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * A TimeIncrement is an object specifying a time of day for something to be 
 * executed (or displayed) every day, week, etc.. A TimeIncrement can be used
 * for submitting time, showing a reminder, etc.
 * <P>
 * <I>Interval</I> specifies what kind of interval to use (daily, weekly, etc.)
 * at which activities are to be submitted, for instance every week.
 * <I>dayOfWeek</I> specifies which day of the week to submit, as a
 * <code>Calendar.DAY_OF_WEEK</code> value.
 * <I>dayOfMonth</I> specifies the day of the month to submit activities, if
 * <I>interval</I> is set to <I>INTERVAL_MONTH</I>.
 * <I>day</I> specifies the <I>time</I> of day to submit activities. Note that
 * only the times of day, not the dates, are considered here.
 */
public class TimeIncrement
{
	public static final int INTERVAL_SECOND = 0;
	public static final int INTERVAL_MINUTE = 1;
	public static final int INTERVAL_HOUR = 2;
	public static final int INTERVAL_DAY = 3;
	public static final int INTERVAL_WEEK = 4;
	public static final int INTERVAL_MONTH = 5;
	public static final int INTERVAL_YEAR = 6;

	private int interval;
	private Date day;
	private int dayOfWeek;
	private int dayOfMonth;

	//to avoid garbage collection, reuse these objects whenever possible
	private final Calendar nowCalendar = new GregorianCalendar();
	private final Calendar setCalendar = new GregorianCalendar();
	private final Date reuseDate = new Date();

	/**
	 * Starts at 0, so the first matching minute always passes the one-minute check.
	 */
	private long lastTimeSent;

	/**
	 * day stays null, so readyToSubmit returns false until setDay is called.
	 */
	public TimeIncrement()
	{
		//invoke this constructor to create a TimeIncrement that's not really
		// ready to be submitted to yet
	}//end default constructor

	public TimeIncrement(int interval)
	{
		this(interval, null);
	}//end constructor

	public TimeIncrement(int interval, Date d)
	{
		setInterval(interval);
		setDay(d);
	}//end constructor

	public TimeIncrement(Vector vec)
	{
		loadVector(vec);
	}//end constructor

	public boolean readyToSubmit()
	{
		if (day == null)//not yet initialized
			return false;

		boolean retVal = false;
		long now = TBUtils.getCurrentTime();
		reuseDate.setTime(now);
		nowCalendar.setTime(reuseDate);
		setCalendar.setTime(day);
		// HOUR is on a 12-hour clock, so AM_PM must match too; seconds and the date of day are
		// ignored. Example: a day set to 2:15 PM matches at 2:15 PM on any date.
		if ((nowCalendar.get(Calendar.HOUR) == setCalendar.get(Calendar.HOUR))
			&& (nowCalendar.get(Calendar.MINUTE) == setCalendar.get(Calendar.MINUTE))
			&& (nowCalendar.get(Calendar.AM_PM) == setCalendar.get(Calendar.AM_PM)))
		{
			//current hour, minute, and AM_PM correspond to what we're looking
			// for; check day now
			retVal = true;
			// Every interval other than week and month, including daily, needs only the
			// time-of-day match. dayOfWeek uses Calendar.DAY_OF_WEEK numbering.
			if ((interval == INTERVAL_WEEK)
				&& (nowCalendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek))
				retVal = false;
			else if ((interval == INTERVAL_MONTH)
				&& (nowCalendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth))
				retVal = false;
			
			//only report ready once per matching minute: skip if less than a
			// minute has passed since the last time we returned true
			if ((retVal)
				&& (now - lastTimeSent < 1000 * 60))
				retVal = false;
			//remember when we last returned true
			if (retVal)
				lastTimeSent = now;
		}//endif

		return retVal;
	}//end method readyToSubmit

	public void setInterval(int i)
	{
		interval = i;
	}//end method setInterval

	public void setDay(Date d)
	{
		day = d;
	}//end method setDay

	public void setDayOfWeek(int i)
	{
		dayOfWeek = i;
	}//end method setDayOfWeek

	public void setDayOfMonth(int i)
	{
		dayOfMonth = i;
	}//end method setDayOfMonth

	public int getInterval()
	{
		return interval;
	}//end method getInterval

	public Date getDay()
	{
		return day;
	}//end method getDay

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}//end method getDayOfWeek

	public int getDayOfMonth()
	{
		return dayOfMonth;
	}//end method getDayOfMonth

	/**
	 * Element order interval, day, dayOfWeek, dayOfMonth must match what loadVector reads.
	 */
	public Vector extractVector()
	{
		Vector vec = new Vector();
		vec.add(new Integer(interval));
		vec.add(day);
		vec.add(new Integer(dayOfWeek));
		vec.add(new Integer(dayOfMonth));
		return vec;
	}//end method extractVector

	public void loadVector(Vector vec)
	{
		// A null or short vector leaves every field unchanged; otherwise elements must be Integer,
		// Date, Integer, Integer.
		if ((vec == null) || (vec.size() < 4))
			return;

		Integer igr = (Integer) vec.get(0);
		setInterval(igr.intValue());
		setDay((Date) vec.get(1));
		igr = (Integer) vec.get(2);
		setDayOfWeek(igr.intValue());
		igr = (Integer) vec.get(3);
		setDayOfMonth(igr.intValue());
	}//end method loadVector

	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\t\t<TimeSubmit:time_increment");
		sb.append(" interval=\"");
		sb.append(getInterval());
		sb.append("\" day_of_week=\"");
		sb.append(getDayOfWeek());
		sb.append("\" day_of_month=\"");
		sb.append(getDayOfMonth());
		sb.append("\">");
		// Requires a non-null day; the element body holds milliseconds since the epoch.
		sb.append(getDay().getTime());
		sb.append("</TimeSubmit:time_increment>\n");

		return sb.toString();
	}//end method toXml
}
