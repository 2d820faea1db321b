/*
 * Writes one of two fixed DTDs, for submit results or for announcements, as text into a writer.
 * The DTD file on disk is created only when it is absent. writeDtdIfNotExist builds the file name
 * from the type and gets the content from writeDtd, which also closes the writer.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.TimeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class SubmitDtdWriter {
    private static final String dtdPartFileName = "results.dtd";
    /**
     * Only static members are used, so no instances are made.
     */
    private SubmitDtdWriter() {
    }

    /** Writes the DTD for the given type (DTD_SUBMIT or DTD_ANNOUNCE) to the
     *  writer and closes it. Unknown types write nothing.
     **/
    public static void writeDtd(Writer dataOutStream, String type) throws Exception {
        try {
            // A null type throws NullPointerException here.
            if (type.equals(DTD_SUBMIT)) {
                dataOutStream.write("<!ELEMENT Submit:Results (Submit:Day*,Submit:BadProject*)>");
                // A line separator goes between declarations, but none follows the last one.
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Submit:Results xmlns:Submit CDATA #REQUIRED>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ELEMENT Submit:Day (#PCDATA)>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ELEMENT Submit:BadProject (#PCDATA)>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Submit:Day date CDATA #REQUIRED>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Submit:BadProject name CDATA #REQUIRED>");
                // Closing flushes the BufferedWriter passed in by writeDtdIfNotExist. Without it,
                // the buffered text might never reach the file.
                dataOutStream.close();
            } else if (type.equals(DTD_ANNOUNCE)) {
                dataOutStream.write("<!ELEMENT Announce:Results (Announce:User*,Announce:Message*)>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Announce:Results xmlns:Announce CDATA #REQUIRED>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ELEMENT Announce:User (#PCDATA)>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ELEMENT Announce:Message (#PCDATA)>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Announce:User name CDATA #REQUIRED id CDATA #REQUIRED>");
                dataOutStream.write(TimeWriter.lineSep); 
                dataOutStream.write("<!ATTLIST Announce:Message from CDATA #REQUIRED>");
                dataOutStream.close();
            }
        } catch (Exception exc) {
            throw exc;
        }
    }

    public static void writeDtdIfNotExist(String parent, String type) throws Exception {
        // For example, type "submit" gives "submitresults.dtd". The parent is joined as a plain
        // string, so a non-empty parent must end with a separator.
        String fileName = type + SubmitDtdWriter.dtdPartFileName;
        File dtdFile = new File(parent + fileName);
        // An existing file is kept without checking its content.
        if (dtdFile.exists()) {
            return; // That's all we need for now.
        }

        // The file is removed when the JVM exits normally, so each run writes it afresh.
        dtdFile.deleteOnExit();
        BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));
        writeDtd(bw, type);
    }

    /**
     * These values both select the DTD and prefix the file name.
     */
    public static final String DTD_SUBMIT = "submit";
    public static final String DTD_ANNOUNCE = "announce";
}
