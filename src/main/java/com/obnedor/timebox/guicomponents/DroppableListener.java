/*
 * Callback for drop targets; receives one value per accepted drop.
 */
package com.obnedor.timebox.guicomponents;

public interface DroppableListener {
    public void itemDropped(Object item);
}
