package com.obnedor.timebox;

/**
 * Exception to indicate two times do not unfold in proper span
 *
 */
public class TimeOutOfOrderException extends Exception 
{
	/**
	 * Used when the caller supplies no detail.
	 */
	public TimeOutOfOrderException() 
	{
		super("One or more times is out of order");
	}
	
	public TimeOutOfOrderException(String msg)
	{
		super(msg);
	}

}
