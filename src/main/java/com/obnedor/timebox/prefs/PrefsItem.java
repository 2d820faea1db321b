/*
 * Abstract base for one preference held under a string key and stored in
 * java.util.prefs.Preferences. Subclasses supply save, load and reset to default, and may pass a
 * value through checkConstraints before accepting it.
 */
package com.obnedor.timebox.prefs;

import java.util.prefs.Preferences;

/**
 * Base class for a single preference value stored under a key.
 */
public abstract class PrefsItem
{
  protected PrefsConstraints constraints;
  protected String key;
  
  protected PrefsItem(String key)
  {
    setKey(key);
  }
  
  public abstract void save(Preferences prefs);
  public abstract void load(Preferences prefs);
  protected abstract void setValueToDefault();
  
  public String getKey()
  {
    return key;
  }

  public void setKey(String newKey)
  {
    key = newKey;
  }

  
  public void setConstraints(PrefsConstraints pc)
  {
    this.constraints = pc;
  }
  
  protected void checkConstraints(Object o) throws ConstraintFailureException
  {
    // With no constraints set every value passes; otherwise a rejected value raises
    // ConstraintFailureException naming the value and the constraint description.
    if ((constraints != null) && !constraints.isWithinConstraints(o))
    {
      throw new ConstraintFailureException("Value " + o + 
                                           " does not match constraints " + constraints.getDescription());
    }
  }
}
