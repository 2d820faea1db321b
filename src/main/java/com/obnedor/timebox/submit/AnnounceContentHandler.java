/*
 * Collects an announce reply as a SAX handler. Each User element that has both name and id
 * attributes adds an id-to-name entry. The text inside each Message element is stored under its
 * from attribute. startDocument creates fresh maps, and endDocument passes both maps to the
 * listener given at construction. Any parser warning, error or fatal error becomes a SAXException
 * that stops the parse.
 */
package com.obnedor.timebox.submit;

import com.obnedor.exception.ExceptionManager;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public
class AnnounceContentHandler
    extends DefaultHandler
{
    private Locator locator;
    private Map userMap;
    private Map messageMap;
    /**
     * Receives the finished maps in endDocument; the no-argument constructor leaves it null.
     */
    private ResponseListener listener;
    /**
     * The from attribute of the Message element now open; it is reset to null at every element
     * end.
     */
    private String currMsgFrom;
    /**
     * Text gathered since the last element end, shared by all elements and not only messages.
     */
    private StringBuffer currSb = new StringBuffer();


    public AnnounceContentHandler(ResponseListener rl) {
        super();
        this.listener = rl;
        // Makes sure the announce DTD exists before any parse; a failure is reported through
        // ExceptionManager and the handler is still built.
        try {
            SubmitDtdWriter.writeDtdIfNotExist("","announce");
        }
        catch (final Exception e) {
            ExceptionManager.showException("There was an error creating the DTD file.",e);
        }
    }

    public AnnounceContentHandler() {
        this(null);
    }

    public void setDocumentLocator(final Locator locator) {
        this.locator = locator;
    }

    public void startDocument() throws SAXException {
        // New maps for each document, so a handler reused for another reply starts empty instead
        // of merging old entries.
        this.userMap = new HashMap();
        this.messageMap = new HashMap();
    }

    public void processingInstruction(final String target,
                                      final String data)
        throws SAXException
    {
    }

    public void startPrefixMapping(final String prefix,
                                   final String uri)
        throws SAXException
    {
    }

    public void endPrefixMapping(final String prefix)
        throws SAXException
    {
    }

    public void startElement(final String namespaceURI,
                             final String localName,
                             final String rawName,
                             final Attributes atts)
        throws SAXException
    {
        if (localName.equals("User")) {
            String name = null;
            String id = null;
            // Attribute names match without regard to case; if an attribute repeats, the last
            // value wins.
            for (int i=0;i<atts.getLength();i++) {
                if (atts.getLocalName(i).equalsIgnoreCase("name")) {
                    name = atts.getValue(i);
                }
                else if (atts.getLocalName(i).equalsIgnoreCase("id")) {
                    id = atts.getValue(i);
                }
            }
            // A User missing either attribute is skipped; a repeated id replaces the earlier name.
            if ((name != null) && (id != null)) {
                this.userMap.put(id,name);
            }
        }
        else if (localName.equals("Message")) {
            for (int i=0;i<atts.getLength();i++) {
                if (atts.getLocalName(i).equalsIgnoreCase("from")) {
                    this.currMsgFrom = atts.getValue(i);
                }
            }
        }
    }

    public void characters(final char[] ch,
                           final int start,
                           final int end)
        throws SAXException
    {
        // SAX may split one text run over several calls, so the pieces are appended until the
        // element ends; the third argument is a count of chars.
        currSb.append(ch,start,end);
    }

    public void endElement(final String namespaceURI,
                           final String localName,
                           final String rawName)
        throws SAXException
    {
        // Text is kept only while a from value is pending; e.g. a Message with from="7" and text
        // hi stores 7 -> hi, and a second message from 7 replaces it, while text of other elements
        // is dropped.
        if ((currSb.length() > 0) && (this.currMsgFrom != null)) {
            messageMap.put(this.currMsgFrom,currSb.toString());
        }
        currSb.delete(0,currSb.length());
        this.currMsgFrom = null;
    }

    public void ignorableWhitespace(final char[] ch,
                                    final int start,
                                    final int end)
        throws SAXException
    {
    }

    public void skippedEntity(final String name)
        throws SAXException
    {
    }

    public void endDocument()
        throws SAXException
    {
        // Both maps are handed over as built, without copying.
        listener.setUsersOnline(this.userMap,this.messageMap);
    }

    public void warning(final SAXParseException ex)
        throws SAXException
    {
        // Raising here makes even a warning end the parse, with the line number taken from the
        // parse exception.
        throw new SAXException("Error parsing the XML file on line "+ex.getLineNumber()+": "+ex.getMessage());
    }

    public void error(final SAXParseException ex)
        throws SAXException
    {
        throw new SAXException("Error parsing the XML file on line "+ex.getLineNumber()+": "+ex.getMessage());
    }

    public void fatalError(final SAXParseException ex)
        throws SAXException
    {
        throw new SAXException("Error parsing the XML file on line "+ex.getLineNumber()+": "+ex.getMessage());
    }
}
