package com.obnedor.timebox.guicomponents;

/**
 * Represents a menu item in the droplist.
 */
class IntervalMenuItem {
  public int code;
  public String label;

  public IntervalMenuItem(int code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * Combo boxes show this label; the code is the value passed on.
   */
  public String toString() {
    return label;
  }

}
