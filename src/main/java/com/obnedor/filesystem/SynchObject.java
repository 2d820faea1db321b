package com.obnedor.filesystem;

/**
 * Holds the one lock that every filesystem helper synchronizes on, so that reads, writes, moves
 * and deletes never interleave.
 */
public class SynchObject
{
	private static final Object lock = new Object();

	public static Object getObject()
	{
		return lock;
	}
}
