/*
 * Runs an endless background loop that sleeps 45 seconds and then calls receiveTimerTick on every
 * registered listener. Listeners sit in one plain list that the add and remove methods share with
 * run(), and ticks reach them in the order they were added.
 */
package com.obnedor.timebox.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateThread extends Thread {
    
    List listeners = new ArrayList();
    
    public void addUpdateThreadListener(UpdateThreadListener utl) {
        listeners.add(utl);
    }
    
    public void removeUpdateThreadListener(UpdateThreadListener utl) {
        listeners.remove(utl);
    }

    public void run() {
        while (true) {
            // run every 45 sec
            // thus it's at most 45 sec off
            try { Thread.sleep(45000); } catch (Exception e) {}
            
            // notify each listener of the tick
            Iterator iter = listeners.iterator();
            
            while (iter.hasNext()) {
                UpdateThreadListener utl = 
                    (UpdateThreadListener) iter.next();
                utl.receiveTimerTick();
            }
        }
    }

}
