package com.obnedor.timebox.timeserver;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Project;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the main class that holds data about the web server preferences.
 * It can write itself to XML and read itself from XML.
 */

public class TimeServerPrefsContainer extends DefaultHandler{

    /**
     * Default port number
     */

    private int port = TimeServerManager.port;
    
    /**
     * User's name
     */

    private String name;
    
    /**
     * User's password
     */
    
    
    private String password;
    
    /**
     * true if the web server should autostart
     */
    
    
    private boolean webserverStarts = false;
    
    /**
     * true if the WAP server should autostart
     */
    
    
    private boolean wapserverStarts = false;
    
    private final String NAME = "name";
    private final String PASSWORD = "password";
    private final String WEBSERVER_STARTS = "webserverStarts";
    private final String PORT = "port";
    private final String WAPSERVER_STARTS = "wapserverStarts";
    private final String PREFS = "prefs";

    /////////////// start xml tags/attributes

    private final String XML_PREFS = "prefs";
    private final String XML_WEBSERVER_STARTS = "webserver_starts";
    private final String XML_WAPSERVER_STARTS = "wapserver_starts";
    private final String XML_PORT = "port";
    private final String XML_NAME = "name";
    private final String XML_PASSWORD ="password";
    private static final String dtdFileName = "timeserverprefs.dtd";

    /////////////// end xml tags/attributes

    private Locator locator;
    private Hashtable dayTimesMap;


    private String currentType;

    private StringBuffer sb;

    private Project at;
  

    /**
     * You must call setters to set the parameters of this class
     * if you construct it using this constructor.
     */

    public TimeServerPrefsContainer(){
    };

    /**
     * This constructor constructs an instance of this class from
     * a HashMap, as read from the older serialized prefs file.
     */

    public TimeServerPrefsContainer(HashMap hm){
        // A missing key leaves name or password null. A value of another type throws
        // ClassCastException.
        setName((String)hm.get("name"));
        setPassword((String)hm.get("password"));

        // The serialized map holds the port as an Integer. When it is absent, the default from
        // TimeServerManager.port stays.
        Integer portIgr = (Integer) hm.get("port");
        if (portIgr != null) {
            setPort(portIgr);
        }
    }

    /**
     * set the name parameter
     * @param n the name
     */

    public void setName(String n){
        name = n;
    }

    /**
     * get the name parameter
     * @return the name
     */

    public String getName(){
        return name;
    }

    /**
     * set the password parameter
     * @param p the password
     */

    public void setPassword(String p){
        password = p;
    }

    /**
     * get the password parameter
     * @return the password
     */

    public String getPassword(){
        return password;
    }

    /**
     * set whether the web server should autostart
     * @param b
     */

    public void setWebserverStarts(boolean b){
        webserverStarts = b;
    }

    /**
     * whether the web server should autostart
     * @return true if the web servers should autostart
     */

    public boolean webserverStarts(){
        return webserverStarts;
    }

    /**
     * set the given port
     * @param p the port
     */

    public void setPort(int p){
        port = p;
    }

    /**
     * get the given port
     * @return the port
     */

    public int getPort(){
        return port;
    }

    /**
     * set whether the WAP server should autostart
     * @param b
     */

    public void setWapserverStarts(boolean b){
        wapserverStarts = b;
    }

    /**
     * whether the WAP server should autostart
     * @return true if the WAP servers should autostart
     */

    public boolean wapserverStarts(){
        return wapserverStarts;
    }

    /**
     * convenience method to wrap the cdata
     * @param s the string to be wrapped in CDATA
     * @return String wrapped in CDATA
     */

    public String makeCdata(String s){
        return "<![CDATA[" + s + "]]>";
        
    }
    /**
     * Convert this object to XML, as a String
     * @return the XML String representing this
     */

    public String toXml(){
        StringBuffer sb = new StringBuffer();
        // The declaration names no encoding, so readers assume UTF-8, which is the charset
        // savePrefsContainer in TimeServerPrefsFactory writes with.
        sb.append("<?xml version=\"1.0\"?>\n");
        // The DOCTYPE names timeserverprefs.dtd by a relative path, which resolves against the
        // system id given to the parser.
        sb.append("<!DOCTYPE TimeServer:");
        sb.append(XML_PREFS);
        sb.append(" SYSTEM \"");
        sb.append(dtdFileName);
        sb.append("\">\n");
        sb.append("<TimeServer:");
        sb.append(XML_PREFS);
        sb.append(" xmlns:TimeServer=\"http://www.timebox.example\" ");

        // Attribute values are written without escaping. An int and the literals true or false
        // need none.
        sb.append(XML_PORT);
        sb.append("=\"");
        sb.append(String.valueOf(getPort()));
        sb.append("\" ");

        sb.append(XML_WEBSERVER_STARTS);
        sb.append("=\"");
        sb.append(webserverStarts()?"true":"false");
        sb.append("\" ");

        sb.append(XML_WAPSERVER_STARTS);
        sb.append("=\"");
        sb.append(wapserverStarts()?"true":"false");
        sb.append("\">\n");

        sb.append("\t<TimeServer:"); sb.append(XML_NAME); sb.append(">");
        // Name and password are encoded with TBUtils.passEncode here and decoded with
        // TBUtils.passDecode in endElement, so both sides must change together.
        sb.append(makeCdata(TBUtils.passEncode(getName()))); 
        sb.append("</TimeServer:"); sb.append(XML_NAME); sb.append(">\n");
        
        sb.append("\t<TimeServer:"); sb.append(XML_PASSWORD); sb.append(">"); 
        sb.append(makeCdata(TBUtils.passEncode(getPassword())));
        sb.append("</TimeServer:"); sb.append(XML_PASSWORD); sb.append(">\n");

        sb.append("</TimeServer:"); sb.append(XML_PREFS); sb.append(">");
        return sb.toString();

    }

    /**
     * Convert this class to XML, as a byte[]
     * @return this class represented by XML
     */

    public byte[] toXmlBytes(){
        // getBytes() uses the platform default charset rather than a named one.
        return toXml().getBytes();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /* Reading methods */
    ///////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Called by the xml reader at start doc
     * @param l the locator
     */

    
    public void setDocumentLocator(Locator l){
        locator = l;
    }

    /**
     * Called by the xml reader at start doc
     */

    
    public void startDocument() throws SAXException{
        dayTimesMap = new Hashtable();
    }


    public void processingInstruction(String string, String string1) throws SAXException {
    }




    /**
     * Called by the xml reader
     */

    
    
    public void startPrefixMapping(String string, String string1) throws SAXException {
    }


    
    public void endPrefixMapping(String string) throws SAXException {
    }


    /**
     * Called by the xml reader
     * @param namespaceURI
     * @param localName
     * @param rawName
     * @param atts - the attribute list
     */

    
    public void startElement(String namespaceURI, String localName, 
                             String rawName, Attributes atts) 
        throws SAXException {

        // first the prefs tag
        if (XML_PREFS.equalsIgnoreCase(localName)){

            // parse all the attributes on this tag

            for (int i=0;i<atts.getLength();i++){

                // Names are compared by local name without regard to case, so <TimeServer:prefs>
                // matches as "prefs". Attributes not listed here are skipped.
                if (atts.getLocalName(i).equalsIgnoreCase(XML_WEBSERVER_STARTS)){
                    // Any value other than "true", ignoring case, gives false, so a misspelled
                    // value turns the flag off rather than keeping its current setting.
                    Boolean b = new Boolean(atts.getValue(i));
                    if (b != null){
                        setWebserverStarts(b.booleanValue());
                    }
                }
                else if (atts.getLocalName(i).equalsIgnoreCase(XML_WAPSERVER_STARTS)){
                    Boolean b = new Boolean(atts.getValue(i));
                    if (b != null){
                        setWapserverStarts(b.booleanValue());
                    }
                }
                else if (atts.getLocalName(i).equalsIgnoreCase(XML_PORT)){
                    try {
                        // A non-numeric port leaves the current value, which is
                        // TimeServerManager.port unless it was set earlier.
                        Integer igr = new Integer(atts.getValue(i));
                        if (igr != null){
                            setPort(igr.intValue());
                        }
                    }
                    catch (NumberFormatException nfe){
                        // just ignore the port at this point
                    }
                }
            }
        }

        // now the name
        else if (XML_NAME.equalsIgnoreCase(localName)){
            // Starting a fresh buffer drops whitespace and any other text collected since the
            // previous element.
            sb = new StringBuffer();
        }

        // now the password
        else if (XML_PASSWORD.equalsIgnoreCase(localName)){
            sb = new StringBuffer();
        }
    }

    /*
     * Called by the xml reader
     * @param ch - the char array
     * @param start - the start
     * @param end - the length
     */

    
    public void characters(char[] ch,int start, int end) throws SAXException{
        // Text can arrive before any name or password element has started, so the buffer is
        // created here if it does not exist yet.
        if (sb == null){
            sb = new StringBuffer();
        }
        // The third argument is a length, not an end index. A parser may split one element's text
        // over several calls, which is why the text is appended rather than replaced.
        sb.append(ch, start, end); 
    }


    /**
     * Called by the xml reader
     * @param namespaceURI
     * @param localName
     * @param rawName
     */

    
    public void endElement(String namespaceURI,String localName,String rawName) 
        throws SAXException {

        if (XML_NAME.equalsIgnoreCase(localName)){
            String s = sb.toString();
            try {
                // If decoding throws IllegalArgumentException, the raw text is stored instead.
                s = TBUtils.passDecode(s);
            }
            catch (IllegalArgumentException iae){
            }
            setName(s);
        }
        else if (XML_PASSWORD.equalsIgnoreCase(localName)){
            String s = sb.toString();
            try {
                s = TBUtils.passDecode(s);
            }
            catch (IllegalArgumentException iae){
            }
            setPassword(s);
        }
    }


    
    public void ignorableWhitespace(char[] p1, int p2, int p3) throws SAXException {
    }

    
    public void skippedEntity(java.lang.String name) throws SAXException {
    }

    /**
     * Called by the xml reader
     */

    
    public void endDocument() throws SAXException{
      
    }
    
    /**
     * Used to write a dtd to go with the data file
     * @param dataOutStream the data file stream
     * @throws Exception if anything goes wrong
     */
    
    public void writeDtd(Writer dataOutStream) throws Exception {
        try {
            // The content model requires name followed by password inside prefs, the same order
            // toXml writes them.
            dataOutStream.write("<!ELEMENT TimeServer:" + XML_PREFS + " (TimeServer:" + XML_NAME + ", TimeServer:" + XML_PASSWORD + ")>");
            dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ELEMENT TimeServer:" + XML_NAME + " (#PCDATA)>");
            dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ELEMENT TimeServer:" + XML_PASSWORD + " (#PCDATA)>");
            dataOutStream.write(TimeWriter.lineSep);

            // define attributes
            dataOutStream.write("<!ATTLIST TimeServer:" 
                                +  XML_PREFS + " xmlns:TimeServer CDATA #REQUIRED " +
                                XML_WEBSERVER_STARTS + " (true|false) \"false\" " +
                                XML_WAPSERVER_STARTS + " (true|false) \"false\" " +
                                XML_PORT + " CDATA #REQUIRED>");

            // This closes the writer it was given, so callers must not write to it afterwards.
            dataOutStream.close();
        }
        catch (Exception exc){
            throw exc;
        }
    }

    /**
     * Write the DTD file if it does not exist yet
     * @throws Exception if anything goes awry
     */

    public void writeDtdIfNotExist() throws Exception {
        File dtdFile = new File(dtdFileName);
        // An existing file is kept as it is, even if its content differs from what writeDtd would
        // produce.
        if (dtdFile.exists()){
            return;
        }
        // The DTD is removed when the JVM exits normally, so it lasts only for the session that
        // created it.
        dtdFile.deleteOnExit();
        // The relative path means the file is created in the working directory.
        BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));
        writeDtd(bw);
    }

     /**
     * Remove the .dtd if it exists
     */


    static public void deleteDtdIfExists(){
        File dtdFile = new File(dtdFileName);
        if (dtdFile.exists()){
            dtdFile.delete();
        }
       
    }

    /*
     * Required by DefaultHandler 
     * @param ex the parse exception
     * @throws SAXException if something goes wrong
     */

    
    public void warning(SAXParseException ex) throws SAXException {
        // Warnings, errors and fatal errors all throw, so any of them aborts the parse.
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    /**
     * Required by DefaultHandler 
     * @param ex the parse exception
     * @throws SAXException if something goes wrong
     */

    
    public void error(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }

    /**
     * Required by DefaultHandler 
     * @param ex the parse exception
     * @throws SAXException if something goes wrong
     */


    
    public void fatalError(SAXParseException ex) throws SAXException {
        throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
    }
}
