package com.obnedor.filesystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FilesystemWriter
{
	/**
	 * Write a text string to a file.
	 * @param file the file to write to
	 * @param s the string to write to the file
	 * @exception Exception if the file in question could not be written to (security, file locking, etc)
	 */
	public static void writeToFile(File file, String s) throws Exception
	{
		// Uses the same lock as the other filesystem helpers.
		synchronized (SynchObject.getObject())
		{
			try
			{
				File parent = file.getParentFile();
				
				if (parent != null && !parent.exists())
					parent.mkdirs();

				// createNewFile returns true only when the file did not exist, so listeners are
				// told about new files but not about overwrites.
				boolean isNew = file.createNewFile();
		
				// FileWriter truncates any existing contents.
				FileWriter fileOutStream = new FileWriter(file);
				PrintWriter dataOutStream = new PrintWriter(fileOutStream);
				BufferedWriter buffOutStream = new BufferedWriter(dataOutStream);
		
				buffOutStream.write(s);
				// The outermost writer must be closed first so its buffered text is flushed
				// through to the file.
				buffOutStream.close();
				fileOutStream.close();
				dataOutStream.close();
				
				if (isNew)
					FilesystemChangeNotifier.notifyFilesystemChanged();
			}
			catch(Exception exc)
			{
				throw exc;
			}
		}
	}
	
	/**
	 * Copy <code>origFile</code> to <code>newFile</code>.  If <code>origFile</code> does not exist,
	 * an <code>Exception</code> will be thrown.
	 * 
	 * @param origFile the file to copy
	 * @param newFile the destination name of the file
	 * @exception Exception if the file is unable to be copied
	 */
	public static void copyFile(File origFile, File newFile) throws Exception
	{
		// The existence check and the copy run under one lock. Unlike writeToFile, copying
		// notifies no listeners.
		synchronized (SynchObject.getObject())
		{

			if (!origFile.exists())
				throw new Exception("The original file could not be found.");
	
			try
			{
				File toDirectory = newFile.getParentFile();
	
				if (toDirectory != null && !toDirectory.exists())
					toDirectory.mkdirs();

				newFile.createNewFile();
	
				FileReader in = new FileReader(origFile);
				BufferedReader bufIn = new BufferedReader(in);
				try
				{
					FileWriter out = new FileWriter(newFile);
					BufferedWriter bufOut = new BufferedWriter(out);
					try
					{
						// Copies as text, one char at a time, through the platform default charset.
						for (int c; (c = in.read()) != -1;)
							bufOut.write(c);
					}
					finally
					{
						bufOut.close();
						out.close();
					}
				}
				finally
				{
					bufIn.close();
					in.close();
				}
			}
			catch (Exception e)
			{
				throw new Exception("Unable to copy file: " + e.getMessage());
			}
		}
	}	
	
	/**
	 * Make a directory.
	 * @param newDir the <code>File</code> to create
	 * @param chain whether to also create missing parent directories
	 * @exception Exception if directory could not be made
	 */
	public static void makeDirectory(File newDir, boolean chain) throws Exception
	{
		synchronized (SynchObject.getObject())
		{
			try
			{
				// Listeners are notified whether or not a directory was actually created.
				if (chain)
					newDir.mkdirs();

				else
					newDir.mkdir();
			
				FilesystemChangeNotifier.notifyFilesystemChanged();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
	}
}
