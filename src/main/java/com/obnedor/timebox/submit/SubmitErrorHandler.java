/*
 * SAX error handler that turns every parser callback, warnings included, into a SAXException
 * carrying the line number and parser message, so any reported problem stops the parse.
 */
package com.obnedor.timebox.submit;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SubmitErrorHandler implements ErrorHandler
{
    public SubmitErrorHandler()
    {
        super();
    }

    /**
     * Warnings are escalated exactly like errors, so a document that only triggers a warning still
     * fails to parse.
     */
    public void warning( SAXParseException ex ) throws SAXException
    {
        throw new SAXException( "Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage() );
    }

    public void error( SAXParseException ex ) throws SAXException
    {
        throw new SAXException( "Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage() );
    }

    public void fatalError( SAXParseException ex ) throws SAXException
    {
        throw new SAXException( "Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage() );
    }

}
