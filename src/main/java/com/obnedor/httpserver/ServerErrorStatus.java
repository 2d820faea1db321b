/*
 * Pairs an integer error code with an optional message, in the form
 * ServerManager.serverStartFailed accepts.
 */
package com.obnedor.httpserver;

public class ServerErrorStatus
{
	/**
	 * Codes for errorCode; the no-argument constructor leaves errorCode at 0, which equals
	 * PORT_BIND_FAILED.
	 */
	public static final int PORT_BIND_FAILED = 0;
	public static final int WAITING_THREAD_ERROR = 1;

	private int errorCode;
	private String message;
	
	public ServerErrorStatus()
	{
	}
	

	public ServerErrorStatus(int errorCode)
	{
		this.errorCode = errorCode;
	}
	

	public ServerErrorStatus(int errorCode, String message)
	{
		this.errorCode = errorCode;
		this.message = message;
	}
	

	public void setErrorCode(int i)
	{
		this.errorCode = i;
	}
	

	public int getErrorCode()
	{
		return errorCode;
	}
	

	public void setMessage(String s)
	{
		this.message = s;
	}
	

	public String getMessage()
	{
		return message;
	}


} // class ServerErrorStatus
