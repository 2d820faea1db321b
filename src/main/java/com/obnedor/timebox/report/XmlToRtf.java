/*
 * Converts the time-report XML held by a Report into RTF text by SAX-parsing it with this class as
 * the handler. convert copies the report's options into a fresh instance and starts the parse; the
 * element callbacks then build per-day, per-week and whole-report minute tables and write
 * formatted lines through the add* helpers into rtfBuffer. Per-element state (current project,
 * task, notes and the character buffer) is set in startElement and consumed in endElement, so a
 * DayTotal's text must finish before its end tag. endDocument writes the grand totals and closes
 * the RTF group that the header opens.
 */
package com.obnedor.timebox.report;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeTracker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToRtf extends DefaultHandler
{
  private String rtfHeader = "{\\rtf1\\ansi\\ansicpg1252\\uc1\\deff0\\stshfdbch0"
	+ "\\stshfloch0\\stshfhich0\\stshfbi0\\deflang1033\\deflangfe1033"
	+ "{\\fonttbl{\\f0\\froman\\fcharset0\\fprq2{\\*\\panose 02020603050405020304}Times New Roman;}"
	+ "{\\f1\\fswiss\\fcharset0\\fprq2{\\*\\panose 020b0604020202020204}Arial;}}";


  /**
   * Collects element text; characters appends only while it is non-null, so endElement nulls it
   * after a DayTotal or Notes to stop later whitespace from piling up.
   */
  private StringBuffer sb = new StringBuffer();
  private StringBuffer rtfBuffer = new StringBuffer(rtfHeader);


  private String currProject;
  private String currTask;
  private String currNotes;
  private TimeMatrix timeMatrix;

  /**
   * Selects the summary layout: 0 lists totals per project, 1 per task, and any other value lists
   * each project with a per-task breakdown.
   */
  private int reportOn;
  private String heading;

  /**
   * Accumulate minutes across a WeekOf element and across the whole document. They are filled only
   * when includeTotals is true, so otherwise the total sections print empty lines.
   */
  private TimeMatrix weekTotals = new TimeMatrix();
  private TimeMatrix grandTotals = new TimeMatrix();
  private boolean doWeekTotal = false;
  private boolean doGrandTotal = false;
  private boolean doNotes = false;

  private String[] fonts = { "\\f0",
	"\\f1" };


  /**
   * Return the rtf equivalent of the report xml in the given Report.
   */
  public static String convert (Report r)
  {
    // A new handler per call keeps the buffers and totals from leaking between reports.
    XmlToRtf converter = new XmlToRtf();
    converter.reportOn = r.getReportOn();
    converter.heading = r.getReportHeading();
    converter.doWeekTotal = r.includeTotals();
    converter.doGrandTotal = r.includeTotals();
    converter.doNotes = r.includeNotes();

    String xml = r.getReport();
    try{
	SAXParserFactory parserFactory = SAXParserFactory.newInstance ();
	parserFactory.setValidating (false);
	parserFactory.setNamespaceAware (true);
	// don't resolve external entities
	parserFactory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
	parserFactory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
	SAXParser parser = parserFactory.newSAXParser ();
    
	// resolve relative references against the cwd (system property user.dir)
	String prop = System.getProperty("user.dir");
	String sysId = (new File(prop)).toURL().toExternalForm();
	InputSource is = new InputSource (new StringReader (xml));
	is.setSystemId (sysId);
	// The handler passed here also acts as the error handler, so warning, error and fatalError
	// below abort the parse.
	parser.parse (is, converter);
    } catch ( IOException ioe ) {
	ExceptionManager.showException ( "There was an error displaying this report.", ioe );
    } catch ( SAXException se ) {
	ExceptionManager.showException ( "There was an error displaying this report.", se );
    } catch ( Exception e )  {
	ExceptionManager.showException ( "There was an error displaying this report.", e );
    }
    // Returned even after an error, in which case the RTF holds only what was written before the
    // failure and lacks the closing brace from endDocument.
    return converter.rtfBuffer.toString();
  }


  /**
   * Implement parsing callbacks.
   */
  public void setDocumentLocator (Locator locator)
  {
  }
  /**
   * Resets the grand totals and writes the heading only when it has non-blank text.
   */
  public void startDocument () throws SAXException
  {
    grandTotals.clearAll();
    if (heading!=null && !"".equals(heading.trim()))
      addHeader( heading );
  }
  public void processingInstruction (String target, String data) throws SAXException
  {
  }
  public void startPrefixMapping (String prefix, String uri) throws SAXException
  {
  }
  public void endPrefixMapping (String prefix) throws SAXException
  {
  }

  public void startElement (String namespaceURI, String localName, String rawName, 
                             Attributes atts) throws SAXException
  {
    int i;
    String thisDate;
    // Writes one "Week of <date>" heading for each attribute named date (compared
    // case-insensitively).
    if (localName.equals("WeekOf")) {
	for (i=0;i<atts.getLength();i++) {
	    if (atts.getLocalName(i).equalsIgnoreCase("date")) {
		thisDate = atts.getValue(i);
		addWeek("Week of " + thisDate);
	    } 
	}
    }
    else if (localName.equals("Day")) {
	for (i=0;i<atts.getLength();i++) {
	    if (atts.getLocalName(i).equalsIgnoreCase("date")) {
		thisDate = atts.getValue(i);
		addDay("    " + thisDate);
	    }
	}	
	// A fresh matrix per Day makes the day summary show only that day's DayTotal entries.
	timeMatrix = new TimeMatrix();
    }
    else if (localName.equals("DayTotal")) {
	// Clears the buffer so only this DayTotal's text, e.g. "2:30", is parsed at its end tag.
	sb = new StringBuffer();
	currProject = null;
	currTask = null;
	for (i=0;i<atts.getLength();i++) {
	    // A DayTotal without a project or task attribute leaves that value null.
	    if (atts.getLocalName(i).equalsIgnoreCase("project")) {
		currProject = atts.getValue(i);
	    } else if (atts.getLocalName(i).equalsIgnoreCase("task")) {
		currTask = atts.getValue(i);
	    }
	}	
    }
    else if (localName.equals("Notes") && doNotes)
	sb = new StringBuffer();
  }


  /**
   * SAX may split an element's text over several calls; the third argument is a character count,
   * and each chunk is appended in order.
   */
  public void characters (char[] ch, int start, int end) throws SAXException
  {
    if (sb!=null)
	sb.append(ch, start, end);
  }


  public void endElement (String namespaceURI, String localName, String rawName) throws SAXException
  {
    String total;
    Float flt;
    float f;
    if (localName.equals("WeekOf")) {
      // The week block prints its header, then a summary built from weekTotals in the same layout
      // as the day summary; it is emptied afterwards so the next week starts from zero.
      addWeekTotalHeader();
      if (reportOn==0) {
	StringBuffer sb2 = new StringBuffer("        ");
	List projs = weekTotals.getAllTypes();
	Iterator iter = projs.iterator();
	int count=0;
	while (iter.hasNext()) {
	  String thisProj = (String)iter.next();
	  if (count++!=0)
	    sb2.append(", ");
	  sb2.append(thisProj);
	  sb2.append(" = ");
	  String s = TimeTracker.makeDisplayTime( weekTotals.getTypeMinutes(thisProj).floatValue() );
	  sb2.append( s );
	}
	addText(sb2.toString());
      } 		
      else if (reportOn==1) {
	StringBuffer sb2 = new StringBuffer("        ");
	List tasks = weekTotals.getAllTasks();
	Iterator iter = tasks.iterator();
	int count=0;
	while (iter.hasNext()) {
	  String thisTask = (String)iter.next();
	  if (count++!=0)
	    sb2.append(", ");
	  sb2.append(thisTask);
	  sb2.append(" = ");
	  String s = TimeTracker.makeDisplayTime( weekTotals.getTaskMinutes(thisTask).floatValue() );
	  sb2.append( s );
	}
	addText(sb2.toString());
      } else {
	// Tasks come from the whole matrix rather than from the project, so each project line lists
	// every task seen, with that project's minutes for each.
	List projs = weekTotals.getAllTypes();
	Iterator iter = projs.iterator();
	int projCount=0;
	while (iter.hasNext()) {
	  String projKey = (String)iter.next();
	  addText("        " + projKey + ": ", false);
	  addTotal( TimeTracker.makeDisplayTime( weekTotals.getTypeMinutes(projKey).floatValue() ) );
	  List tasks = weekTotals.getAllTasks();
	  Iterator iter2 = tasks.iterator();
	  int count = 0;
	  StringBuffer sb2 = new StringBuffer("            ");
	  while (iter2.hasNext()) {
	    String taskKey = (String)iter2.next();
	    if (count++!=0)
	      sb2.append(", ");
	    sb2.append(taskKey);
	    sb2.append(" = ");
	    f = weekTotals.getTypeTaskMinutes(projKey, taskKey);
	    // Adds one space before cells under 600 minutes (ten hours): 90 minutes gets it, 615 does
	    // not.
	    if (f<600.0)
	      sb2.append(" ");
	    String s = TimeTracker.makeDisplayTime( f );
	    sb2.append( s );
	  }
	  addText(sb2.toString());
	}
      }
      if (doWeekTotal)
	weekTotals.clearAll();
    } 
    else if (localName.equals("DayTotal")) {
      // The text is turned into minutes, e.g. "2:30" gives 150, and recorded in the day matrix.
      total = sb.toString();
      flt = makeFloatFromTotal(total);
      // With no project the entry is filed under the empty project name; with a project but no
      // task it is filed under the task "Not specified".
      if (currProject == null) {
	timeMatrix.put("", currTask, flt);
	if (doWeekTotal) {
	  f = weekTotals.getTaskMinutes(currTask);
	  weekTotals.put("", currTask, new Float(flt.floatValue() + f));
	}
	if (doGrandTotal) {
	  f = grandTotals.getTaskMinutes(currTask);
	  grandTotals.put("", currTask, new Float(flt.floatValue() + f));
	}
      } else if (currTask == null) {
	timeMatrix.put(currProject, "Not specified", flt);
	if (doWeekTotal) {
	  f = weekTotals.getTypeMinutes(currProject);
	  weekTotals.put(currProject, "Not specified", new Float(flt.floatValue() + f));
	}
	if (doGrandTotal) {
	  f = grandTotals.getTypeMinutes(currProject);
	  grandTotals.put(currProject, "Not specified", new Float(flt.floatValue() + f));
	}
      } else {
	timeMatrix.put(currProject, currTask, flt);
	if (doWeekTotal) {
	  f = weekTotals.getTypeTaskMinutes(currProject, currTask);
	  // Adds to the value already stored for this project and task, so 60 minutes on one day and
	  // 90 on another give a week cell of 150.
	  weekTotals.put(currProject, currTask, new Float(flt.floatValue() + f));
	}
	if (doGrandTotal) {
	  f = grandTotals.getTypeTaskMinutes(currProject, currTask);
	  grandTotals.put(currProject, currTask, new Float(flt.floatValue() + f));
	}
      }
      // Stops characters from collecting text until the next DayTotal or Notes start.
      sb = null;
    }
    else if (localName.equals("Day")) {
	if (reportOn==0) {
	    StringBuffer sb2 = new StringBuffer("        ");
	    List projs = timeMatrix.getAllTypes();
	    Iterator iter = projs.iterator();
	    int count=0;
	    while (iter.hasNext()) {
		String thisProj = (String)iter.next();
		if (count++!=0)
		    sb2.append(", ");
		sb2.append(thisProj);
		sb2.append(" = ");
		String s = TimeTracker.makeDisplayTime(
					timeMatrix.getTypeMinutes(thisProj).floatValue() );
		sb2.append( s );
	    }
	    addText(sb2.toString());
	} 		
	else if (reportOn==1) {
	    StringBuffer sb2 = new StringBuffer("        ");
	    List tasks = timeMatrix.getAllTasks();
	    Iterator iter = tasks.iterator();
	    int count=0;
	    while (iter.hasNext()) {
		String thisTask = (String)iter.next();
		if (count++!=0)
		    sb2.append(", ");
		sb2.append(thisTask);
		sb2.append(" = ");
		String s = TimeTracker.makeDisplayTime(
					timeMatrix.getTaskMinutes(thisTask).floatValue() );
		sb2.append( s );
	    }
	    addText(sb2.toString());
	} else {
	    List projs = timeMatrix.getAllTypes();
	    Iterator iter = projs.iterator();
	    int projCount=0;
	    while (iter.hasNext()) {
		String projKey = (String)iter.next();
		addText("        " + projKey + ": ", false);
		addTotal( TimeTracker.makeDisplayTime(
				    timeMatrix.getTypeMinutes(projKey).floatValue() ) );
		List tasks = timeMatrix.getAllTasks();
		Iterator iter2 = tasks.iterator();
		int count = 0;
		StringBuffer sb2 = new StringBuffer("            ");
		while (iter2.hasNext()) {
		    String taskKey = (String)iter2.next();
		    if (count++!=0)
			sb2.append(", ");
		    sb2.append(taskKey);
		    sb2.append(" = ");
		    f = timeMatrix.getTypeTaskMinutes(projKey, taskKey);
		    if (f<600.0)
			sb2.append(" ");
		    String s = TimeTracker.makeDisplayTime( f );
		    sb2.append( s );
		}
		addText(sb2.toString());
	    }
	}
	// The Notes label is printed for every Day; the text follows only when a non-blank Notes
	// element was captured inside this Day.
	addText("        Notes: ");
	if (!(currNotes==null || currNotes.trim().equals("")))
	    addText("            " + currNotes);
	// Cleared so one day's notes are never printed under a later day.
	currNotes = null;
    } 
    else if (localName.equals("Notes") && doNotes) {
	// Captured only when notes are requested, since startElement resets the buffer only in that
	// case.
	currNotes = sb.toString();
	sb = null;
    }
}



  public void ignorableWhitespace (char[] ch, int start, int end) throws SAXException
  {
  }
  public void skippedEntity (String name) throws SAXException
  {
  }
  public void endDocument () throws SAXException
  {
    // Grand totals use the week heading style and the same three layouts as the week and day
    // summaries.
    addWeek("Grand Totals");
    if (reportOn==0) {
      StringBuffer sb2 = new StringBuffer("        ");
      List projs = grandTotals.getAllTypes();
      Iterator iter = projs.iterator();
      int count = 0;
      while (iter.hasNext()) {
	String thisProj = (String)iter.next();
	if (count++!=0)
	  sb2.append(", ");
	sb2.append(thisProj);
	sb2.append(" = ");
	String s = TimeTracker.makeDisplayTime( grandTotals.getTypeMinutes(thisProj).floatValue() );
	sb2.append( s );
      }
      addText(sb2.toString());
    } 
    else if (reportOn==1) {
      StringBuffer sb2 = new StringBuffer("        ");
      List tasks = grandTotals.getAllTasks();
      Iterator iter = tasks.iterator();
      int count = 0;
      while (iter.hasNext()) {
	String thisTask = (String)iter.next();
	if (count++!=0)
	  sb2.append(", ");
	sb2.append(thisTask);
	sb2.append(" = ");
	String s = TimeTracker.makeDisplayTime( grandTotals.getTaskMinutes(thisTask).floatValue());
	sb2.append( s );
      }
      addText(sb2.toString());
    } else {
      List projs = grandTotals.getAllTypes();
      Iterator iter = projs.iterator();
      int projCount=0;
      while (iter.hasNext()) {
	String projKey = (String)iter.next();
	addText("        " + projKey + ": ", false);
	addTotal( TimeTracker.makeDisplayTime( grandTotals.getTypeMinutes(projKey).floatValue() ));
	List tasks = grandTotals.getAllTasks();
	Iterator iter2 = tasks.iterator();
	int count = 0;
	StringBuffer sb2 = new StringBuffer("            ");
	while (iter2.hasNext()) {
	  String taskKey = (String)iter2.next();
	  if (count++!=0)
	    sb2.append(", ");
	  sb2.append(taskKey);
	  sb2.append(" = ");
	  float f = grandTotals.getTypeTaskMinutes(projKey, taskKey);
	  if (f<600.0)
	    sb2.append(" ");
	  String s = TimeTracker.makeDisplayTime( f );
	  sb2.append( s );
	}
	addText(sb2.toString());
      }
    }
    // Closes the group opened by rtfHeader; without it the document is left unbalanced.
    rtfBuffer.append("}");
  }


  /**
   * Implement ErrorHandler
   */
  public void warning (SAXParseException ex) throws SAXException
  {
    // Warnings are escalated as well, so any parser complaint ends the conversion and reaches the
    // message shown by convert.
    throw new SAXException("Error parsing the XML file on line "
                    + ex.getLineNumber() + ": " + ex.getMessage());
  }
  public void error (SAXParseException ex) throws SAXException
  {
    throw new SAXException("Error parsing the XML file on line "
                    + ex.getLineNumber() + ": " + ex.getMessage());
  }
  public void fatalError (SAXParseException ex) throws SAXException
  {
    throw new SAXException("Error parsing the XML file on line "
                    + ex.getLineNumber() + ": " + ex.getMessage());
  }



  /**
   * Bold Arial at 16 points; addWeek adds underline, addDay and addWeekTotalHeader use 12 points,
   * and addText and addTotal use plain or italic Times New Roman at 10 points.
   */
  private void addHeader(String text)
  {
    doAppend(true, false, false, 1, 16, text, true);
  }
  private void addWeek(String text)
  {
    doAppend(true, true, false, 1, 16, text, true);
  }
  private void addDay(String text)
  {
    doAppend(true, false, false, 1, 12, text, true);
  }
  private void addWeekTotalHeader()
  {
    doAppend(true, false, false, 1, 12, "    Week Totals", true);
  }
  private void addText(String text)
  {
    addText(text, true);
  }
  /**
   * brk false leaves the line open so a total can follow on the same line, as the project lines
   * do.
   */
  private void addText(String text, boolean brk)
  {
    doAppend(false, false, false, 0, 10, text, brk);
  }
  private void addTotal(String text)
  {
    doAppend(false, false, true, 0, 10, text, true);
  }


  // Method to do all the work.
  private void doAppend(boolean bold, boolean underline, boolean italic, int font, 
			int fontsize, String text, boolean lineBreak)
  {
    // Each piece is wrapped in its own group so its bold, underline, italic and size settings end
    // at the closing brace.
    rtfBuffer.append("{");
    if (bold)
       rtfBuffer.append("\\b");
    if (underline)
      rtfBuffer.append("\\ul");
    if (italic)
      rtfBuffer.append("\\i");
    rtfBuffer.append("\\fs");
    // RTF font sizes are in half-points, so 16 becomes \fs32.
    rtfBuffer.append(fontsize*2);
    rtfBuffer.append(fonts[font]);
    // The space ending this string terminates the last control word so the text that follows is
    // not read as part of it.
    rtfBuffer.append("\\insrsid5119802\\charrsid5119802 ");
    rtfBuffer.append(escapeRtf(text));
    if (lineBreak)
      rtfBuffer.append(" \\par ");
    rtfBuffer.append("}");
  }

  private static String escapeRtf(String text)
  {
    StringBuffer out = new StringBuffer();
    for (int i=0;i<text.length();i++) {
      char c = text.charAt(i);
      // Backslash and braces are RTF syntax characters and are escaped with a backslash to appear
      // literally.
      if (c=='\\' || c=='{' || c=='}')
        out.append('\\').append(c);
      else if (c>127)
        out.append("\\u").append((int)(short)c).append('?');
      else
        out.append(c);
    }
    return out.toString();
  }

  private Float makeFloatFromTotal(String total)
  {
    // Expects hours and minutes separated by a colon: "1:45" gives 60 + 45 = 105 minutes. Text
    // without a colon or with non-digits (including surrounding whitespace) throws a runtime
    // exception that ends the parse and is caught in convert.
    int colonLoc = total.indexOf(":");
    int hour = Integer.parseInt(total.substring(0, colonLoc));
    hour *= 60;
    int min = Integer.parseInt(total.substring(colonLoc+1));
    float totalFlt = hour + min;
    return new Float(totalFlt);
  }

}
