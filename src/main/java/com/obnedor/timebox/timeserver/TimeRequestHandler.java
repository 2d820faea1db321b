/*
 * Base for the web server's page builders: a subclass builds the whole page in performAction from
 * the request and the server preferences. makeTopPageContent and makeBottomPageContent give a
 * shared frame: a header with navigation, then a two-column table whose left cell holds the
 * current-times content. The top part leaves the right cell open and the bottom part closes it, so
 * a page is built as top, then body, then bottom, in that order.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerRequestEnvironment;

abstract public class TimeRequestHandler {

  /**
   * Each handler instance builds its own CurrentTimesRequestHandler, and
   * TimeServerManager.buildResponse creates a new handler for every request, so this is also
   * created once per request.
   */
  CurrentTimesRequestHandler currentTimesHandler = new CurrentTimesRequestHandler();

  abstract public String
    performAction(ServerRequestEnvironment requestEnv,
    TimeServerPrefsContainer prefsContainer) throws Exception;

  public String makeTopPageContent(ServerRequestEnvironment requestEnv) {
    StringBuffer sb = new StringBuffer(1024);
    sb.append("<html>\n"+
      "<head>\n"+
      "<title>TimeBox</title>\n"+
      "<style type=\"text/css\">\n"+
      "<!--\n"+
      "a:link { text-decoration: none };\n"+
      "a:visited { text-decoration: none };\n"+
      ".wideleading { line-height: 20px };\n"+
      "// -->\n"+
      "</style>\n"+
      "</head>\n"+
      "<body bgcolor=\"#CCCCCC\" link=\"#3333CC\" vlink=\"#3333CC\" alink=\"#000099\">\n"+
      "<table border=0 bgcolor=\"#333333\" cellpadding=3 cellspacing=1 width=\"100%\">\n"+
      "  <tr align=\"center\" bgcolor=\"#CCCCCC\">\n"+
      "    <td><font face=\"helvetica,arial\" size=4 color=\"#333333\"><b>TimeBox</b></font></td>\n"+
      "    <td><font face=\"helvetica,arial\" size=2><b><a href=\"/?action=switch\">Switch Activities</a></b></font></td>\n"+
      "    <td><font face=\"helvetica,arial\" size=2><b><a href=\"/?action=summary\">View Summaries</a></b></font></td>\n"+
      "    <td><font face=\"helvetica,arial\" size=2><b><a href=\"/?action=settings\">Project/Task Settings</a></b></font></td>\n"+
      "  </tr>\n"+
      "</table>\n"
     );
    sb.append("\n<table border=0 cellpadding=\"3\" cellspacing=\"8\">");
    // The second cell is left open to hold the page body, and makeBottomPageContent starts with
    // the matching </td></tr></table>.
    sb.append("<tr><td>"+currentTimesHandler.getContent(requestEnv)+"</td><td>");
    return sb.toString();
  }

  public String makeBottomPageContent(ServerRequestEnvironment requestEnv) {
    StringBuffer sb = new StringBuffer(512);
    // Closes the cell, row and table left open by makeTopPageContent before the footer ends the
    // body and html elements.
    sb.append("</td></tr></table>\n");
    sb.append(
      "\n <table border=0 bgcolor=\"#333333\" cellpadding=3 cellspacing=1 width=\"100%\">\n"+
      "  <tr align=\"center\" bgcolor=\"#CCCCCC\">\n"+
      "    <td><a href=\"/?action=switch\"><font face=\"helvetica,arial\" size=2><b>Switch Activities</b></font></a></td>\n"+
      "    <td><a href=\"/?action=summary\"><font face=\"helvetica,arial\" size=2><b>View Summaries</b></font></a></td>\n"+
      "    <td><a href=\"/?action=settings\"><font face=\"helvetica,arial\" size=2><b>Project/Task Settings</b></font></a></td>\n"+
      "  </tr>\n"+
      "</table>\n"+
      "</body>\n"+
      "</html>"
    );
    return sb.toString();
  }
}
