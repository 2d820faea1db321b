/*
 * ErrorHandler that turns every SAX warning, error and fatal error into a SAXException whose
 * message gives the line number and the parser's message, so even a warning stops the parse.
 */
package com.obnedor.timebox;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TimeErrorHandler
    implements ErrorHandler {
    public void warning(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    public void error(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }
}
