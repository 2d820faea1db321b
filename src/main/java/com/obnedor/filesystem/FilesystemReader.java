package com.obnedor.filesystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FilesystemReader
{
	/**
	 * Read a text string from a file.
	 * @param file the file to read from
	 * @return the string read from the file; null if the file could not be opened
	 */
	public static String readFromFile(File file)
	{
		// Stays null only when the file cannot be opened. A read that fails partway returns the
		// text read so far.
		StringBuffer sb = null;
		
		synchronized (SynchObject.getObject())
		{
			try
			{
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				try
				{
	            
	            long fileLength = file.length();
	            // Each byte becomes one char with no charset decoding, so a two-byte UTF-8
	            // character comes back as two chars.
	            sb = new StringBuffer((int)fileLength);
	            
	            int line = 0;
	            
	            while ((line = in.read()) >= 0)
	            	sb.append((char)line);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException ioe)
			{
			}
		}
		
		return sb == null ? null : sb.toString();
	}
}
