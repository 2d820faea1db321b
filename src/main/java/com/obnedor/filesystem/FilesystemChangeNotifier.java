/*
 * Keeps a static list of listeners that the file classes notify after they create, move or delete
 * files. Notification calls each non-null listener on the caller's thread, in the order added.
 */
package com.obnedor.filesystem;

import java.util.ArrayList;
import java.util.Iterator;

public class FilesystemChangeNotifier
{
	public static ArrayList changeListeners = new ArrayList(16);
	
	public static void addFilesystemChangeListener(FilesystemChangeListener fcl)
	{
		changeListeners.add(fcl);
	}
	
	/**
	 * Removes only the first matching entry, so a listener that was added twice stays registered
	 * once.
	 */
	public static void removeFilesystemChangeListener(FilesystemChangeListener fcl)
	{
		if (changeListeners.contains(fcl))
		{
			int index = changeListeners.indexOf(fcl);
			changeListeners.remove(index);
		}
	}	
	
	public static void notifyFilesystemChanged()
	{
		FilesystemChangeListener fcl = null;
		
		for (Iterator iter = changeListeners.iterator(); iter.hasNext(); )
		{
			fcl = (FilesystemChangeListener)iter.next();
			
			if (fcl != null)
				fcl.filesystemChanged();
		}
	}
}
