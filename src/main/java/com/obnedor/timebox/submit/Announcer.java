/*
 * Sends this client's online state and outgoing messages to the announce server and passes the
 * reply body back to the SubmitManager. run builds an XML request from the online flag and the
 * recipient-to-message map. sendData posts it as a form field over a raw socket with Basic
 * authentication, reads response headers until a blank line, and gives the next line to
 * decodeUsersOnline. A non-2xx status or an I/O failure is reported through manager.error instead.
 */
package com.obnedor.timebox.submit;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.httpserver.URLUTF8Encoder;
import com.obnedor.timebox.TimeTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public
class Announcer
    implements Runnable
{
    private String serverAddress;
    private int serverPort;
    private boolean online;
    private String  username;
    private String  password;
    private SubmitManager manager;
    /**
     * Recipient to message text; when null, no Message elements are sent.
     */
    private Map messagesMap;


    public Announcer(final String addr,
                     final int port,
                     final String uid,
                     final String pwd,
                     final boolean online,
                     final Map msgmap,
                     final SubmitManager mgr)
    {
        this.serverAddress = addr;
        this.serverPort = port;
        this.username = uid;
        this.password = pwd;
        this.online = online;
        this.manager = mgr;
        this.messagesMap = msgmap;
    }


    /**
     * Runnable so the network exchange runs on its own thread; both steps run in order on that
     * thread.
     */
    public void run() {
        String allData = constructSubmitString();
        sendData(allData);
    }


    /* Sends all the data in a single request, then hands the body line
     * following the response headers to the manager.
     */
    public void sendData(final String data) {
        // The 256 extra chars leave room for the request line and headers, which end with a blank
        // line before the body.
        final StringBuffer sb = new StringBuffer(data.length()+256);
        sb.append("POST ");sb.append("/announce");sb.append(" HTTP/1.0\n");
        sb.append(getAuth());sb.append("\n");
        sb.append("content-length:");sb.append("-1");sb.append("\n");
        sb.append("user-agent:");sb.append("TimeBox");sb.append(" ");sb.append(TimeTracker.appVersion);sb.append("\n\n");
        // The body is data= followed by the URL-encoded XML.
        sb.append(makeQueryParam("data",data));
        sb.append("\n\n");
        Socket s = null;
        try {
            s = new Socket(serverAddress,serverPort);
            PrintStream psout = new PrintStream(s.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            psout.print(sb.toString());
            // Each line is first checked for an HTTP status; an error status stops reading without
            // calling decodeUsersOnline.
            while (true) {
                String clientLine = in.readLine();
                Exception possibleException = checkResponse(clientLine);
                if (possibleException != null) {
                    manager.error(possibleException);
                    break;
                }
                // A blank line or end of stream marks the end of headers; only the single
                // following line is read as the body, and at end of stream that read yields null.
                if ((clientLine == null) ||
                    (clientLine.length() == 0) ||
                    (clientLine.charAt(0) == '\r') ||
                    (clientLine.charAt(0) == '\n'))
                {
                    clientLine = in.readLine();
                    manager.decodeUsersOnline(clientLine);
                    break;
                }
            }
        }
        catch (IOException ioe) {
            // Any failure to connect, write or read becomes the generic unreachable-server
            // exception.
            manager.error(new AnnounceConnException());
        }
        finally {
            // The socket is closed on every path; a failure while closing is ignored.
            if (s != null) {
                try { s.close();s=null; } catch (IOException ie) {}
            }
            s = null;
        }            
    }


    /**
     * Returns null for lines that are not status lines and for 2xx codes. For "HTTP/1.0 401
     * Unauthorized" the first space is at index 8, so chars 9 to 11 give 401, and that or any
     * other non-2xx code yields an AnnounceConnException.
     */
    private Exception checkResponse(final String s) {
        if (s == null) return null;
        if (s.startsWith("HTTP")) {
            int spaceIndex = s.indexOf(" ");
            String respCode = s.substring(spaceIndex+1,spaceIndex+4);
            if (respCode.startsWith("2")) return null;
            if (respCode.equals("401")) {
                return new AnnounceConnException();
            }
            else return new AnnounceConnException();
        }
        return null;
    }


    public String makeQueryParam(final String key,
                                 final String value)
    {
        new URLUTF8Encoder();
        String s = URLUTF8Encoder.encode(value);
        StringBuffer sb = new StringBuffer(key);
        sb.append("=");sb.append(s);
        return sb.toString();
    }


    /**
     * Builds a Basic authorization header from username:password in Base64, so these credentials
     * travel with every announce.
     */
    public String getAuth() {
        String nameAndPwd = username+":"+password;
        Base64Encoder b = new Base64Encoder(nameAndPwd);
        String nameAndPwdEncoded = b.processString();
        StringBuffer sb = new StringBuffer("Authorization: Basic ");
        sb.append(nameAndPwdEncoded);
        return sb.toString();
    }


    /**
     * The online flag is written as TRUE or FALSE; each map key becomes a to attribute and its
     * value, through String.valueOf, becomes the CDATA text, so a null message is sent as the word
     * null.
     */
    public String constructSubmitString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"?>\n");
        sb.append("<!DOCTYPE Announce:Request SYSTEM \"announcerequest.dtd\">\n");
        sb.append("<Announce:Request xmlns:Announce=\"http://www.obnedor.com/announce\">\n");
        sb.append("  <Announce:Online online=\"");sb.append(online?"TRUE":"FALSE");sb.append("\" />\n");
        if (messagesMap != null) {
            Iterator iter = messagesMap.keySet().iterator();
            while (iter.hasNext()) {
                // Keys are cast to String; a message a]]>b is written as a]]]]><![CDATA[>b, which
                // parses back to a]]>b.
                final String s = (String) iter.next();
                // a "]]>" inside the message would end the CDATA section early, so split it
                sb.append("  <Announce:Message to=\"");sb.append(escapeAttribute(String.valueOf(s)));sb.append("\">");sb.append("<![CDATA[");sb.append(String.valueOf(messagesMap.get(s)).replace("]]>","]]]]><![CDATA[>"));sb.append("]]>");sb.append("</Announce:Message>\n");
            }
        }
        sb.append("</Announce:Request>");
        return sb.toString();
    }


    /**
     * Escapes the five XML special characters so a recipient cannot break out of the attribute;
     * e.g. a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeAttribute(final String value) {
        StringBuffer out = new StringBuffer(value.length()+16);
        for (int i=0;i<value.length();i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
