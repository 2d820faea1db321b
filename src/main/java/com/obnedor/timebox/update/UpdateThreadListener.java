/*
 * Callback contract for objects that want UpdateThread's periodic tick.
 */
package com.obnedor.timebox.update;

public interface UpdateThreadListener {
    public void receiveTimerTick();
}
