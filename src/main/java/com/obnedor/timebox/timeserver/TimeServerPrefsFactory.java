package com.obnedor.timebox.timeserver;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * This class is used to create and persist the prefs for the
 * web server.
 */
 
public class TimeServerPrefsFactory {
    /** the prefs container */
    private TimeServerPrefsContainer prefsContainer;
    /** the filename of the serialized version of the prefs */
    private final String prefsFileString = "serverprefs.ser";
    /** the filename of the xml version of the prefs */
    private final String prefsXmlString = TimeWriter.getCurrentAccountDir() + "tserverprefs.xml";

    /**
     * If the prefs have been created, return them,
     * else attempt to spawn a new instance of TimeServerPrefsContainer.
     * If unsuccessful, return an empty container
     * @return the prefs container
     */

    public TimeServerPrefsContainer getPrefsContainerInstance(){
        // A built container is cached and reused. The empty fallback below is not cached, so a
        // later call tries the files again.
        if (prefsContainer != null){
            return prefsContainer;
        }
        if (buildPrefsContainer()){
            return prefsContainer;
        }
        else {
            return new TimeServerPrefsContainer();
        }
    }

    /**
     * Build the prefs container from the XML prefs file, or,
     * if that does not exist, from the older serialized prefs map.
     * @return true if a container is found, otherwise false
     */

    public boolean buildPrefsContainer(){

        boolean retVal = false;

        try {
            File xmlFile = new File(prefsXmlString);
            // The XML file takes precedence. The serialized file is read only when no XML file
            // exists.
            if (xmlFile.exists()){
                try {
                    // The field is set only after parsing succeeds, so a failed parse leaves it
                    // unset and later calls to getPrefsContainerInstance try again.
                    TimeServerPrefsContainer built = new TimeServerPrefsContainer();
                    built.writeDtdIfNotExist();

                    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                    parserFactory.setValidating(false);
                    // Namespace awareness makes startElement receive local names such as prefs
                    // rather than the prefixed TimeServer:prefs.
                    parserFactory.setNamespaceAware(true);
                    // do not resolve external entities
                    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    SAXParser parser = parserFactory.newSAXParser();

                    String prop = System.getProperty("user.dir");
                    // This gives the working directory as the system id, which is where
                    // writeDtdIfNotExist creates the DTD, so the DOCTYPE's relative path resolves
                    // there.
                    String sysId = new java.io.File(prop).toURL().toExternalForm();
                    FileInputStream xmlFis = new FileInputStream(xmlFile);
                    try {
                        parser.parse(xmlFis,built,sysId);
                    } finally {
                        xmlFis.close();
                    }
                    prefsContainer = built;
                    retVal = true;
                }
                // Handle I/O exceptions
                catch (IOException ioe) {
                    ExceptionManager.showException(ioe);
                    ioe.printStackTrace();
                }
                // handle parse and all other exceptions
                catch (SAXException se) {
                    ExceptionManager.showException(se);
                    se.printStackTrace();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                    e.printStackTrace();
                }
            }
            else {
                // look for the serialized model map
                File file = new File(prefsFileString);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    HashMap hm;
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        // The file must hold a HashMap. Anything else ends in the outer catch, which
                        // returns false.
                        hm = (HashMap) ois.readObject();
                        ois.close();
                    } finally {
                        fis.close();
                    }
                    // populate an object from the hash map
                    prefsContainer = new TimeServerPrefsContainer(hm);
                    retVal = true;
                }
                else {
                    retVal = false;
                }
            }
        }
        catch (Exception e){
            // silent fail
            retVal ^=retVal; // same as false in this case
        }

        return retVal;
    }

    /**
     * Save the server prefs
     * @param pc the container
     */

    public void savePrefsContainer(TimeServerPrefsContainer pc){
        try {
            // save the xml out

            File prefsFile = new File(TimeWriter.getCurrentAccountDir());
            // FileOutputStream does not create missing parent directories.
            if (!prefsFile.exists()){
                prefsFile.mkdirs();
            }

            // Opening the stream truncates the existing file, so a failure while writing can leave
            // it empty or partial.
            FileOutputStream xmlFos = new FileOutputStream(prefsXmlString);
            try {
                OutputStreamWriter xmlOsw = new OutputStreamWriter(xmlFos,"UTF-8");
                String xmlStr = pc.toXml();
                int xmlLen = xmlStr.length();
                xmlOsw.write(xmlStr,0,xmlLen);
                // Closing the writer flushes it and also closes xmlFos.
                xmlOsw.close();
            } finally {
                xmlFos.close();
            }

        }
        catch (Exception e){
            ExceptionManager.showException("There was an error saving your preferences",e);

        }
        
       
    }

    /**
     * Save the server prefs
     */

    public void savePrefsContainer(){
        // If no container was ever built, pc is null, and the resulting exception is reported by
        // the catch above.
        savePrefsContainer(prefsContainer);
    }
}
