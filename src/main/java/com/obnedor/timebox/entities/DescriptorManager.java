package com.obnedor.timebox.entities;

/**
 * Interface for managing Activity Descriptors, namely, Types and Tasks.
 */

public interface DescriptorManager
{
	/**
	 * Implementations decide what counts as a duplicate for nickName and idx.
	 */
	public boolean isDuplicateDescriptor(String nickName, int idx);
	public void addDescriptor(ActivityDescriptor descr);
}
