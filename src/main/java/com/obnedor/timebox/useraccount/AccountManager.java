package com.obnedor.timebox.useraccount;

import com.obnedor.timebox.TimeWriter;

import java.io.File;

/**
 * Static-only helper. Each account maps to a subdirectory of the root prefs directory.
 */
public class AccountManager {
    
    public static final String DIR_PREFIX = "acct";
    private static final String DEFAULT = "-Default-";
    /**
     * Built with the two-argument constructor, so its directory is not derived from its name. It
     * is only ever added to the list here, never read from disk.
     */
    private static final Account defaultAccount = new Account(DEFAULT, ""); // account for default dir
    
    private AccountManager() {
        return;
    }
    
    public static Account[] getAccounts() { return getAccounts(true); }
    
    // depending on includeDefault, the arr[0] may be defaultAccount
    // or starts with arr[0] being a regular user account
    public static Account[] getAccounts(boolean includeDefault) {
        // get prefs dir
        File mainDir = TimeWriter.getRootPrefsDir();
        // get list of sub-dirs
        File[] dirList = mainDir.listFiles();
        int numDirs = dirList.length;
        int accountArraySize = numDirs;
        int cursor = 0;
        if (includeDefault) {
            ++accountArraySize;
            cursor = 1;
        }
        
        // The array is sized for the worst case. With 5 entries plus the default there are 6
        // slots. If 3 entries qualify, cursor ends at 4 and only 4 accounts are returned.
        Account[] accountList = new Account[accountArraySize];
        
        if (includeDefault)
            accountList[0] = defaultAccount;
        
        
        for (int i = 0; i < numDirs; ++i) {
            File thisFile = dirList[i];
            // Only directories starting with "acct" count as accounts. Plain files and other
            // folders are skipped.
            if (thisFile.isDirectory() && thisFile.getName().startsWith(DIR_PREFIX)) {
                // try to parse File as Account
                try {
                    Account thisAcct = getAccountFromFile(thisFile);
                    accountList[cursor++] = thisAcct;
                } catch (IllegalArgumentException e) {
                    // just continue to next iteration of loop
                }
            }
        }
        // copy the first <cursor> elems of accountList
        // into a new retAccountList
        // to account for possible # of elem being less
        // than as originally reserved
        Account[] retAccountList = new Account[cursor];
        System.arraycopy(accountList, 0, retAccountList, 0, cursor);
        return retAccountList;
        
    }
    
    public static Account getAccountByName(String name) {
        // No check that the account exists on disk. The Account is built from the name alone.
        return new Account(name);
    }
    
    // creates the directory for a new Account
    // will throw exception if account already exists
    // (or rather, another account that same name or directory)
    public static void createAccount(final Account newAccount, final Account copyFromAcct)
    throws AccountExistsException, BadAccountNameException {
     //   TODO copy from existing account
        // check if unique
        if (!isUniqueAccountName(newAccount.getName()) || !isUniqueAccountName(newAccount.getDirectory()))
            throw new AccountExistsException("An account named '" + newAccount.getName() + "' already exists.");
        // Uniqueness is checked first, so a duplicate name containing bad characters reports
        // "already exists".
        if (!(isAcceptableAccountName(newAccount.getName()) && isAcceptableAccountName(newAccount.getDirectory())))
            throw new BadAccountNameException(newAccount.getName() + " contains illegal account name characters.");
        
        File f = getFileFromAccount(newAccount);
        // mkdirs also creates the root prefs directory if it is missing.
        f.mkdirs();
    }
    
    public static void deleteAccount(Account account) {
        File f = getFileFromAccount(account);
        deleteFile(f);
    }
    
    private static void deleteFile(java.io.File f) {
        // if that's a dir, then delete all its children
        // start with children
        File[] ff = f.listFiles();
        // listFiles returns null for a plain file, so only directories recurse.
        if (ff != null) { // it's a dir
            int len = ff.length;
            if (len != 0) { // not already empty
                for (int i = 0; i < len; ++i) {
                    File f2 = ff[i];
                    // Children go first, because a directory must be empty before File.delete can
                    // remove it.
                    deleteFile(f2); // delete each child
                }
            }
        }
        // now, after deleting children, delete the dir itself
        // also for simple files, works too
        f.delete();
    }
    
    public static void renameAccount(Account account, String newName)
    // throw exception if newName contains invalid characters
    throws AccountExistsException, BadAccountNameException {
        // check if unique
        if (!isUniqueAccountName(newName))
            throw new AccountExistsException("An account named '" + newName + "' already exists.");
        if (!isAcceptableAccountName(newName))
            throw new BadAccountNameException(newName + " contains illegal account name characters.");
        // The old path is captured before setName, because setName changes the directory.
        File oldFile = getFileFromAccount(account);
        String oldName = account.getName();
        account.setName(newName);
        File newFile = getFileFromAccount(account);
        if (!oldFile.renameTo(newFile))
            account.setName(oldName);
    }

    // we get an account for a file in the root prefs dir
    // and need the full file path = root prefs dir + relative path
    private static File getFileFromAccount(Account account) {
        // The account directory is resolved relative to the root prefs directory.
        File file = new File(TimeWriter.getRootPrefsDir(), account.getDirectory());
        return file;
    }
    
    // if the File's name has the required prefix, trim it off and build an Account
    private static Account getAccountFromFile(File file) {
        if (file == null)
            throw new NullPointerException("Cannot parse a null File to retrieve an Account");
        String name = file.getName();
        int prefixLength = DIR_PREFIX.length();
        if (name.length() < prefixLength || !name.startsWith(DIR_PREFIX))
            throw new IllegalArgumentException("File's name is not properly formed.");
        // okay, so it's at least worth trying
        String uid = name.substring(prefixLength);
        // A trailing separator is dropped, so "acctBob/" gives "Bob".
        if (uid.endsWith("/") || uid.endsWith("\\"))
            uid = uid.substring(0, uid.length() - 1); // chop off last char
        // The Account constructor re-derives the directory, so "acctBob" gives "Bob" and then
        // "acctBob" again.
        Account account = new Account(uid);
        return account;
    }

    public static String getAccountNameFromDirectoryName(String dirName) {
        // same parsing as getAccountFromFile(); an empty name is the default account
        if ("".equals(dirName))
            return DEFAULT;
        int prefixLength = DIR_PREFIX.length();
        if (dirName.length() < prefixLength || !dirName.startsWith(DIR_PREFIX))
            throw new IllegalArgumentException("Directory's name, "+dirName+", is not properly formed.");
        // okay, so it's at least worth trying
        String uid = dirName.substring(prefixLength);

        // For example, "acctBob\" gives "Bob".
        if (uid.endsWith("/") || uid.endsWith("\\"))
            uid = uid.substring(0, uid.length() - 1);
        return uid;
    }
    
    // returns false if name matches any existing account's name or directory name
    public static boolean isUniqueAccountName(String name) {
        Account[] accts = getAccounts();
        for (int i = 0, acctLen = accts.length; i < acctLen; ++i) {
            Account acct = accts[i];
            // getAccounts() includes the default account, so its name is also taken. Existing
            // values are trimmed but the argument is not. A name equal to an existing directory,
            // such as "acctBob", is rejected as well.
            if (acct.getName().trim().equals(name) ||
                    acct.getDirectory().trim().equals(name))
                return false;
        }
        
        return true;
    }
    
    // acceptable are letters, digits, spaces, dashes and chars 24 through 28
    public static boolean isAcceptableAccountName(String name) {
        // An empty name passes, since no character is checked. Character.isLetterOrDigit also
        // accepts non-ASCII letters and digits.
        char[] cc = name.toCharArray();
        for (int i = 0, len = cc.length; i < len; ++i) {
            char c = cc[i];
            if (!Character.isLetterOrDigit(c)
                    && c != ' '
                    && c != '-'
                    && (c <= 23 || c >= 29))
                return false;
        }
        return true;
    }
}
