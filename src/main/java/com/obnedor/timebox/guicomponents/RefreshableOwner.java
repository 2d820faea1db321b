package com.obnedor.timebox.guicomponents;

import javax.swing.JPanel;

/**
 * A generic interface to allow a GUI component to
 * tell its owner it needs to be refreshed.
 */
public interface RefreshableOwner {

  /**
   * calledBy is the panel that wants the refresh; callers pass themselves.
   */
  public void refreshMe(JPanel calledBy);      // Called to indicate need to refresh

}
