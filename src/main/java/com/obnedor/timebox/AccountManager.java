package com.obnedor.timebox;

import java.io.File;

/**
 * Manages account-related tasks, including creation of accounts, deletion
 * of accounts, and loading of account information
 */
public class AccountManager {

  public static final String DIR_PREFIX = "acct";
  private static final String DEFAULT = "-Default-";

  /**
   * An empty directory means the default account's File is the root prefs directory itself.
   */
  private static final Account defaultAccount = new Account(DEFAULT, "");

  private AccountManager() {}

  /**
   * Returns an array of all account names in the superdirectory.
   * Will always return at least one value: the default account.
   */
  public static Account[] getAccounts() {
    return getAccounts(true);
  }

  /**
   * Returns an array of all account names in the superdirectory.
   *
   * @param includeDefault true if the default account should be the
   * first entry in the returned array, false if not
   */
  public static Account[] getAccounts(boolean includeDefault) {
    File mainDir = TimeWriter.getRootPrefsDir();
    // The root prefs directory must exist and be a directory; otherwise listFiles returns null.
    File[] dirList = mainDir.listFiles();
    int numDirs = dirList.length;
    // Sized for every entry. Entries that are not accounts leave unused slots, which are trimmed
    // off at the end.
    int accountArraySize = numDirs;
    int cursor = 0; //where to put the first non-default account
    if (includeDefault) {
      accountArraySize++;
      cursor = 1;
    }
    Account[] accountList = new Account[accountArraySize];

    if (includeDefault) {
      accountList[0] = defaultAccount;
    }

    for (int i = 0; i < numDirs; i++) {
      File thisFile = dirList[i];
      // Only directories named with the prefix count; "acctBob" gives account "Bob".
      if (thisFile.isDirectory() && thisFile.getName().startsWith(DIR_PREFIX)) {
        try {
          Account thisAcct = getAccountFromFile(thisFile);
          accountList[cursor++] = thisAcct;
        }
        catch (IllegalArgumentException e) {} //do nothing, it's not a valid dir
      }
    }

    //shorten the array's length if necessary
    Account[] retAccountList = new Account[cursor];
    System.arraycopy(accountList, 0, retAccountList, 0, cursor);
    return retAccountList;
  }

  /**
   * Returns an Account by the specified name
   */
  public static Account getAccountByName(String name) {
    // Nothing checks that this account's directory exists.
    return new Account(name);
  }

  /**
   * Creates the directory for a new Account, if one of this name doesn't
   * already exist. copyFromAcct is currently not used.
   *
   * @param newAccount the account to create
   * @param copyFromAcct currently not used
   *
   * @throws AccountExistsException
   * @throws BadAccountNameException if the account name contains illegal
   * characters, namely not letters, digits, spaces, or dashes
   */
  public static void createAccount(Account newAccount,
                                   Account copyFromAcct) throws
      AccountExistsException, BadAccountNameException {
    // The new name and directory are each checked against every existing name and directory, the
    // default included.
    if (!isUniqueAccountName(newAccount.getName()) ||
        !isUniqueAccountName(newAccount.getDirectory())) {
      throw new AccountExistsException("An account named '" +
                                       newAccount.getName() + "' already exists.");
    }
    if (!isAcceptableAccountName(newAccount.getName()) ||
        !isAcceptableAccountName(newAccount.getDirectory())) {
      throw new BadAccountNameException(newAccount.getName() +
                                        " contains illegal account name characters.");
    }

    //ok, so now we know we have a unique, acceptable name... sweet
    File f = getFileFromAccount(newAccount);
    // mkdirs also creates the root prefs directory if it is missing.
    f.mkdirs();

  }

  /**
   * Deletes the Account by the specified name
   */
  public static void deleteAccount(Account account) {
    if (account.getDirectory().length() == 0) {
      return; //the default account's directory is the root prefs directory
    }
    File f = getFileFromAccount(account);
    deleteFile(f);
  }

  /**
   * Deletes the specified File, recursively deleting it if it is a directory
   */
  private static void deleteFile(File f) {
    // listFiles gives null for a plain file, which ends the recursion. Children are deleted first
    // because File.delete does not remove a non-empty directory.
    File[] ff = f.listFiles();
    if (ff != null) {
      int len = ff.length;
      if (len != 0) {
        //recursively remove
        for (int i = 0; i < len; i++) {
          File f2 = ff[i];
          deleteFile(f2);
        }
      }
    }
    f.delete();
  }

  /**
   * Renames the specified account to the specified name
   *
   * @throws AccountExistsException
   * @throws BadAccountNameException
   */
  public static void renameAccount(Account account, String newName) throws
      AccountExistsException, BadAccountNameException {
    // Only the new name is checked here, not the directory derived from it.
    if (!isUniqueAccountName(newName)) {
      throw new AccountExistsException("An account named '" + newName +
                                       "' already exists.");
    }
    if (!isAcceptableAccountName(newName)) {
      throw new BadAccountNameException(newName +
                                        " contains illegal account name characters.");
    }
    // The old path must be taken before setName changes the directory.
    File oldFile = getFileFromAccount(account);
    String oldName = account.getName();
    account.setName(newName);
    File newFile = getFileFromAccount(account);
    if (!oldFile.renameTo(newFile)) {
      account.setName(oldName);
    }
  }

  /**
   * Returns a File object corresponding to the specified account object
   */
  private static File getFileFromAccount(Account account) {
    File file = new File(TimeWriter.getRootPrefsDir(), account.getDirectory());
    return file;
  }

  /**
   * Returns an Account object corresponding to the specified directory
   */
  private static Account getAccountFromFile(File file) {
    if (file == null) {
      throw new NullPointerException(
          "Cannot parse a null File to retrieve an Account");
    }
    String name = file.getName();
    int prefixLength = DIR_PREFIX.length();
    if (name.length() < prefixLength || !name.startsWith(DIR_PREFIX)) {
      throw new IllegalArgumentException("File's name is not properly formed.");
    }
    String uid = name.substring(prefixLength);
    // Drops one trailing separator, if there is one.
    if (uid.endsWith("/") || uid.endsWith("\\")) {
      uid = uid.substring(0, uid.length() - 1);
    }

    Account account = new Account(uid);
    return account;
  }

  public static String getAccountNameFromDirectoryName(String dirName) {
    // An empty directory name is the default account, matching its "" directory.
    if ("".equals(dirName)) {
      return DEFAULT;
    }
    int prefixLength = DIR_PREFIX.length();
    if (dirName.length() < prefixLength || !dirName.startsWith(DIR_PREFIX)) {
      throw new IllegalArgumentException("Directory's name, " + dirName +
                                         ", is not properly formed.");
    }
    String uid = dirName.substring(prefixLength);
    if (uid.endsWith("/") || uid.endsWith("\\")) {
      uid = uid.substring(0, uid.length() - 1);
    }
    return uid;
  }

  /**
   * Checks whether the account name is unique in the global list of accounts
   */
  public static boolean isUniqueAccountName(String name) {
    Account[] accts = getAccounts();
    int acctLen = accts.length;
    for (int i = 0; i < acctLen; i++) {
      Account acct = accts[i];
      // Existing names are trimmed, but the given name is not, so " Bob" does not match "Bob". The
      // comparison is case-sensitive.
      if (acct.getName().trim().equals(name)) {
        return false;
      }
      if (acct.getDirectory().trim().equals(name)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks whether the file name, and by extension the account name, contains
   * any illegal characters
   */
  public static boolean isAcceptableAccountName(String name) {
    char[] cc = name.toCharArray();
    int len = cc.length;
    for (int i = 0; i < len; i++) {
      char c = cc[i];
      // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
      if (Character.isLetterOrDigit(c) || c == ' ' || c == '-') {
        continue;
      }
      if (c > 0x17 && c < 0x1d) {
        continue; //control characters 0x18 through 0x1c are let through
      }
      return false;
    }
    return true;
  }

}
