/*
 * Runs as a background timer: every 45 seconds it calls receiveTimerTick on each registered
 * listener in the order they were added, then requests garbage collection; it loops forever and
 * ignores interruptions of its sleep.
 */
package com.obnedor.timebox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateThread extends Thread {

	List listeners = new ArrayList();
	
	public UpdateThread() {
		super();
	}
	
	public void addUpdateThreadListener(UpdateThreadListener utl) {
		listeners.add(utl);
	}
	
	
	public void removeUpdateThreadListener(UpdateThreadListener utl) {
		listeners.remove(utl);
	}
	
	
	public void run() {
		for (;;) {
			try {
				Thread.sleep(45 * 1000);
			} catch (Exception e) {}
			
			for(Iterator iter = listeners.iterator(); iter.hasNext(); ) {
				UpdateThreadListener utl = (UpdateThreadListener)iter.next();
				utl.receiveTimerTick();
			}
			System.gc();
		}
	}
	

}
