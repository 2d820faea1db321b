/*
 * Holds an account's display name and the directory name derived from it, which AccountManager
 * resolves under the root preferences directory.
 */
package com.obnedor.timebox.useraccount;

public class Account  {
    
    private String name;
    private String directory;
    
    public Account(String name) {
        setName(name);
    }
    
    protected Account(String name, String directory) {
        this.name = name;
        this.directory = directory;
    }

    /**
     * Renaming also resets the directory, e.g. "Work" gives "acctWork"; the protected constructor
     * skips this derivation.
     */
    public void setName(String name) {
        this.name = name;
        this.directory = AccountManager.DIR_PREFIX + name;
    }

    public String getName() {
        return name;
    }
    
    protected void setDirectory(String directory) {
        this.directory = directory;
    }
    
    public String getDirectory() {
        return directory;
    }
    
    public String toString() {
        return name;
    }
}
