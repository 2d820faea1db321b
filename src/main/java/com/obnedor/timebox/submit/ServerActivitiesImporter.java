package com.obnedor.timebox.submit;

import com.obnedor.filesystem.FilesystemReader;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Project;

import java.io.File;
import java.util.StringTokenizer;

/**
 * A class used for reading activity descriptors in from an import file.
 *	
 */
public class ServerActivitiesImporter {
	
	private File importFile; // The file from which activity descriptors are imported
	private Project[] activityTypes;
	
	public ServerActivitiesImporter (File file) {
		importFile = file;
	}
	
	/**
	 * Reads in activity descriptors, one tab-separated line each.
	 */
	public void readActivityTypes () {
		if (!importFile.exists()) return;
		String rawTypes = FilesystemReader.readFromFile(importFile);
        // Load in activity types
        
		StringTokenizer tok = new StringTokenizer(rawTypes, TimeWriter.lineSep);
	
        activityTypes = new Project[tok.countTokens()];
        int i = 0;
        while (tok.hasMoreTokens()) {
            String thisTok = tok.nextToken();
            StringTokenizer tok2 = new StringTokenizer(thisTok, "\t");
            Project at = new Project();
            int count  = 0;
            while (tok2.hasMoreTokens()) {
                String s = tok2.nextToken();
                if (s==null) s = "";
                switch (count) {
                    case 0:
                        at.setKey(s);
                        break;
                        
                    case 1:
                        at.setNickName(s);
                        break;
                        
                    case 2:
                        at.setActive(new Boolean(s));
                        break;
                        
                    case 3:
                        at.setLocked(new Boolean(s));
                        break;
                        
                    case 4:
                    	at.setDescription(s);
                    	break;
                    
                    default:                        
                }
                count++;
            }
            activityTypes[i++] = at;
        }
	}
	
	/**
	 * Returns the activity descriptors read by readActivityTypes, or null if none were read.
	 */
	public Project[] getActivityTypes () {
		return activityTypes;
	}
}
