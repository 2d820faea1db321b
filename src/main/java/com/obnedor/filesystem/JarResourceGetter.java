/*
 * Loads a jar's image and HTML entries into memory in two passes. The first pass reads the zip
 * directory to record each entry's size. The second pass streams the archive and copies each
 * entry's bytes into maps keyed by entry path. The constructor runs init, so every later lookup
 * only reads those maps.
 */
package com.obnedor.filesystem;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Loads the image and HTML entries of a jar file into memory, so they can be
 * fetched by their entry path within the jar (such as "images/logo.gif").
 */
public class JarResourceGetter
{
	/**
	 * Holds sizes from the zip directory, which are used when a streamed entry's header reports
	 * its size as -1.
	 */
	private Map imgSizes = new HashMap();
	private Map htmlSizes = new HashMap();
	
	private Map imgContents = new HashMap();
	private Map htmlContents = new HashMap();
	private String jarFileName;
	
	public JarResourceGetter(String jarFileName) throws Exception
	{
		this.jarFileName = jarFileName;
		init();
	}
	
	/**
	 * The check ignores case, so "LOGO.GIF" counts as an image.
	 */
	public boolean isImage(String name)
	{
		name = name.toLowerCase();
			
		if (name == null)
			return false;	
		
		else if (name.endsWith(".gif") ||
				name.endsWith(".jpg") ||
				name.endsWith(".png"))
		{
			return true;
		}
		else
			return false;	
	}
	
	public boolean isHtml(String name)
	{
		name = name.toLowerCase();
		
		if (name == null)
			return false;	
		
		else if (name.endsWith(".htm") ||
				name.endsWith(".html"))
		{
			return true;
		}
		else
			return false;	
	}
	
	public Image getImage(String key)
	{
		Image img = Toolkit.getDefaultToolkit().createImage(
							(byte[])imgContents.get(key));
		return img;
	}
	
	/**
	 * The bytes are decoded with the platform's default charset.
	 */
	public String getHtmlString(String key)
	{
		byte[] b = (byte[])htmlContents.get(key);
		return new String(b);
	}
	
	private void init() throws Exception
	{
		// This pass uses ZipFile because its directory knows each entry's size, even when the
		// entry's local header does not.
		ZipFile zf = new ZipFile(jarFileName);
		
		for (Enumeration e = zf.entries(); e.hasMoreElements(); )
		{
			ZipEntry ze = (ZipEntry)e.nextElement();
			if (isImage(ze.getName()))
				imgSizes.put(ze.getName(), new Integer((int)ze.getSize()));
			else if (isHtml(ze.getName()))
				htmlSizes.put(ze.getName(), new Integer((int)ze.getSize()));
		}
		
		zf.close();
		
		FileInputStream fis = new FileInputStream(jarFileName);
		BufferedInputStream bis = new BufferedInputStream(fis);
		ZipInputStream zis = new ZipInputStream(bis);
		ZipEntry ze = null;
		
		int chunk = 0;
		int size = 0;
		 
		try
		{
		while ((ze = zis.getNextEntry()) != null)
		{
			if (ze.isDirectory())
				continue;
			
			size = (int)ze.getSize();
		
			// size unknown in the stream; use the size read from the zip directory
			if (size == -1)
				if (isImage(ze.getName()))
					size = ((Integer)imgSizes.get(ze.getName())).intValue();
				else if (isHtml(ze.getName()))
					size = ((Integer)htmlSizes.get(ze.getName())).intValue();
				else
					continue;
			
			byte[] b = new byte[size];
	
			int rb = 0;
					
			// A single read may return fewer bytes than asked for, so the loop keeps reading. A
			// 5000-byte entry might arrive as 2048 bytes and then 2952. If the stream ends early,
			// the rest of the buffer stays zero.
			while ((size - rb) > 0)
			{
				chunk = zis.read(b, rb, size - rb);	
				
				if (chunk == -1)
					break;
				
				rb += chunk;
			}
				
			// Only entries that pass the image or HTML check are stored; all other entries are
			// skipped.
			if (isImage(ze.getName()))
				imgContents.put(ze.getName(), b);
			else if (isHtml(ze.getName()))
				htmlContents.put(ze.getName(), b);
		}	
		}
		finally
		{
			zis.close();
		}
	}
}
