package com.obnedor.helpfiles;

import javax.swing.JFrame;

/**
 * The program's main window, as the frames it owns see it.
 */
public interface MasterFrame {
    public JFrame getFrame();
}
