/*
 * Supplies one cached PrefsContainer for the current account and saves it back. Loading tries the
 * account's XML file first, parsing it with Xerces using the container as the SAX handler; only
 * when that file is absent does it read a serialized HashMap from the older .ser file. If neither
 * yields a container, a new empty one is used. Saving always writes XML, so after the first save
 * later loads take the XML path.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PrefsFactory {
  
  private PrefsContainer prefsContainer;
  /**
   * The file names are appended directly to the account directory string, so that string must end
   * with a separator.
   */
  private final String prefsFileString = TimeWriter.getCurrentAccountDir()+"timeprefs.ser";
  private final String prefsXmlString = TimeWriter.getCurrentAccountDir()+"ttprefs.xml";

  /**
   * Builds the container at most once per factory while a build succeeds; after a failed build a
   * new empty container is cached and returned.
   */
  public PrefsContainer getPrefsContainerInstance(){
    if(prefsContainer != null ){return prefsContainer;}

    if(buildPrefsContainer()){
      return prefsContainer;
    } 

    prefsContainer = new PrefsContainer();
    return prefsContainer;
  }

  /**
   * Returns true only when a file was read without error. When the XML file exists but fails to
   * parse, the partly filled container is discarded by the caller and the .ser file is not tried.
   */
  public boolean  buildPrefsContainer(){
    boolean retVal = false;
    try {
      File xmlFile = new File(prefsXmlString);
      if(xmlFile.exists()){
        try {

          //create a new PrefsContainer
          prefsContainer = new PrefsContainer();

          // We need this stupid DTD file to work, even if it's empty
          prefsContainer.writeDtdIfNotExist();

          // Initiate the parser
          XMLReader parser = new SAXParser();

          // Initiate our content handler
          parser.setContentHandler(prefsContainer);

          // to allow for errors
          parser.setErrorHandler(new TimeErrorHandler());

          //Disable the parser validation
          parser.setFeature("http://xml.org/sax/features/validation", false);

          //Enable name space processing
          parser.setFeature("http://xml.org/sax/features/namespaces", true);

          // Don't resolve external general entities
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);

          //Create our file stream
          FileInputStream xmlFis = new FileInputStream(xmlFile);
          // The stream is closed in finally so a parse error does not leave the file open.
          try {
          InputSource source = new InputSource(xmlFis);

          // Parse the XML
          parser.parse(source);	
          retVal = true;
          } finally {
            xmlFis.close();
          }
        }	
        catch (IOException ioe) {
          ExceptionManager.showException(ioe);
          ioe.printStackTrace();
        }
        catch (SAXException se) {
          ExceptionManager.showException(se);
          se.printStackTrace();
        }	
        catch (Exception e) {
          ExceptionManager.showException(e);
          e.printStackTrace();
        }	
      }


      else {
        // the order here does imply preference
        File file = new File(prefsFileString);		
        if (file.exists()) {
          FileInputStream fis = new FileInputStream(file);
          try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The map is handed to PrefsContainer's map constructor, which casts each value to its
            // expected type.
            HashMap map = (HashMap)ois.readObject();
            ois.close();
            prefsContainer = new PrefsContainer(map);
            retVal = true;
          } finally {
            fis.close();
          }
        } else {
          retVal = false;
        }
      }
    }
    catch (Exception e) {
      // Any failure while reading the .ser file is swallowed and reported only as false.
      retVal = false;
    }
    return retVal;
  }	

  /**
   * Creates the account directory if needed and overwrites the XML file with the container's
   * current state; errors are shown to the user instead of thrown.
   */
  public void savePrefsContainer(PrefsContainer pc){
    try {
      File prefsFile = new File(TimeWriter.getCurrentAccountDir());
      if(!prefsFile.exists()){
        prefsFile.mkdirs();
      }
      byte[] xmlBytes = pc.toXmlBytes();
      FileOutputStream xmlFos = new FileOutputStream(prefsXmlString);		
      try {
        xmlFos.write(xmlBytes);
      } finally {
        xmlFos.close();
      }
    }
    catch (Exception e) {
      ExceptionManager.showException("There was an error saving your preferences",e);
    }
  }
public void savePrefsContainer(){
	savePrefsContainer(prefsContainer);
}
}
