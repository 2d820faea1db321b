/*
 * Callback contract for objects that are notified on each timer tick.
 */
package com.obnedor.timebox;

public interface UpdateThreadListener {
    public void receiveTimerTick();
}
