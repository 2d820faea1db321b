/*
 * Shared HTML fragments and strings for the embedded web server's pages. HEADER_HTML opens the
 * html and body elements and draws the navigation bar. FOOTER_HTML repeats the bar and closes body
 * and html, so the two must surround any page body. TimeServerManager.buildResponse joins them
 * around STANDARD_FONT_TAG and SYMBOL_ERROR to build its error page.
 */
package com.obnedor.timebox.timeserver;

public class TSConstants {

  public static final String STANDARD_FONT = "helvetica,arial";
  /**
   * Opens a font element without closing it, so whoever appends this must add the matching
   * </font>, as buildResponse does.
   */
  public static final String STANDARD_FONT_TAG = "<font face=\"helvetica,arial\" size=2>";

  public static final String PARAM_UNREGISTERED = "unregistered";
  public static final String PARAM_UNREGISTERED_VALUE = "Unregistered TimeBox";
  /**
   * Joins the two words with a tab character rather than the space used in
   * PARAM_UNREGISTERED_VALUE.
   */
  public static final String PARAM_UNREGISTERED_DISPLAY = "Unregistered"+"\t"+"TimeBox";

  public static final String SYMBOL_ERROR =
    "<font size=\"+2\" face=\"helvetica,arial\" color=\"red\"><b>!&nbsp;</b></font>";

  /**
   * Each link puts an action value on the root path, and those values match TimeServerManager's
   * ACTION_SWITCH, ACTION_SUMMARY and ACTION_SETTINGS, which buildResponse uses to pick a handler.
   */
  public static final String HEADER_HTML = 
   "<html>\n"+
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
;
  public static final String FOOTER_HTML = 
    "\n <table border=0 bgcolor=\"#333333\" cellpadding=3 cellspacing=1 width=\"100%\">\n"+
    "  <tr align=\"center\" bgcolor=\"#CCCCCC\">\n"+
    "    <td><a href=\"/?action=switch\"><font face=\"helvetica,arial\" size=2><b>Switch Activities</b></font></a></td>\n"+
    "    <td><a href=\"/?action=summary\"><font face=\"helvetica,arial\" size=2><b>View Summaries</b></font></a></td>\n"+
    "    <td><a href=\"/?action=settings\"><font face=\"helvetica,arial\" size=2><b>Project/Task Settings</b></font></a></td>\n"+
    "  </tr>\n"+
    "</table>\n"+
    "</body>\n"+
    "</html>";

}
