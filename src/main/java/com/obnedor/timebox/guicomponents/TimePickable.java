/*
 * Declares reading and setting a time plus registering change and key listeners, so any
 * time-picking widget can sit behind it.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.event.ChangeListener;

public interface TimePickable
{
	public Date getTime();
	public void setTime(Date d);
	public void addChangeListener(ChangeListener l);
	public void removeChangeListener(ChangeListener l);
	public void addKeyListener(KeyListener kl);
	public void removeKeyListener(KeyListener kl);
}//end interface TimePickable
