/*
 * Loads and saves the preferences container for the current account directory.
 * getPrefsContainerInstance returns the cached container or calls buildPrefsContainer, which
 * parses ttprefs.xml with SAX when that file exists and otherwise reads a serialized HashMap from
 * timeprefs.ser. If neither source yields a container, a default one is created. Saving always
 * writes XML, so once a save succeeds the XML file takes precedence over the serialized one on
 * later loads.
 */
package com.obnedor.timebox.prefs;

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

public class PrefsFactory
{
  private PrefsContainer prefsContainer;
  /**
   * Both paths are fixed when the factory is constructed, from the account directory current at
   * that moment.
   */
  private final String prefsFileString = TimeWriter.getCurrentAccountDir() + "timeprefs.ser";
  private final String prefsXmlString = TimeWriter.getCurrentAccountDir() + "ttprefs.xml";
  
  public PrefsFactory()
  {
  }

  public PrefsContainer getPrefsContainerInstance()
  {
    if (prefsContainer != null)
    {
      return prefsContainer;
    }

    // A false result can still leave a partly filled container behind from a failed parse; it is
    // replaced with defaults below.
    if (buildPrefsContainer())
    {
      return prefsContainer;
    }
    // No stored prefs could be read; fall back to defaults
    prefsContainer = new PrefsContainer();
    return prefsContainer;
  }

  public boolean buildPrefsContainer()
  {
    boolean retVal = false;
    try
    {
      File xmlFile = new File(prefsXmlString);
      if (xmlFile.exists())
      {
        try
        {
          // Step 1. Create the prefs container
          prefsContainer = new PrefsContainer();
          prefsContainer.writeDtdIfNotExist();

          // Step 2. Create parser factory
          SAXParserFactory parserFactory = SAXParserFactory.newInstance();

          // Step 3. Turn DTD validation off
          parserFactory.setValidating(false);

          // Step 4. Enable XS namespace awareness
          parserFactory.setNamespaceAware(true);

          // Step 5. Create parser using JAXP
          javax.xml.parsers.SAXParser parser = parserFactory.newSAXParser();

          // Step 6. Parse the input
          String prop = System.getProperty("user.dir");
          String sysId = new java.io.File(prop).toURL().toExternalForm();
          FileInputStream xmlFis = new FileInputStream(xmlFile);
          try
          {
            // The container itself is the SAX handler, so parsing fills it in place; the user.dir
            // URL is passed as the system ID for resolving relative references.
            parser.parse(xmlFis, prefsContainer, sysId);
          }
          finally
          {
            xmlFis.close();
          }
          // Reached only when parsing finished without an exception; each catch below shows the
          // error and leaves the result false.
          retVal = true;
        }
        catch (IOException ioe)
        {
          ExceptionManager.showException(ioe);
          ioe.printStackTrace();
        }
        catch (SAXException se)
        {
          ExceptionManager.showException(se);
          se.printStackTrace();
        }
        catch (Exception e)
        {
          ExceptionManager.showException(e);
          e.printStackTrace();
        }
      }
      else
      {
        File file = new File(prefsFileString);
        if (file.exists())
        {
          FileInputStream fis = new FileInputStream(file);
          try
          {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A file holding anything other than a HashMap throws ClassCastException, which the
            // outer catch turns into a false result.
            HashMap hm = (HashMap)ois.readObject();
            ois.close();
            prefsContainer = new PrefsContainer(hm);
          }
          finally
          {
            fis.close();
          }
          retVal = true;
        }
        else
        {
          retVal = false;
        }
      }
    }
    catch (Exception e)
    {
      // Errors reaching here are swallowed without being shown, unlike the XML parse errors above.
      retVal = false;
    }

    return retVal;
  }

  public void savePrefsContainer(PrefsContainer pc)
  {
    try 
    {
      File prefsFile = new File(TimeWriter.getCurrentAccountDir());
      if (!prefsFile.exists())
      {
        prefsFile.mkdirs();
      }

      FileOutputStream xmlFos = new FileOutputStream(prefsXmlString);
      try
      {
        OutputStreamWriter xmlOsw = new OutputStreamWriter(xmlFos, "UTF-8");
        String xmlStr = pc.toXml();
        int xmlLen = xmlStr.length();
        xmlOsw.write(xmlStr, 0, xmlLen);
        // Closing the writer flushes the UTF-8 encoded text; the finally block still closes the
        // stream when writing fails.
        xmlOsw.close();
      }
      finally
      {
        xmlFos.close();
      }
    } 
    catch (Exception e) 
    {
      ExceptionManager.showException("There was an error saving your preferences", e);
    }
  }

  public void savePrefsContainer()
  {
    // Saves whatever container this factory last built or loaded.
    savePrefsContainer(prefsContainer);
  }
}
