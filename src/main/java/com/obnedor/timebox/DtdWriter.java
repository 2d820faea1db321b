/*
 * Writes the DTD for the day-time XML files: a Day element holding Activity and Notes elements,
 * where Activity takes the attributes type, task, note and stamp. writeDtdIfNotExist creates the
 * file in a directory only when it is absent, and deleteDtdIfExists removes it.
 */
package com.obnedor.timebox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class DtdWriter {
	
	private static final String dtdFileName = "timetracker.dtd";

    /** 
     * This method writes the dtd.
     */
    public static void writeDtd(Writer dataOutStream) throws Exception {
				
        // Declarations are separated by TimeWriter.lineSep, and the last one gets no trailing
        // separator.
        try {
				
            dataOutStream.write("<!ELEMENT DayTime:Day (DayTime:Activity*,DayTime:Notes*)>");
					dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ATTLIST DayTime:Day xmlns:DayTime CDATA #REQUIRED>");
					dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ELEMENT DayTime:Activity (#PCDATA)>");
					dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ELEMENT DayTime:Notes (#PCDATA)>");
					dataOutStream.write(TimeWriter.lineSep);
            dataOutStream.write("<!ATTLIST DayTime:Activity "+
									"type CDATA #REQUIRED "+
									"task CDATA #IMPLIED "+
									"note CDATA #IMPLIED "+
									"stamp CDATA #IMPLIED>");

            // The writer is closed here, so callers must not write to it afterwards.
            dataOutStream.close ();
				
            return;
        
        } catch (Exception exc) {
				
            throw exc;
				
        }
    }
    public static void writeDtdIfNotExist(String dir) throws Exception {
		// The name is appended with no separator, so dir must already end in one.
		File dtdFile = new File(dir+dtdFileName);
		if (dtdFile.exists()) {
			return;
		}
		// Registered before writing, so the new file is deleted when the JVM exits normally.
		dtdFile.deleteOnExit();
		BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));
		writeDtd(bw);
	}
	public static void deleteDtdIfExists(String dir) {
		File dtdFile = new File(dir+dtdFileName);
		if (dtdFile.exists()) {
			dtdFile.delete();
		}
	}
}
