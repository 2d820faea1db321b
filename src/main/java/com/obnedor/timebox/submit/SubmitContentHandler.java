/*
 * Collects, from one SAX parse of a results document, the date attribute of each Day element and
 * the name attribute of each BadProject and BadTask element into three lists. When the document
 * ends, all three lists go to the ResponseListener. startDocument must run before any element
 * arrives, because it creates the lists. Any warning, error or fatal error ends the parse with a
 * SAXException that carries the line number.
 */
package com.obnedor.timebox.submit;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.entities.DayEntity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SubmitContentHandler extends DefaultHandler {
    private Locator locator;
    /**
     * These three lists stay null until startDocument runs. Each list keeps its values in document
     * order, and duplicates are kept.
     */
    private List dateList;
    private List badProjectList;
    private List badTaskList;
    
    private ResponseListener listener;
    
    /**
     * The submit DTD is written to the working directory under the name submitresults.dtd, built
     * as "" + "submit" + "results.dtd", so a parser can resolve it. A failure is only shown to the
     * user, and the handler is still built.
     */
    public SubmitContentHandler(ResponseListener rl) {
        listener = rl;
        try {
            SubmitDtdWriter.writeDtdIfNotExist("", SubmitDtdWriter.DTD_SUBMIT);
        } catch (Exception e) {
            ExceptionManager.showException("There was an error creating the DTD file." , e);
        }
    }
    
    public SubmitContentHandler() {
        this(null);
    }
    
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }
    
    public void startDocument() throws SAXException {
        // New lists are made for each parse, so a reused handler starts empty. Lists already
        // handed to the listener are not changed by a later parse.
        dateList = new ArrayList();
        badProjectList = new ArrayList();
        badTaskList = new ArrayList();
    }
        
    public void processingInstruction(String target, String data)
        throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
    }

    public void endPrefixMapping(String prefix)
        throws SAXException {
    }

    public void startElement(String namespaceURI, String localName,
                              String rawName, Attributes atts)
            throws SAXException {
        
        // Deal with specific tags.
        
        if (localName.equals("Day")) {
            // Element names are matched case-sensitively on the local name, but attribute names
            // are matched ignoring case. An element without a matching attribute adds nothing.
            for (int i = 0; i < atts.getLength(); i++) {
                // Check to see if date localName.
                if (atts.getLocalName(i).equalsIgnoreCase("date")) {
                    // Add date to list.
                    dateList.add(DayEntity.convertMonthIntToMonthAbbr(atts.getValue(i)));
                }
            }
        } else if (localName.equals("BadProject")) {
            for (int i = 0; i < atts.getLength(); i++) {
                // Check to see if proj localName.
                if (atts.getLocalName(i).equalsIgnoreCase("name")) {
                    // Add proj to list.
                    badProjectList.add(atts.getValue(i));
                }
            }        
        } else if (localName.equals("BadTask")) {
            for (int i = 0; i < atts.getLength(); i++) {
                // Check to see if task localName.
                if (atts.getLocalName(i).equalsIgnoreCase("name")) {
                    // Add task to list.
                    badTaskList.add(atts.getValue(i));
                }
            }        
        }
    }

    public void characters(char[] ch, int start, int end)
        throws SAXException {
    }

    public void endElement(String namespaceURI, String localName, String rawName)
        throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int end)
        throws SAXException {
    }

    public void skippedEntity(String name)
        throws SAXException {
    }

    public void endDocument() throws SAXException {
        // Set response.
        listener.setResponse(dateList, badProjectList, badTaskList);
    }

        
    /** Change warning to SAXException so that the parse method and hence the overall transaction
     *  will abort with the exception.
     * @see org.xml.sax.ErrorHandler#warning(SAXParseException)
     */
    public void warning(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }
    /**
     * Recoverable errors, such as validity violations, are rethrown too, so the parse stops
     * instead of continuing. getLineNumber gives -1 when no line is known.
     */
    public void error(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
	}
    public void fatalError(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
	}
}
