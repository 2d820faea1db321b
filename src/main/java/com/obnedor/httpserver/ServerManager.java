/*
 * Callback target of Server: told when listening starts or stops, and asked for each connection's
 * complete response bytes, headers included.
 */
package com.obnedor.httpserver;

public interface ServerManager
{
	public void serverIsRunning(boolean status);
	public void serverStartFailed(ServerErrorStatus ses);
	public byte[] buildResponse(ServerRequestEnvironment requestEnv);

} // interface ServerManager
