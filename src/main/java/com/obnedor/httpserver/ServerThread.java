/*
 * Serves one accepted connection: it reads header lines up to the blank line, fills a
 * ServerRequestEnvironment from the request line and a fixed set of headers, reads and parses a
 * POST body, and asks the Server for the complete response bytes. Those bytes are written
 * unchanged, or a 500 page when they are null or building them throws. One request is handled per
 * connection; afterwards the finally block lowers the Server's thread count and logs the hit
 * report collected along the way.
 */
package com.obnedor.httpserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

class ServerThread extends Thread
{
    Socket s;
    /**
     * Connection serial number from Server, used only in the hit report.
     */
    int numHits;
	String method;
    String file="";
    /**
     * Collects this connection's log text; it is logged once, after the socket closes.
     */
    StringBuffer hitReport = new StringBuffer("");
	Server server;

	public ServerThread(Socket s, int numHits, Server server) {
        this.s = s;
        this.numHits = numHits;
		this.server = server;
    } /* constructor for ServerThread */

	public void run() {
		ServerRequestEnvironment requestEnv = new ServerRequestEnvironment();
		String mimeType = "";
		String headerToClient = "";
		int postLength = 0; // If a POST request comes in, the number of bytes in the uploaded POST data
		File requestedFile = new File("", "");
		boolean canDeliverFile = true;
		boolean fileFound = true;
		boolean showDirectory = false;
		
		try {
			PrintStream outstr = new PrintStream(s.getOutputStream());
			BufferedReader is  = new BufferedReader( new InputStreamReader(s.getInputStream()));
			String clientLine, fileFromReq, httpVersion;
			
			while (true) {
				// Lines arrive without their line ends; if the client closes early, readLine
				// returns null and the next call throws, ending in the outer catch.
				clientLine = is.readLine();

				// The request line, matched by prefix ignoring case, is split on whitespace into
				// method, target and version; a missing token throws NoSuchElementException, which
				// the outer catch handles.
				if (clientLine.toLowerCase().startsWith("get") || clientLine.toLowerCase().startsWith("post")) {
					hitReport.append("\n** CONNECTION " + numHits + " FROM " + s.getInetAddress() + " **\n");
					requestEnv.setRequestLine(clientLine);
					StringTokenizer firstHeaderLine = new StringTokenizer(clientLine);
					method = firstHeaderLine.nextToken();
					requestEnv.setRequestMethod(method);
					fileFromReq = firstHeaderLine.nextToken();
					hitReport.append("  File requested: " + fileFromReq + ".\n");

					// At this point we still just have the raw query string; parse it out to get individual parameters/values
					if (method.toLowerCase().startsWith("get") && fileFromReq.indexOf("?") > 0) {
						// Only GET targets with a ? after the first character are split:
						// "/a?x=1&y" gives query "x=1&y", file "/a" and parameter x=1, while "y"
						// is skipped for lacking =. A pair like "a=b=c" splits at the first =,
						// giving value "b=c".
						int qmIndex = fileFromReq.indexOf("?");
						String rawQuery = fileFromReq.substring(qmIndex + 1);
						requestEnv.setQueryString(rawQuery);
						fileFromReq = fileFromReq.substring(0, qmIndex); // Now the file path is just the stuff before the ?
						StringTokenizer queryTok = new StringTokenizer(rawQuery, "&");
						while (queryTok.hasMoreTokens()) {
							String thisPair = queryTok.nextToken();
							int equalIndex = thisPair.indexOf("=");
							if (equalIndex == -1) {
								continue;
							}
							String name = ServerUtil.decodeQuery(thisPair.substring(0, equalIndex));
							String value = ServerUtil.decodeQuery(thisPair.substring(equalIndex + 1));
							requestEnv.addParameter(name, value);
						} /* while more parameters */
					} /* if GET request */

					requestEnv.setRequestedFile(fileFromReq);
					// The version is the third token, taken after the query handling.
					httpVersion = firstHeaderLine.nextToken();
					requestEnv.setHttpVersion(httpVersion);
				}				

				// Here's where we parse out the useful data from the browser
				else if (clientLine.toLowerCase().startsWith("connection:")) {
					// Each header branch takes the text after the first colon and keeps it only if
					// non-empty; the branches form one else-if chain after the request line, so a
					// line sets at most one field.
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String conn = clientLine.substring(colonIndex + 1);
						if (!conn.equals("")) {
							requestEnv.setConnection(conn);
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("user-agent:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String ua = clientLine.substring(colonIndex + 1);
						if (!ua.equals("")) {
							requestEnv.setHttpUserAgent(ua);
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("pragma:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String prag = clientLine.substring(colonIndex + 1);
						if (!prag.equals("")) {
							requestEnv.setPragma(prag);
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("content-length:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String cl = clientLine.substring(colonIndex + 1);
						if (!cl.equals("")) {
							try {
								// The value is trimmed before parsing; a bad number leaves
								// postLength as it was, 0 unless an earlier Content-Length set it.
								postLength = Integer.parseInt(cl.trim());
							} catch (NumberFormatException nfe) {
								// Do nothing, postLength is 0
							}
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("host:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String host = clientLine.substring(colonIndex + 1);
						if (!host.equals("")) {
							requestEnv.setHostAddress(host);
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("accept:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String accept = clientLine.substring(colonIndex + 1);
						if (!accept.equals("")) {
							requestEnv.setHttpAccept(accept);
						}
					}
				}

				else if (clientLine.toLowerCase().startsWith("authorization:")) {
					int colonIndex = clientLine.indexOf(":");
					if (colonIndex != -1) {
						String authBasic = clientLine.substring(colonIndex + 1).trim(); // Should now look like: Basic djFhm2K==
						// The scheme word before the space is not checked; whatever follows it is
						// passed on, so "Basic abc=" yields "abc=".
						int spaceIndex = authBasic.indexOf(" ");
						if (spaceIndex != -1) {
							String auth = authBasic.substring(spaceIndex + 1).trim();
							if (!auth.equals("")) {
								requestEnv.setAuthorization(auth);
							}
						} /* spaceIndex != -1 */
					} /* colonIndex != -1 */
				} /* else if startsWith("Authorization") */

				
				// This is the end of the header
				if ((clientLine.length() == 0) || (clientLine.charAt(0) == '\r') || (clientLine.charAt(0) == '\n')) {

					// Reached on the blank line. The body is read only for POST, compared ignoring
					// case, and its length counts characters decoded by the reader, not bytes.
					if ("POST".equalsIgnoreCase(requestEnv.getRequestMethod())) {
						StringBuilder postData = new StringBuilder();
						char[] chunk = new char[1024];
						// A single read may return fewer chars than announced, so keep reading
						int charsRead = 0;
						// Asks for at most 1024 chars per call and stops at end of stream; with
						// postLength 2500 and a full body the calls ask for 1024, 1024 and 452.
						while (charsRead < postLength) {
							int n = is.read(chunk, 0, Math.min(chunk.length, postLength - charsRead));
							if (n == -1) break;
							postData.append(chunk, 0, n);
							charsRead += n;
						}
						String body = postData.toString();
						if ((body != null) && (body.length() > 0)) {
							// The body is parsed like a GET query string; for POST the request
							// line's own ? part was never split off, so it stays in the requested
							// file.
							StringTokenizer queryTok = new StringTokenizer(body, "&");
							while (queryTok.hasMoreTokens()) {
								String thisPair = queryTok.nextToken();
								int equalIndex = thisPair.indexOf("=");
								if (equalIndex == -1) continue;
								String name = ServerUtil.decodeQuery(thisPair.substring(0, equalIndex));
								String value = ServerUtil.decodeQuery(thisPair.substring(equalIndex + 1));
								requestEnv.addParameter(name, value);
							}
						}
					} /* if POST request */

					try {
						byte[] responseBytes = server.buildResponse(requestEnv);
						// A null response still gets a full 500 header and a short HTML body, and
						// the request is logged.
						if (responseBytes == null) {
							outstr.write(ServerHeaderManager.getHeader("500", "").getBytes());
							outstr.write("<h1>500</h1><b>Internal Server Error</b>".getBytes());
							ServerLog.log(ServerLog.LOG_ERROR, "500 - Server Error (null response):\n" + requestEnv.toString());
						}
						else {
							outstr.write(responseBytes);
							// The logged line is everything before the first newline, so the
							// response needs one; without it substring throws and the catch below
							// writes a 500 after the bytes already sent.
							String responseString = new String(responseBytes);
							hitReport.append("Returning response line: " + responseString.substring(0, responseString.indexOf("\n")) + "\n" );
						}
					} // try to write response
					catch (Exception exc) {
						outstr.write(ServerHeaderManager.getHeader("500", "").getBytes());
						outstr.write("<h1>500</h1><b>Internal Server Error</b>".getBytes());
						ServerLog.log(ServerLog.LOG_ERROR, "500 - Server Error:\n" + exc.getMessage() + "\n" + requestEnv.toString());
					}
					
					// Close the streams, break off of the connection
					try {
						// If closing fails the method returns; the finally block below still runs.
						if (is != null) is.close();
						if (outstr != null) outstr.close();
					}
					catch (IOException e) {
						return;
					}
					// Ends the read loop after the single response.
					break;
				}
			} // while (true)
        }
        catch (Exception ex) {
            ServerLog.log(ServerLog.LOG_ERROR, "Unable to read/write data: " + ex);
			ex.printStackTrace();
        }	

		finally {
			// Runs on every exit path, matching the increment Server made before start, so a
			// failed request still frees its slot.
			this.server.serverThreadDecrement();
            if (s!=null) {
                try {
					s.close();
					hitReport.append("Done; closed connection.");
					// The hit report is logged only when the socket closes without error.
					ServerLog.log(ServerLog.LOG_MESSAGE, hitReport.toString());
                } catch (IOException e) {
                } finally {
					this.stop();
                }
            }
		}
    } /* method run */

} /* class ServerThread */
