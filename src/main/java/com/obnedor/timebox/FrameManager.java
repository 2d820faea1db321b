package com.obnedor.timebox;

/**
 * Lets a closing view clear whatever reference a manager holds to it.
 */
public interface FrameManager {
	/** Should 'null' a member variable that points to this object.  Should only implement when necessary...*/	
	public void nullMe(Object obj);
}
