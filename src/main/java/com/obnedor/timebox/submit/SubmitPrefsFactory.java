package com.obnedor.timebox.submit;

import com.obnedor.timebox.TimeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * A factory class which creates a Submit Preferences Container.
 *
 * @see SubmitPrefsContainer
 */
class SubmitPrefsFactory
{
    private SubmitPrefsContainer prefsContainer;
    /**
     * This path is built with File(parent, child). The XML path below uses plain concatenation, so
     * the account directory string must already end with a separator.
     */
    private File prefsFile = new File( TimeWriter.getCurrentAccountDir(), "submit.ser" );
    private final String prefsXmlString = TimeWriter.getCurrentAccountDir() + "submitprefs.xml";

    /**
     * Constructs a Submit Preferences Container Factory.
     *
     * @see SubmitPrefsContainer
     */
    public SubmitPrefsFactory()
    {
    }

    /**
     * Returns Submit Preferences Container Instance.
     *
     * @see SubmitPrefsContainer
     */
    public SubmitPrefsContainer getPrefsContainerInstance()
    {
        // Only the first call reads from disk. Later calls return the cached container.
        if( prefsContainer != null )
        {
            return prefsContainer;
        }

        // The following "if" statement checks the current-account directory for
        // an XML file which represents submit preferences; if there isn't such
        // a file, it also checks for the earlier-version ".ser" file. If
        // neither the XML file nor the earlier serialized file is found, a new
        // settings-containing object is created, as the following "else"
        // statement demonstrates.

        if( this.buildPrefsContainer() )
        {
            return prefsContainer;
        }
        else
        {
            prefsContainer = new SubmitPrefsContainer();
            return prefsContainer;
        }
    }

    /**
     * Loads the settings from the submit XML file in the current account
     * directory into a new prefsContainer instance, or from the older ".ser"
     * file if no XML file exists. Returns true if the settings were loaded;
     * false if neither file exists or loading failed.
     */
    public boolean buildPrefsContainer()
    {
        // The XML file wins over the ".ser" file, which is read only when no XML file exists. The
        // container is assigned before the parse, so a failed parse returns false and the caller
        // replaces that partly filled container with a new empty one.
        boolean retVal = false;
        try
        {
            File xmlFile = new File( prefsXmlString );
            if( xmlFile.exists() )
            {
                prefsContainer = new SubmitPrefsContainer();
                // The DTD file is ensured before the parse, which reads the XML with the working
                // directory as its base system id.
                prefsContainer.writeDtdIfNotExist();
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                parserFactory.setValidating( false );
                parserFactory.setNamespaceAware( true );
                SAXParser parser = parserFactory.newSAXParser();
                String prop = System.getProperty( "user.dir" );
                String sysId = new File( prop ).toURL().toExternalForm();
                FileInputStream xmlFis = new FileInputStream( xmlFile );
                try
                {
                    parser.parse
                    ( xmlFis, prefsContainer, sysId );
                }
                finally
                {
                    xmlFis.close();
                }
                retVal = true;
            }
            else if( prefsFile.exists() )
            {
                FileInputStream fis = new FileInputStream( prefsFile );
                HashMap hm;
                try
                {
                    ObjectInputStream ois = new ObjectInputStream( fis );
                    // The serialized map is keyed by profile name, and only the "Default" profile is
                    // used.
                    hm = (HashMap) ois.readObject();
                    ois.close();
                }
                finally
                {
                    fis.close();
                }
                HashMap oneProfileHm = (HashMap) hm.get( "Default" );
                prefsContainer = new SubmitPrefsContainer( oneProfileHm );
                retVal = true;
            }
            else
            {
                retVal = false;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Saves current submit-prefs container.
     */
    public void savePrefsContainer()
    {
        // The whole file is rewritten in UTF-8 on each save. getPrefsContainerInstance must have
        // run first, otherwise the save fails and the error dialog is shown.
        try
        {
            File prefsPath = new File( TimeWriter.getCurrentAccountDir() );
            if( !prefsPath.exists() )
            {
                prefsPath.mkdirs();
            }
            FileOutputStream xmlFos = new FileOutputStream( prefsXmlString );
            try
            {
                OutputStreamWriter xmlOsw = new OutputStreamWriter( xmlFos, "UTF-8" );
                String xmlStr = prefsContainer.toXml();
                final int xmlLen = xmlStr.length();
                xmlOsw.write( xmlStr, 0, xmlLen );
                xmlOsw.close();
            }
            finally
            {
                xmlFos.close();
            }
        }
        catch( Exception e )
        {
            com.obnedor.exception.ExceptionManager.showException
            ( "There was an error saving your preferences", e );
            e.printStackTrace();
        }
    }
}
