package com.obnedor.timebox;

/**
 * Represents a user account, which contains all the relevant information
 * about a particular user/timesheet
 */
public class Account {

	private String name;
	private String directory;

	/**
	 Constructs a new Account using the specified name, with the directory
	 tied to that name
	 */
	public Account(String name) {
		// The directory comes from the name with the prefix; "Bob" gets "acctBob".
		setName(name);
	}

	/**
	 * Constructs a new Account using the specified name and directory.
	 * @param name the String name to display for the account
	 * @param directory the String directory that the preferences are stored
	 * in.  This directory will always be appended onto
	 * TimeWriter.getRootPrefsDir()
	 */
	protected Account(String name, String directory) {
		// The directory is stored without the prefix; the default account uses "" this way.
		this.name = name;
		this.directory = directory;
	}

	/**
	 * Sets the name to display for the account.
	 */
	public void setName(String s) {
		name = s;
		// Setting a name always replaces the directory, including one given by setDirectory or the
		// protected constructor.
		directory = AccountManager.DIR_PREFIX + s;
	}

	/**
	 * Returns the name to display for the account.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the directory containing this account's relevant information.
	 * This directory is usually based on the account name.
	 */
	protected void setDirectory(String s) {
		directory = s;
	}

	/**
	 * Returns the directory containing this account's relevant information.
	 * This will be relative to the TimeWriter.getRootPrefsDir()
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Converts the account to a string, which is the name of the account
	 * @see #getName()
	 */
	public String toString() {
		// JList and JComboBox show this value, so renaming an account changes what they display.
		return name;
	}
}
