/*
 * Reads platform system properties once, at class initialization, and derives operating-system
 * flags and the menu shortcut mask from them, alongside three fixed marker strings.
 */
package com.obnedor.timebox;

import java.awt.Toolkit;

/**
 * platform properties and fixed markers used throughout the program
 */
public class StaticProperties
{
  public static final String OS = System.getProperty("os.name");
  public static final String vmVersion = System.getProperty("java.vm.version");
  public static final String mrjVersion = System.getProperty("mrj.version");
  public static final boolean isMac = !(mrjVersion == null);
  public static final boolean isWindows
    = OS.toLowerCase().startsWith("windows");
  /**
   * True only for a non-Mac Windows VM whose version is known and does not start with "1.4", for
   * example "1.3.1".
   */
  public static final boolean badDnd
    = (!isMac)
      && (!(OS == null))
      && (isWindows)
      && (!(vmVersion == null))
      && !vmVersion.startsWith("1.4");
  public static final boolean useControlClick = isMac;
  public static final int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  public static final String backupIndicatorStart = "@@@#";
  public static final String projectBackupIndicator = "@@@#project#@@@";
  public static final String taskBackupIndicator = "@@@#task#@@@";



} // end class
