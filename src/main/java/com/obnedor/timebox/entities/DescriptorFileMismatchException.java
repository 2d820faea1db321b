package com.obnedor.timebox.entities;

/**
 * An exception that is generated when we read a file that asserts
 * it's listing Activity Types but is actually listing Tasks, and vice versa.
 */

public class DescriptorFileMismatchException extends Exception
{
	/**
	* Flag showing that the actual type of the file is Project,
	* not Task.
	*/
	public static final int ACTUAL_PROJECT = 0;

	/**
	* Flag showing that the actual type of the file is Task,
	* not Project.
	*/
	public static final int ACTUAL_TASK = 1;

	/**
	 * Set only by the type-taking constructors; the others leave it 0, which equals
	 * ACTUAL_PROJECT.
	 */
	private int type;

	public DescriptorFileMismatchException()
	{
		super();
	}

	public DescriptorFileMismatchException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructor that takes the true type of the file's contents:
	 * either DescriptorFileMismatchException.ACTUAL_PROJECT or
	 * DescriptorFileMismatchException.ACTUAL_TASK.
	 *
	 * @param type description of the type of the task / type within this file;
	 * must be one of those static final flags defined by the class, such as ACTUAL_PROJECT.
	 */
	public DescriptorFileMismatchException(int type)
	{
		// Empty message, but the type is still checked.
		this("", type);
	}

	/**
	 * Constructor that takes the true value of the types, plus
	 * an error message.
	 *
	 * @param type description of the type of the task / type within this file;
	 * must be one of those static final flags defined by the class, such as ACTUAL_PROJECT.
	 */
	public DescriptorFileMismatchException(String msg, int type)
	{
		super(msg);
		// Only ACTUAL_PROJECT (0) or ACTUAL_TASK (1) are accepted; anything else throws during
		// construction.
		if(type != 0 && type != 1)
			throw new IllegalArgumentException("Type argument must be " +
			"DescriptorFileMismatchException.ACTUAL_PROJECT or " +
			"DescriptorFileMismatchException.ACTUAL_TASK");
		this.type = type;
	}

	/**
	 * Returns the true type of the file's contents: either
	 * DescriptorFileMismatchException.ACTUAL_PROJECT or
	 * DescriptorFileMismatchException.ACTUAL_TASK.
	 */
	public int getType()
	{
		return type;
	}
}
