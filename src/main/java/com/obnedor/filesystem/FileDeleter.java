package com.obnedor.filesystem;

import java.io.File;

/** Deletes a set of files and then tries to remove the directory of the last one.
 */
public class FileDeleter
{
	private File[] files; 
	private File toDirectory;

	public FileDeleter()
	{
	}

	public FileDeleter(File[] files)
	{
		this.files = files;
	}

	public void setFiles(File[] files)
	{
		this.files = files;
	}
		
	/** Deletes the files in order; the first failure stops the run and is
	 * reported in the thrown exception. */
	public void deleteFiles() throws Exception
	{
		// An exception leaves the method before the directory step, so reaching that step means
		// every file was handled. An empty array leaves oldFile null, and the step is skipped.
		boolean success = false;
		File oldFile = null;
		
		// Uses the same lock as the other filesystem helpers, so deletes do not interleave with
		// their reads and writes.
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
						if (!oldFile.delete())
							throw new Exception("delete failed");
					} 
					catch (Exception e)
					{
						success = false;
						throw new Exception("Unable to write : " + oldFile.getName() + "; " + e.getMessage());
					}
				}
			}
			
			/* the files were deleted - try to remove the old directory */
			if (success && oldFile != null)
			{
				// Only the last file's directory is tried. File.delete removes a directory only
				// when it is empty.
				File oldDir = oldFile.getParentFile();
				oldDir.delete();
			}
			
			// Listeners are notified inside the lock, even when nothing was deleted.
			FilesystemChangeNotifier.notifyFilesystemChanged();
		}
	}
}
