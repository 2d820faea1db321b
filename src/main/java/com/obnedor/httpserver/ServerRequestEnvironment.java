/*
 * Holds what is parsed from one HTTP request: the request line parts, selected header values, the
 * raw query string, form parameters and Basic credentials. ServerThread fills one instance per
 * connection and passes it to the ServerManager's buildResponse; toString supplies the text
 * written to the error log.
 */
package com.obnedor.httpserver;

import java.util.HashMap;
import java.util.Set;

public class ServerRequestEnvironment
{
	/**
	 * Parameter name to value; adding a name that already exists replaces the earlier value.
	 */
	private HashMap parameters = new HashMap(16);
	/**
	 * Header values are stored as received after the first colon, untrimmed, so "Connection:
	 * close" is kept as " close".
	 */
	private String requestedFile, requestMethod, requestLine, httpUserAgent, httpVersion, pragma, connection, hostAddress, httpAccept, queryString, authorization;
	private String authorizationNamePassword, authorizationName, authorizationPassword;


	public ServerRequestEnvironment() {
	}
	

	/**
	 * Returns the map itself, so changes made through it change this environment.
	 */
	public HashMap getAllParameters() { return (parameters); }


	public void addParameter(String name, String value) { parameters.put(name, value); }
	

	/**
	 * Returns null for a name never added.
	 */
	public String getParameter(String name) { return ((String)parameters.get(name)); }
	

	public int getParameterCount() { return (parameters.size()); }
	

	/**
	 * The key set is backed by the map, so removing a name from it removes that parameter.
	 */
	public Set getParameterNames() { return (parameters.keySet()); }


	public String getRequestedFile() { return requestedFile; } /* method getRequestedFile */
	

	public void setRequestedFile(String s) { this.requestedFile = s; } /* method setRequestedFile */
	

	public String getRequestMethod() { return requestMethod; } /* method getRequestMethod */
	

	public void setRequestMethod(String s) { this.requestMethod = s; } /* method setRequestMethod */
	

	public String getRequestLine() { return requestLine; } /* method getRequestLine */
	

	public void setRequestLine(String s) { this.requestLine = s; } /* method setRequestLine */
	

	public String getHttpUserAgent() { return httpUserAgent; } /* method getHttpUserAgent */
	

	public void setHttpUserAgent(String s) { this.httpUserAgent = s; } /* method setHttpUserAgent */
	

	public String getHttpVersion() { return httpVersion; } /* method getHttpVersion */
	

	public void setHttpVersion(String s) { this.httpVersion = s; } /* method setHttpVersion */
	

	public String getPragma() { return pragma; } /* method getPragma */
	

	public void setPragma(String s) { this.pragma = s; } /* method setPragma */
	

	public String getConnection() { return connection; } /* method getConnection */
	

	public void setConnection(String s) { this.connection = s; } /* method setConnection */
	

	public String getHostAddress() { return hostAddress; } /* method getHostAddress */
	

	public void setHostAddress(String s) { this.hostAddress = s; } /* method setHostAddress */
	

	public String getHttpAccept() { return httpAccept; } /* method getHttpAccept */
	

	public void setHttpAccept(String s) { this.httpAccept = s; } /* method setHttpAccept */
	

	public String getQueryString() { return queryString; } /* method getQueryString */
	

	public void setQueryString(String s) { this.queryString = s; } /* method setQueryString */
	

	public String getAuthorization() { return authorization; }


	/**
	 * Keeps the raw value, then decodes it with Base64Decoder and splits the result at the first
	 * colon: "user:pa:ss" gives name "user" and password "pa:ss". Without a colon only the
	 * combined string is set; if decoding fails, only the raw value is kept and a warning is
	 * logged.
	 */
	public final void setAuthorization(String s) {
		this.authorization = s;
		Base64Decoder decoder = new Base64Decoder(s);
		try {
			String namePwdCombo = decoder.processString();
			this.authorizationNamePassword = namePwdCombo;
			int middle = namePwdCombo.indexOf(":");
			if (middle != -1) {
				this.authorizationName = namePwdCombo.substring(0, middle);
				this.authorizationPassword = namePwdCombo.substring(middle + 1);
			}
		}
		catch (Base64FormatException bfe) {
			ServerLog.log(ServerLog.LOG_WARNING, "Can't decode incoming password: " + bfe);
		} 
	} /* method setAuthorization */


	public String getAuthorizationName() { return authorizationName; }


	public String getAuthorizationPassword() { return authorizationPassword; }


	public String getAuthorizationNamePassword() { return authorizationNamePassword; }

	
	public String toString() {
		StringBuffer sb = new StringBuffer("\nREQUEST ENVIRONMENT:");
		sb.append("\nRequestLine: " + this.getRequestLine());
		sb.append("\nRequestMethod: " + this.getRequestMethod());
		sb.append("\nRequestedFile: " + this.getRequestedFile());
		sb.append("\nHttpUserAgent: " + this.getHttpUserAgent());
		sb.append("\nHttpVersion: " + this.getHttpVersion());
		sb.append("\nConnection: " + this.getConnection());
		sb.append("\nPragma: " + this.getPragma());
		sb.append("\nHostAddress: " + this.getHostAddress());
		sb.append("\nHttpAccept: " + this.getHttpAccept());
		sb.append("\nQueryString: " + this.getQueryString());
		// Credentials are masked since this text ends up in the logs
		sb.append("\nAuthorization: " + (this.getAuthorization() == null ? null : "****"));
		// The name is shown as is; only the raw header, the password and the combined pair are
		// masked.
		sb.append("\nAuthorizationName: " + this.getAuthorizationName());
		sb.append("\nAuthorizationPassword: " + (this.getAuthorizationPassword() == null ? null : "****"));
		sb.append("\nAuthorizationNamePassword: " + (this.getAuthorizationNamePassword() == null ? null : "****"));

		return (sb.toString());
	} /* method toString */


} /* class ServerRequestEnvironment */
