package com.obnedor.filesystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/** Moves a set of files into a target directory and then tries to remove
 * the directory of the last one.
 */
public class FileMover
{
	private File[] files;
	private File toDirectory;

	public FileMover()
	{
	}

	public FileMover(File[] files)
	{
		this.files = files;
	}

	public void setFiles(File[] files)
	{
		this.files = files;
	}

	public void setToDirectory(File toDir)
	{
		toDirectory = toDir;
	}

	/** Moves the files; the first failure stops the run and is reported in
	 * the thrown exception.
	 * 
	 * The files written out are read-only.
	 */
	public void moveFiles() throws Exception
	{
		// The no-argument form always makes the copies read-only.
		try
		{
			moveFiles(true);
		}
		catch (Exception e)
		{
			/* cascade */
			throw e; 
		}
	}

	/**
	 * The files written out are made read-only if <code>makeReadOnly</code> is set.
	 */
	public void moveFiles(boolean makeReadOnly) throws Exception
	{
		boolean success = false;
		File oldFile = null;

		synchronized (SynchObject.getObject())
		{
			for (int i = 0; i < files.length; i++)
			{
				success = true;
				oldFile = files[i];

				if (oldFile.exists())
				{
					try
					{
						// The target directory is created only when there is an existing file to
						// move.
						if (!toDirectory.exists())
							toDirectory.mkdirs();

						File newFile = new File(toDirectory, oldFile.getName());
						newFile.createNewFile();

						FileReader in = new FileReader(oldFile);
						BufferedReader bufIn = new BufferedReader(in);
						try
						{
							FileWriter out = new FileWriter(newFile);
							BufferedWriter bufOut = new BufferedWriter(out);
							try
							{
								// The copy goes one char at a time through the platform default charset,
								// so the text is decoded and re-encoded rather than copied byte for byte.
								for (int c; (c = in.read()) != -1;)
									bufOut.write(c);
							}
							finally
							{
								// The writer is closed before setReadOnly and before the original is
								// deleted, so the copy is complete first.
								bufOut.close();
								out.close();
							}
						}
						finally
						{
							bufIn.close();
							in.close();
						}
						if (makeReadOnly)
							newFile.setReadOnly();

						// The original is deleted only after its copy was written. A failed copy
						// throws and leaves the original in place.
						if (!oldFile.delete())
							throw new Exception("delete failed");
					}
					catch (Exception e)
					{
						// The first failure ends the run without a notification. Files moved
						// before it stay moved.
						success = false;
						throw new Exception(
								"Unable to write : " + oldFile.getName() + "; " + e.getMessage());
					}
				}
			}

			/* the files were successfully moved - try to remove the old directory */
			if (success && oldFile != null)
			{
				// As in FileDeleter, only the last file's directory is tried, and it goes only
				// when it is empty.
				File oldDir = oldFile.getParentFile();
				oldDir.delete();
			}

			FilesystemChangeNotifier.notifyFilesystemChanged();
		}
	}
}
