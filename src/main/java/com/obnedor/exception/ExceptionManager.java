/*
 * Reports errors through capped popup windows and an append-only log file. Each showException
 * variant opens an ExceptionFrame only while fewer than limit frames are counted, prints to
 * standard error when debug is set, and always appends an entry to tb.log in the user's home
 * directory. numExceptions is shared state: it rises after each frame opens and falls through
 * reduceException when a frame closes. Times 20, it gives each frame a position offset so open
 * windows cascade. The frame icon must be set before a report, because ExceptionFrame reads it
 * while building.
 */
package com.obnedor.exception;

import java.awt.Font;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ExceptionManager
{
	/**
	 * Counts the frames that are open now. With a limit of 4, the offsets are 0, 20, 40 and 60. A
	 * fifth report while four are open is still logged but not shown.
	 */
	private static int numExceptions = 0;
	private static int limit = 4;
	static Font exceptionFont = new Font ("Dialog", Font.PLAIN, 12);
	static Font exceptionBoldFont = new Font ("Dialog", Font.BOLD, 12);
	static Font exPtFont = new Font ("Dialog", Font.BOLD, 56);
	static Image exceptionFrameImage;
	private static String debugInfo;
	private static boolean debug = false;
	
	public static void setExceptionFont(Font f)
	{
		exceptionFont = f;
	}
	
	public static void setExceptionBoldFont(Font f)
	{
		exceptionBoldFont = f;
	}
	
	public static void setExceptionFrameImage(Image image)
	{
		exceptionFrameImage = image;
	}
	
	public static void setDebugInfo(String newDebugInfo)
	{
		debugInfo = newDebugInfo;
	}
	
	/**
	 * If e has no message, the frame shows only the fixed sentence, but the log still receives the
	 * full stack trace.
	 */
	public static void showException(Exception e)
	{
		if (numExceptions < limit)
		{
			new ExceptionFrame(e.getMessage(), e, numExceptions * 20);
			numExceptions++;
		}
		
		if (debug)
			e.printStackTrace();
		
		writeToLogFile(extractStackTrace(e));
	}
	
	public static void showException(String exception_message)
	{
		if (numExceptions < limit)
		{
			new ExceptionFrame(exception_message, numExceptions * 20);
			numExceptions++;
		}
		
		if (debug)
		{
			// No exception was passed in, so this one is created only to print the caller's stack
			// to standard error.
			Exception e = new Exception("ExceptionManager created exception");
			e.fillInStackTrace();
			e.printStackTrace();
		}
		
		writeToLogFile(exception_message);
	}


	public static void showException(String exception_message, Exception e)
	{
		if (numExceptions < limit)
		{
			new ExceptionFrame(exception_message, e, numExceptions * 20);
			numExceptions++;
		}
		
		if (debug)
		{
			e.printStackTrace();
		}
		
		writeToLogFile(exception_message + "\n" + extractStackTrace(e));
	}


	/**
	 * The guard keeps the count from going below zero.
	 */
	public static void reduceException()
	{
		if (numExceptions > 0)
			numExceptions--;
	}
	
	private static File logFile = new File(System.getProperty("user.home"), "tb.log");
	
	/**
	 * Builds an entry such as "[debugInfo; Y-M-D; h:mm AM] - msg" and starts it with a newline.
	 * The entry is written at the end of the file, so earlier entries are kept. Failures are
	 * printed, not thrown, so a logging failure never interrupts the caller's report.
	 */
	public static void writeToLogFile(String msg)
	{
		try
		{
			String now = makeTimeString(new Date(), true);
			StringBuffer sb = new StringBuffer();
			sb.append("\n[");
			if (debugInfo != null)
			{
				sb.append(debugInfo);
				sb.append("; ");
			}
			sb.append(now);
			sb.append("] - ");
			sb.append(msg);
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
			try
			{
				raf.seek(raf.length());
				raf.write(sb.toString().getBytes());
			}
			finally
			{
				raf.close();
			}
		}
		catch (Exception f)
		{
			f.printStackTrace();
		}
	}
	
	/**
	 * Captures the printStackTrace output in memory. It returns "" if that capture fails.
	 */
	public static String extractStackTrace(Throwable e)
	{
		String s = "";
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			s = new String(baos.toByteArray());
			baos.close();
			ps.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return s;
	}
	
    /**
     * Month gets 1 added because Calendar months start at 0, and month and day are not
     * zero-padded. HOUR is 0 at twelve o'clock, so it is printed as 12. At 00:07 this gives "12:07
     * AM", and at 14:05 it gives "2:05 PM".
     */
    private static String makeTimeString(Date d, boolean appendDate)
	{
		StringBuffer sb = new StringBuffer();
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		
		sb.append(cal.get(Calendar.YEAR));
		sb.append("-");
		sb.append(cal.get(Calendar.MONTH) + 1);
		sb.append("-");
		sb.append(cal.get(Calendar.DATE));
		sb.append("; ");
		
		sb.append(cal.get(Calendar.HOUR) == 0 ? "12" : String.valueOf(cal.get(Calendar.HOUR)));
		sb.append(":");
		int min = cal.get(Calendar.MINUTE);
		sb.append(min < 10 ? "0" + min : String.valueOf(min));
		sb.append(" ");
		sb.append(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
		return sb.toString();
	}
}
