package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.entities.Project;

/**
 * Implemented by components that accept a dragged Project.
 */
public interface DroppableATListener {
    // Action to perform when an activity type is dropped onto the component that implements this
    // listener.
    public void activityTypeDropped(Project at);
}
