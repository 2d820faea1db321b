package com.obnedor.filesystem;

/**
 * Told by FilesystemChangeNotifier whenever a filesystem helper has changed the data folders.
 */
public interface FilesystemChangeListener
{
	public void filesystemChanged();
}
