/*
 * Gives the application's windows one place to read and write their size, location and divider
 * position, plus a week-view index. Each accessor fetches an item from the PrefsCollection
 * singleton by a short string key and casts it to IntPrefsItem, DimensionPrefsItem or
 * PointPrefsItem. A key registered with another item type fails with ClassCastException. Getters
 * return only the item's in-memory value: readPrefs loads every item from the user Preferences
 * node, each setter saves its own item back at once, and savePrefs writes all items together.
 */
package com.obnedor.timebox.prefs;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;
import java.util.prefs.Preferences;

/**
 * Singleton giving typed access to window sizes, locations and divider positions,
 * stored through java.util.prefs.
 */
public class QuickPrefs {
  /**
   * Must be created before userPrefs, whose initializer calls instance.getClass(). Static fields
   * initialize in textual order, so swapping these two lines would throw a NullPointerException
   * while the class initializes.
   */
  private static QuickPrefs instance = new QuickPrefs();
  /**
   * The user preference node for this class's package, shared by every item's load and save.
   */
  private static Preferences userPrefs = Preferences.userNodeForPackage(instance.getClass());
  private PrefsCollection prefsCollection = PrefsCollection.getInstance();

  /**
   * Returns the same object on every call; the private constructor stops other code from creating
   * more.
   */
  public static QuickPrefs getInstance() {
    return instance;
  }

  private QuickPrefs() {
  }

  // APPFRAME
  public int getAppFrameDividerLoc() {
    // The value is whatever the item holds in memory, so readPrefs must run first for stored
    // values to appear here.
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("adivloc");
    return ipi.getValue();
  }
  public Dimension getAppFrameSize() {
    // Sizes are kept as DimensionPrefsItem and locations as PointPrefsItem, under the keys used in
    // each getter and its matching setter.
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("afrsz");
    return dpi.getValue();
  }
  public Point getAppFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("afrloc");
    return ppi.getValue();
  }

  // ARCHIVESFRAME
  public Dimension getArchivesFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("archfrsz");
    return dpi.getValue();
  }
  public Point getArchivesFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("archfrloc");
    return ppi.getValue();
  }

  // WEEKVIEWFRAME
  public int getWeekViewFrameDividerLoc() {
    // Divider positions are int items, like the app frame's under "adivloc".
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("wvdivloc");
    return ipi.getValue();
  }
  public Dimension getWeekViewFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("wvfrsz");
    return dpi.getValue();
  }
  public Point getWeekViewFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("wvfrloc");
    return ppi.getValue();
  }
  public int getWeekViewProjectTaskIndex() {
    // Shares the IntPrefsItem type with the divider positions but is kept under its own key.
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("wvprtskidx");
    return ipi.getValue();
  }

  // PASTTIMESFRAME
  public int getPastTimesFrameDividerLoc() {
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("ptdivloc");
    return ipi.getValue();
  }
  public Dimension getPastTimesFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("ptfrsz");
    return dpi.getValue();
  }
  public Point getPastTimesFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("ptfrloc");
    return ppi.getValue();
  }

  // REPORTFRAME
  public Dimension getReportFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("rptfrsz");
    return dpi.getValue();
  }
  public Point getReportFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("rptfrloc");
    return ppi.getValue();
  }

  // REPORTRESULTSFRAME
  public Dimension getReportResultsFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("rrfrsz");
    return dpi.getValue();
  }
  public Point getReportResultsFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("rrfrloc");
    return ppi.getValue();
  }

  // SWITCHDESCRIPTORFRAME
  public Dimension getSwitchDescriptorFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("svinvfrsz");
    return dpi.getValue();
  }
  public Point getSwitchDescriptorFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("svinvfrloc");
    return ppi.getValue();
  }

  // ACTIVITIESFRAME
  public Dimension getActivitiesFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("actfrsz");
    return dpi.getValue();
  }
  public Point getActivitiesFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("actfrloc");
    return ppi.getValue();
  }

  // SUBMISSIONSETTINGSFRAME
  public Point getSubmissionSettingsFrameLocation() {
    // Only a location is kept for this frame; it has no size key.
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("subsetfrloc");
    return ppi.getValue();
  }

  // SUBMISSIONRESULTSFRAME  
  public Dimension getSubmissionResultsFrameSize() {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("subresfrsz");
    return dpi.getValue();
  }
  public Point getSubmissionResultsFrameLocation() {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("subresfrloc");
    return ppi.getValue();
  }


  // setter methods
  // APPFRAME
  public void setAppFrameDividerLoc(int divLoc) {
    // The setter changes the shared item and saves it straight away, so the new value persists
    // without a call to savePrefs, and later getters see it.
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("adivloc");
    ipi.setValue(divLoc);
    ipi.save(userPrefs);
  }
  public void setAppFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("afrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setAppFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("afrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // ARCHIVESFRAME
  public void setArchivesFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("archfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setArchivesFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("archfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // WEEKVIEWFRAME
  public void setWeekViewFrameDividerLoc(int divLoc) {
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("wvdivloc");
    ipi.setValue(divLoc);
    ipi.save(userPrefs);
  }
  public void setWeekViewFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("wvfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setWeekViewFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("wvfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }
  public void setWeekViewProjectTaskIndex(int index) {
    // Saved at once, like every other setter here.
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("wvprtskidx");
    ipi.setValue(index);
    ipi.save(userPrefs);
  }

  // PASTTIMESFRAME
  public void setPastTimesFrameDividerLoc(int divLoc) {
    IntPrefsItem ipi = (IntPrefsItem)prefsCollection.getItem("ptdivloc");
    ipi.setValue(divLoc);
    ipi.save(userPrefs);
  }
  public void setPastTimesFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("ptfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setPastTimesFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("ptfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // REPORTFRAME
  public void setReportFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("rptfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setReportFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("rptfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // REPORTRESULTSFRAME
  public void setReportResultsFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("rrfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setReportResultsFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("rrfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // SWITCHDESCRIPTORFRAME
  public void setSwitchDescriptorFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("svinvfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setSwitchDescriptorFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("svinvfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // ACTIVITIESFRAME
  public void setActivitiesFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("actfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setActivitiesFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("actfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  // SUBMISSIONSETTINGSFRAME
  public void setSubmissionSettingsFrameLocation(Point loc) {
    // The setter for the only value kept for this frame.
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("subsetfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }  

  // SUBMISSIONRESULTSFRAME
  public void setSubmissionResultsFrameSize(Dimension size) {
    DimensionPrefsItem dpi = (DimensionPrefsItem)prefsCollection.getItem("subresfrsz");
    dpi.setValue(size);
    dpi.save(userPrefs);
  }
  public void setSubmissionResultsFrameLocation(Point loc) {
    PointPrefsItem ppi = (PointPrefsItem)prefsCollection.getItem("subresfrloc");
    ppi.setValue(loc);
    ppi.save(userPrefs);
  }

  public void savePrefs() {
    // Writes every registered item, including ones no setter has changed, to the user node.
    Iterator iter = PrefsCollection.getInstance().itemIterator();
    PrefsItem item;
    while(iter.hasNext()) {
      item = (PrefsItem)iter.next();
      item.save(userPrefs);
    }
  }

  public void readPrefs() {
    Iterator iter = PrefsCollection.getInstance().itemIterator();
    PrefsItem item;
    while(iter.hasNext()) {
      item = (PrefsItem)iter.next();
      // Overwrites each item's in-memory value from the node. Any setter change made before this
      // call is replaced only if the node holds a different value.
      item.load(userPrefs);
    }  
  }
}
