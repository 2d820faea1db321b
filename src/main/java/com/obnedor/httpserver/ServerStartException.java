/*
 * Checked exception that holds only a message string.
 */
package com.obnedor.httpserver;

public class ServerStartException extends Exception
{
	public ServerStartException(String s)
	{
		super(s);
	}
}
