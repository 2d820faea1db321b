/*
 * Defines the contract for a main Swing application window, combining update-thread and
 * frame-management callbacks with startup, registration, server-status and menu-toggle
 * notifications.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.update.UpdateThreadListener;

import javax.swing.JFrame;

/**
 * API for ApplicationScreens.
 */
public interface ApplicationScreen extends UpdateThreadListener, FrameManager {
    public void setInMotion ();
    public void handleProgramIsRegistered();
    public void notifyServerIsRunning(boolean isRunning); 
    public JFrame getFrame ();
    public void okayToEnableImportSettingsMenuItem(boolean yesOrNo);
}
