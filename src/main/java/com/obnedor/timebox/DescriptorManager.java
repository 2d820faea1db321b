/*
 * Contract for checking a short code for duplicates and adding new descriptors.
 */
package com.obnedor.timebox;

public interface DescriptorManager {
    public boolean isDuplicateDescriptor(String shortCode, int type);
    public void addDescriptor(ActivityDescriptor ad);
}
