/*
 * Builds one shared, fixed table of preference items for window sizes, window locations,
 * split-pane divider positions and a week-view index, each keyed by a short string constant. Each
 * item is created as an instance field with its key, a value and a PrefsConstraints object. The
 * private constructor then stores each item under its key, and reads go through getItem or
 * itemIterator. The public put is overridden to store nothing, so only the constructor sets what
 * the table holds. Each constraint object casts its argument to Dimension, Point or Integer, so it
 * must be given that type.
 */
package com.obnedor.timebox.prefs;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class PrefsCollection holds all valid preferences for the application. It is a singleton that extends HashMap.
 */
public class PrefsCollection extends HashMap {
    /**
     * Each key constant is used twice: it is passed to the item's constructor and used as the map
     * key in the class constructor. Changing a constant's value therefore changes the lookup key
     * for that preference.
     */
    public static final String APP_FRAME_DIVIDER_LOC = "adivloc";
    public static final String APP_FRAME_SIZE = "afrsz";
    public static final String APP_FRAME_LOCATION = "afrloc";
    public static final String ARCHIVES_FRAME_SIZE = "archfrsz";
    public static final String ARCHIVES_FRAME_LOCATION = "archfrloc";
    public static final String WEEK_VIEW_FRAME_DIVIDER_LOC = "wvdivloc";
    public static final String WEEK_VIEW_FRAME_SIZE = "wvfrsz";
    public static final String WEEK_VIEW_FRAME_LOCATION = "wvfrloc";
    public static final String WEEK_VIEW_PROJECT_TASK_ITEM = "wvprtskidx";
    public static final String REPORT_FRAME_SIZE = "rptfrsz";
    public static final String REPORT_FRAME_LOCATION = "rptfrloc";
    public static final String REPORT_RESULTS_FRAME_SIZE = "rrfrsz";
    public static final String REPORT_RESULTS_FRAME_LOCATION = "rrfrloc";
    public static final String PAST_TIMES_FRAME_DIVIDER_LOC = "ptdivloc";
    public static final String PAST_TIMES_FRAME_SIZE = "ptfrsz";
    public static final String PAST_TIMES_FRAME_LOCATION = "ptfrloc";
    public static final String SWITCH_DESCRIPTOR_FRAME_SIZE = "svinvfrsz";
    public static final String SWITCH_DESCRIPTOR_FRAME_LOCATION = "svinvfrloc";
    public static final String ACTIVITIES_FRAME_SIZE = "actfrsz";
    public static final String ACTIVITIES_FRAME_LOCATION = "actfrloc";
    public static final String SUBMISSION_SETTINGS_FRAME_SIZE = "subsetfrsz";
    public static final String SUBMISSION_SETTINGS_FRAME_LOCATION = "subsetfrloc";
    public static final String SUBMISSION_RESULTS_FRAME_SIZE = "subresfrsz";
    public static final String SUBMISSION_RESULTS_FRAME_LOCATION = "subresfrloc";

    /**
     * Shared by every Dimension item below. Both bounds are strict, so Dimension(41, 21) passes
     * but Dimension(40, 300) fails on width. A null value throws NullPointerException and a
     * non-Dimension throws ClassCastException. It must stay declared above the items, because
     * field initializers run in textual order and the items would otherwise receive null.
     */
    private PrefsConstraints frameSizeConstraints = new PrefsConstraints() {
        private int minHeight = 20;
        private int minWidth = 40;

        public boolean isWithinConstraints(Object valueObject) {
            Dimension dimension = (Dimension) valueObject;
            if (dimension.height > minHeight && dimension.width > minWidth) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            return "Width must exceed " + minWidth + "; height must exceed " + minHeight;
        }
    };

    /**
     * Shared by every Point item below and, like the size constraint, declared before them for the
     * same initialization-order reason. Both coordinates must be strictly positive. Point(4, 4)
     * passes, while Point(0, 10) fails because x is not greater than 0.
     */
    private PrefsConstraints frameLocConstraints = new PrefsConstraints() {
        private int minX = 0;
        private int minY = 0;

        public boolean isWithinConstraints(Object valueObject) {
            Point point = (Point) valueObject;
            if (point.x > minX && point.y > minY) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            return "X must exceed " + minX + "; Y must exceed " + minY;
        }
    };

    /**
     * Divider positions are valid from 1 upward, inclusive: 1 passes and 0 fails. The value 140
     * given here satisfies this. A null value throws NullPointerException on intValue().
     */
    private PrefsItem appFrameDividerLoc = new IntPrefsItem(APP_FRAME_DIVIDER_LOC, 140, new PrefsConstraints() {
        private int minLoc = 1;

        public boolean isWithinConstraints(Object valueObject) {
            Integer integer = (Integer) valueObject;
            if (integer.intValue() >= minLoc) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            String descr = "Location must be greater than or equal to " + minLoc;
            return descr;
        }
    }
    );

    /**
     * Same rule as the application divider, at least 1 inclusive. It is a separate anonymous
     * instance, so changing one divider's minimum does not affect the others.
     */
    private PrefsItem weekViewFrameDividerLoc = new IntPrefsItem(WEEK_VIEW_FRAME_DIVIDER_LOC, 120, new PrefsConstraints() {
        private int minLoc = 1;

        public boolean isWithinConstraints(Object valueObject) {
            Integer integer = (Integer) valueObject;
            if (integer.intValue() >= minLoc) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            String descr = "Location must be greater than or equal to " + minLoc;
            return descr;
        }
    }
    );

    /**
     * Same at-least-1 rule as the other dividers; the value 166 satisfies it.
     */
    private PrefsItem pastTimesFrameDividerLoc = new IntPrefsItem(PAST_TIMES_FRAME_DIVIDER_LOC, 166, new PrefsConstraints() {
        private int minLoc = 1;

        public boolean isWithinConstraints(Object valueObject) {
            Integer integer = (Integer) valueObject;
            if (integer.intValue() >= minLoc) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            String descr = "Location must be greater than or equal to " + minLoc;
            return descr;
        }
    }
    );

    private PrefsItem appFrameSizeItem = new DimensionPrefsItem(APP_FRAME_SIZE, new Dimension(440, 410), frameSizeConstraints);
    private PrefsItem appFrameLocationItem = new PointPrefsItem(APP_FRAME_LOCATION, new Point(4, 4), frameLocConstraints);

    private PrefsItem archivesFrameSizeItem = new DimensionPrefsItem(ARCHIVES_FRAME_SIZE, new Dimension(220, 340), frameSizeConstraints);
    private PrefsItem archivesFrameLocationItem = new PointPrefsItem(ARCHIVES_FRAME_LOCATION, new Point(16, 20), frameLocConstraints);

    private PrefsItem weekViewFrameSizeItem = new DimensionPrefsItem(WEEK_VIEW_FRAME_SIZE, new Dimension(460, 370), frameSizeConstraints);
    private PrefsItem weekViewFrameLocationItem = new PointPrefsItem(WEEK_VIEW_FRAME_LOCATION, new Point(4, 4), frameLocConstraints);
    /**
     * Valid range is 0 to 2, inclusive at both ends. The value 2 given here sits on the upper
     * bound, and 3 or -1 fails.
     */
    private PrefsItem weekViewProjectTaskIndex = new IntPrefsItem(WEEK_VIEW_PROJECT_TASK_ITEM, 2, new PrefsConstraints() {
        private int minIdx = 0;
        private int maxIdx = 2;

        public boolean isWithinConstraints(Object valueObject) {
            Integer integer = (Integer) valueObject;
            if (integer.intValue() >= minIdx && integer.intValue() <= maxIdx) {
                return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            String descr = "Location must be greater than or equal to " + minIdx + " and less than or equal to " + maxIdx;
            return descr;
        }
    }
    );

    private PrefsItem reportFrameSizeItem = new DimensionPrefsItem(REPORT_FRAME_SIZE, new Dimension(500, 400), frameSizeConstraints);
    private PrefsItem reportFrameLocationItem = new PointPrefsItem(REPORT_FRAME_LOCATION, new Point(10, 10), frameLocConstraints);

    private PrefsItem reportResultsFrameSizeItem = new DimensionPrefsItem(REPORT_RESULTS_FRAME_SIZE, new Dimension(600, 400), frameSizeConstraints);
    private PrefsItem reportResultsFrameLocationItem = new PointPrefsItem(REPORT_RESULTS_FRAME_LOCATION, new Point(40, 40), frameLocConstraints);

    private PrefsItem pastTimesFrameSizeItem = new DimensionPrefsItem(PAST_TIMES_FRAME_SIZE, new Dimension(634, 448), frameSizeConstraints);
    private PrefsItem pastTimesFrameLocationItem = new PointPrefsItem(PAST_TIMES_FRAME_LOCATION, new Point(6, 10), frameLocConstraints);

    private PrefsItem switchDescriptorFrameSizeItem = new DimensionPrefsItem(SWITCH_DESCRIPTOR_FRAME_SIZE, new Dimension(400, 250), frameSizeConstraints);
    private PrefsItem switchDescriptorFrameLocationItem = new PointPrefsItem(SWITCH_DESCRIPTOR_FRAME_LOCATION, new Point(80, 80), frameLocConstraints);
    private PrefsItem activitiesFrameSizeItem = new DimensionPrefsItem(ACTIVITIES_FRAME_SIZE, new Dimension(400, 250), frameSizeConstraints);
    private PrefsItem activitiesFrameLocationItem = new PointPrefsItem(ACTIVITIES_FRAME_LOCATION, new Point(80, 80), frameLocConstraints);
    private PrefsItem submissionSettingsFrameLocationItem = new PointPrefsItem(SUBMISSION_SETTINGS_FRAME_LOCATION, new Point(20, 20), frameLocConstraints);
    private PrefsItem submissionResultsFrameSizeItem = new DimensionPrefsItem(SUBMISSION_RESULTS_FRAME_SIZE, new Dimension(500, 300), frameSizeConstraints);
    private PrefsItem submissionResultsFrameLocationItem = new PointPrefsItem(SUBMISSION_RESULTS_FRAME_LOCATION, new Point(30, 30), frameLocConstraints);

    /**
     * Returns the eagerly built instance; reading the public static field gives the same object.
     */
    static public PrefsCollection getInstance() {
        return instance;
    }

    /**
     * Created during class initialization, so the constructor runs only once. Instance field
     * initializers, including every item, run before the constructor body, which is why putItem
     * receives non-null items.
     */
    public static final PrefsCollection instance = new PrefsCollection();

    /**
     * Each item is stored under the same constant it was created with, grouped by window. A key
     * constant with no putItem call here has no entry in the map.
     */
    private PrefsCollection() {
        putItem(APP_FRAME_DIVIDER_LOC, appFrameDividerLoc);
        putItem(APP_FRAME_SIZE, appFrameSizeItem);
        putItem(APP_FRAME_LOCATION, appFrameLocationItem);
        putItem(ARCHIVES_FRAME_SIZE, archivesFrameSizeItem);
        putItem(ARCHIVES_FRAME_LOCATION, archivesFrameLocationItem);

        putItem(WEEK_VIEW_FRAME_DIVIDER_LOC, weekViewFrameDividerLoc);
        putItem(WEEK_VIEW_FRAME_SIZE, weekViewFrameSizeItem);
        putItem(WEEK_VIEW_FRAME_LOCATION, weekViewFrameLocationItem);
        putItem(WEEK_VIEW_PROJECT_TASK_ITEM, weekViewProjectTaskIndex);

        putItem(REPORT_FRAME_SIZE, reportFrameSizeItem);
        putItem(REPORT_FRAME_LOCATION, reportFrameLocationItem);
        putItem(REPORT_RESULTS_FRAME_SIZE, reportResultsFrameSizeItem);
        putItem(REPORT_RESULTS_FRAME_LOCATION, reportResultsFrameLocationItem);

        putItem(PAST_TIMES_FRAME_DIVIDER_LOC, pastTimesFrameDividerLoc);
        putItem(PAST_TIMES_FRAME_SIZE, pastTimesFrameSizeItem);
        putItem(PAST_TIMES_FRAME_LOCATION, pastTimesFrameLocationItem);

        putItem(SWITCH_DESCRIPTOR_FRAME_SIZE, switchDescriptorFrameSizeItem);
        putItem(SWITCH_DESCRIPTOR_FRAME_LOCATION, switchDescriptorFrameLocationItem);

        putItem(ACTIVITIES_FRAME_SIZE, activitiesFrameSizeItem);
        putItem(ACTIVITIES_FRAME_LOCATION, activitiesFrameLocationItem);

        putItem(SUBMISSION_SETTINGS_FRAME_LOCATION, submissionSettingsFrameLocationItem);
        putItem(SUBMISSION_RESULTS_FRAME_SIZE, submissionResultsFrameSizeItem);
        putItem(SUBMISSION_RESULTS_FRAME_LOCATION, submissionResultsFrameLocationItem);
    }

    /**
     * Calls super.put directly because this class's own put discards everything; going through put
     * would leave the map empty. A repeated key would replace the earlier item.
     */
    private void putItem(String key, PrefsItem pi) {
        super.put(key, pi);
    }

    /**
     * Returns null for a key with no entry, as HashMap.get does. The cast cannot fail for stored
     * values, because putItem only accepts PrefsItem.
     */
    public PrefsItem getItem(String key) {
        return (PrefsItem) super.get(key);
    }

    /**
     * Items come back in HashMap order, not the constructor's order. Calling remove on the
     * returned iterator deletes the entry from this map.
     */
    public Iterator itemIterator() {
        return values().iterator();
    }

    // Entries are only added internally through putItem; external puts are ignored.
    @Override
    public Object put(Object key, Object val) {
        // Always returns null and leaves the map unchanged, so callers cannot add or replace items
        // through put.
        return null;
    }

}
