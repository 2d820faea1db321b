package com.obnedor.filesystem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compresses files into a ZIP archive, e.g. for backup or export purposes.
 * Only compression is provided.
 */
public class Compressor
{
	/** This system-independent representation of file separator ('\' for Windows, '/' for Unix) is used to
	 * insert (or maintain) directory structure  */
	protected static final String fileSep = System.getProperty("file.separator", "/");
	
	/**
	 * Compress the <code>File</code> []  into a single ZIP archive.  When <code>pathChop</code> is
	 * shorter than a file's parent path, its length is chopped off the front of that path to form
	 * the entry name.  If <code>pathChop</code> names the file's parent directory itself, the entry
	 * is stored under the file's name only.  <code>pathChop</code> may be null.
	 * @param files - the File array to add to the archive
	 * @param resultantFile - the ZIP file to be created which will be the archive
	 * @param pathChop - a String representing the absolute path to chop from the names of the files 
	 * @exception Exception if an error is encountered
	 */
	public static void compress(File[] files, File resultantFile, String pathChop) throws Exception
	{
		if (!resultantFile.exists())
		{
			File dir = resultantFile.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			resultantFile.createNewFile();
		}

		FileOutputStream fos = new FileOutputStream(resultantFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		try
		{
				
		for (int i = 0; i < files.length; i++)
		{
			// add file to archive
			File currFile = files[i];			
			
			// The entry path is built from the file's parent directory. The file name is appended
			// afterwards.
			String wholePath = currFile.getParent();
			
			String relPath = wholePath;
			
			// Chopping goes by length only; the prefix is not compared. Example: pathChop
			// "/home/u" and parent "/home/u/docs" give "/docs", so the entry is "/docs/a.txt" when
			// fileSep is "/".
			if (pathChop != null && pathChop.length() < relPath.length())
				relPath = wholePath.substring(pathChop.length(), relPath.length());
			else if (pathChop != null)
			{
				File f1 = new File(pathChop);
				File f2 = new File(relPath);
				
				// An equal path stores the entry as fileSep plus the name. Any other pathChop that
				// is not shorter keeps the whole parent path in the entry name.
				if (f1.compareTo(f2) == 0)
					relPath = "";
			}
												
			ZipEntry ze = new ZipEntry(relPath + fileSep + currFile.getName());
			zos.putNextEntry(ze);
			FileInputStream fis = new FileInputStream(currFile);
			// Each file is held whole in memory, in an array sized from its length.
			int fileLength = (int)currFile.length();
			byte[] bytes = new byte[fileLength];
			try
			{
				new DataInputStream(fis).readFully(bytes);
			}
			finally
			{
				fis.close();
			}
			
			zos.write(bytes);
		}		
		// Closing the zip stream writes the archive's central directory. Without that step, the
		// archive cannot be read.
		zos.close();
		fos.close();
		}
		catch (Exception e)
		{
			try
			{
				zos.close();
			}
			catch (Exception ce)
			{
			}
			try
			{
				fos.close();
			}
			catch (Exception ce)
			{
			}
			resultantFile.delete();
			throw e;
		}
	}
	
	
	/**
	 * Compress the <code>List</code> of <code>File</code> objects into a single ZIP archive, chopping
	 * <code>pathChop</code> from the entry paths as described for the array form.
	 * 
	 * @param fileList - the List of <code>File</code> objects to add to the ZIP archive
	 * @param resultantFile - the ZIP file to be created which will be the archive
	 * @param pathChop - a String representing the absolute path to chop from the names of the files 
	 * @exception Exception if an error is encountered
	 */
	public static void compress(List fileList, File resultantFile, String pathChop) throws Exception
	{
		// Any element that is not a File causes a ClassCastException, which is rethrown as a plain
		// Exception carrying its message.
		File[] files = new File[fileList.size()];
		File currFile = null;
		
		try
		{
			int count = 0;
			for (Iterator iter = fileList.iterator(); iter.hasNext(); )
			{
				currFile = (File)iter.next();
				files[count++] = currFile;
			}
			compress(files, resultantFile, pathChop);
		}
		catch (ClassCastException cce)
		{
			throw new Exception("Error attempting to compress something that is not a file:" + cce.getMessage());
		}
	}
}
