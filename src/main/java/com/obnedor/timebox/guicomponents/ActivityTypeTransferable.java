/*
 * Carries a project in drag and drop. It advertises one flavor built on the Project class and
 * checks flavors against a static list, which the first constructor call fills with that flavor.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.entities.Project;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityTypeTransferable implements Transferable {

  public static DataFlavor activityTypeFlavor = new DataFlavor(Project.class, "Activity type");

  public static DataFlavor[] flavors = {activityTypeFlavor};

  private static List flavorList = new ArrayList();

  private Project activityType;

  /**
   * Each new instance adds the flavor to the shared static list unless it is already there; the
   * list is only ever checked for membership.
   */
  public ActivityTypeTransferable(Project at){
    activityType = at;
    if (!flavorList.contains(flavors[0])) {
      flavorList.add(flavors[0]);
    }
  }

  public synchronized DataFlavor[] getTransferDataFlavors(){
    return flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor){
    return flavorList.contains(flavor);
  }

  /**
   * A flavor that is not in the list raises UnsupportedFlavorException.
   */
  public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException{
    if (flavorList.contains(flavor)){
      // Hands over the project's key, not the Project object, even though the flavor names the
      // Project class.
      return activityType.getKey();
    } else {
      throw new UnsupportedFlavorException(flavor);
    }
  }

}
