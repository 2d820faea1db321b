/*
 * A single callback with no arguments and no result.
 */
package com.obnedor.timebox;

public interface TimeElementListener {
    public void timeElementChanged();
}
