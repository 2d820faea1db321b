/*
 * Sorts a list in place with Collections.sort, using the comparator a subclass supplies.
 */
package com.obnedor.timebox.entities.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ActivityDescriptorSort {

  public void sort(List adList){
    Comparator comp = getComparator();
    Collections.sort(adList, comp);
  }

  protected abstract Comparator getComparator();

}
