package com.obnedor.timebox.prefs;

/**
 * Interface PrefsConstraints describes how values can be tested against
 * constraints for a particular preference item.
 */
public interface PrefsConstraints {
    /**
     * Test a valueObject for compliance with the rules of this PrefsItem.
     * Return true if the valueObject is valid.
     */
    public boolean isWithinConstraints(Object valueObject);

    /**
     * Return the constraints as a human-readable string.
     */
    public String getDescription();
}
