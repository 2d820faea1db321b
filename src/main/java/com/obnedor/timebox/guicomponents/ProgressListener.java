package com.obnedor.timebox.guicomponents;

/**
 * Generic interface implemented by classes that wish
 * to receive notification about the state of a
 * thread in progress. Notifies about whether progress
 * has been cancelled.
 */
public interface ProgressListener {
 /**
  * Entity needs to be notified when the progress is cancelled.
  */
  public void cancelProgress();
}
