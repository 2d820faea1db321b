package com.obnedor.httpserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class ServerUtil {
    /**
     * Converts a string from HTML/environment-variable style to proper text.  E.g.,
     * "my%20name+is+andy" will return "my name is andy".
     */
    public static String decodeQuery(String query) {
        // Each "+" becomes one space. StringTokenizer skips empty tokens, so "a++b" gives "a b"
        // and a leading or trailing "+" is dropped.
        StringBuffer sb = new StringBuffer(query.length());
        StringTokenizer tok = new StringTokenizer(query,"+");
        int count = 0;
        while (tok.hasMoreTokens()) {
            // Check for preceding space...
            sb.append((++count != 1 ? " " : "")+tok.nextToken());
        }
        query = sb.toString();
        int prct = -1;
        char code;
        String hexString;
        StringBuffer tmpSb;
        int cursor = 0;
        // Percent escapes are decoded left to right, e.g. "my%20name": prct=2, hex "20" is 32,
        // which is a space.
        while ((prct = query.indexOf("%", cursor)) != -1) {
            // Scanning resumes just after the decoded character, so a decoded "%" (from "%25") is
            // not decoded again.
            cursor = prct+1;
            code = ' ';
            try {
                hexString = query.substring(prct+1, prct+3);
                int codeInt = Integer.parseInt(hexString, 16);
                code = (char)codeInt;
            } catch (Exception nfe) {
                ServerLog.log(2, "Error parsing querystring: "+nfe);
                continue;
            }
            tmpSb = new StringBuffer(query.length());
            tmpSb.append(query.substring(0, prct)+code+query.substring(prct+3));
            query = tmpSb.toString();
        }
        return query;
    }
    /**
     * Uses the map to determine the username and password the operative user of the
     * ServerRequestEnvironment should use to gain authentication.
     *
     * Checks for username & password for firstly finding a match in the keys of namePwdCombos
     * and using the value to compare to the password of the current ServerRequestEnvironment.
     */
    public static boolean isAuthenticated(HashMap namePwdCombos, ServerRequestEnvironment sre) {
        String username = sre.getAuthorizationName();
        String password = sre.getAuthorizationPassword();
        if (username != null && password != null) {
            // We need to see whether these match up...
            Set validNames = namePwdCombos.keySet();
            Iterator iter = validNames.iterator();
            String currValidName;
            // Loop through map of names...
            while (iter.hasNext()) {
                currValidName = (String)iter.next();
                if (currValidName.equals(username)) {
                    // We found a match.  Now, we need to see if the password matches...
                    if (password.equals(namePwdCombos.get(currValidName))) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
    /**
     * Reads one byte at a time and widens each byte to a char, so multi-byte characters are not
     * decoded. A read failure is logged and rethrown.
     */
    public static String readFileContents(File file) throws IOException {
        StringBuffer sb;
        BufferedInputStream in = null;
        try {
            // Read the file...
            in = new BufferedInputStream(
                                    new FileInputStream(file));
            int line;
            long fileLength = file.length();
            sb = new StringBuffer((int)fileLength);
            while ((line = in.read()) >= 0) {
                sb.append((char)line);
            }
        } catch (IOException ioe) {
            ServerLog.log(2, "Problem reading file "+file.getPath()+": "+ioe);
            throw ioe;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return sb.toString();
    }
    public static void main(String[] args) {
		String code = args[0];
	}
}
