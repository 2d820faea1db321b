/*
 * Checked exception with a message; ServerRequestEnvironment.setAuthorization catches it and logs
 * a warning.
 */
package com.obnedor.httpserver;

public class Base64FormatException extends Exception
{
	public Base64FormatException(String s)
	{
		super(s);
	}
}
