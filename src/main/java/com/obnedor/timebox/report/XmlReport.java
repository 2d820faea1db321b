/*
 * Builds an XML time report as one string by appending elements to a buffer while a caller drives
 * it through heading, week, day, day-detail and closing calls. The constructor writes the XML
 * declaration and opening report element. setReportProjectsAndTasks picks one of three layouts:
 * projects only, tasks only, or every project and task pair. It also seeds the week and grand
 * total matrices with zero cells. displayTimes writes each day's totals and adds them into those
 * matrices. The buffer is only appended to, so the caller's call order alone decides whether
 * opening and closing tags nest correctly.
 */
package com.obnedor.timebox.report;

import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.util.XmlEntityEncoder;

import java.util.Iterator;
import java.util.List;

public class XmlReport implements Report {
    
    ///////// Data Members

        // Output data structure
    private StringBuffer sb = new StringBuffer(4096);  // Buffer for building report
    /**
     * Holds the week name last passed to setReportWeek.
     */
    private String currWeek;
    
        // Totalling information
    private String reportHeading;
    /**
     * Keyed by project and task. The projects-only layout stores cells under task "Not specified",
     * and the tasks-only layout stores them under project "".
     */
    private TimeMatrix weekTotals = new TimeMatrix();
    private TimeMatrix grandTotals = new TimeMatrix();

        // Report parameters
    private List projectList;
    private List taskList;
    private boolean includeNotes;
    private boolean includeTotals;
    private boolean ignoreEmpty;
    protected int reportOn = 2;
    
        // XML parameter items
    private final String prefix = "DayTime:";
    private final String elReport = prefix + "Report";
    private final String elTitle= prefix + "Title";
    private final String elWeek= prefix + "WeekOf";
    private final String elDay= prefix + "Day";
    private final String elDayTotal = prefix + "DayTotal";
    private final String elNotes = prefix + "Notes";
    private final String elTotals = prefix + "Totals";

    /**
     * Binds the DayTime prefix used by every element name below. The constructor writes this once,
     * at the start of the buffer.
     */
    private final String topPart =
        "<?xml version=\"1.0\"?>" + 
        TimeWriter.lineSep + 
        "<" + elReport + " xmlns:DayTime=\"http://www.timebox.example\">" +
        TimeWriter.lineSep;
 
    private XmlEntityEncoder xmlEncoder;
    
    ///////// Methods
        // --------- Constructors
    public XmlReport(){
        xmlEncoder = new XmlEntityEncoder();
        // Appended first so the declaration precedes any title or week element.
        sb.append(topPart);
    }
        // --------- Public Methods
            // --------- Accessing properties
    
    /** @return Integer defined in the Report interface for this report class
     */
    public int getType() {
        return ReportCompiler.TYPE_XML;
    }
    public boolean includeNotes(){
        return includeNotes;
    }
    public boolean includeTotals(){
        return includeTotals;
    }
    public boolean ignoreEmpty(){
        return ignoreEmpty;
    }
    
    /** A report definition needs to know which projects and tasks are to be
     *  included in the report, and then (at summation time) it needs to know,
     *  on a project/task like, how much time was spent.
     */
    public void setReportProjectsAndTasks(List projects, List tasks){
        // Both lists are kept for displayTimes and for the empty-day check. Which one is null
        // decides the layout. If both are null, the first branch calls projects.size() and throws
        // NullPointerException.
        projectList = projects;
        taskList = tasks;
        
        // Only projects given: one total per project
        if (tasks == null) {
            // Projects only: seeds one zero cell per project under task "Not specified", the same
            // key displayTimes accumulates into for this layout.
            int projSize = projects.size();
            for (int i = 0; i < projSize; i++) {
                Project actType = (Project) projects.get(i);
                weekTotals.put(actType.getKey(),"Not specified", new Float(0.0f));
                grandTotals.put(actType.getKey(),"Not specified", new Float(0.0f));
            }
            return;
        }

        if (projects == null) {
            // Tasks only: seeds one zero cell per task under the empty project key "".
            int taskSize = tasks.size();
            for (int i = 0; i < taskSize; i++) {
                Task task = (Task) tasks.get(i);
                weekTotals.put("",task.getKey(), new Float(0.0f));
                grandTotals.put("",task.getKey(), new Float(0.0f));
            }
            return;
        }

        // Both project and task lists listed, show all combos of them
        
        int projSize = projects.size();
        int taskSize = tasks.size();
        // Seeds one cell per project and task pair, so 2 projects and 3 tasks give 6 cells in each
        // matrix. When the task list has fewer than two entries, displayTimes accumulates under
        // "Not specified" instead of these cells.
        for (int i = 0; i < projSize; i++) {                // As each activity type
            Project actType = (Project) projects.get(i);
            for (int j = 0; j < taskSize; j++) {            // We'll display all task
                Task task = (Task) tasks.get(j);
                weekTotals.put(actType.getKey(),task.getKey(), new Float(0.0f));
                grandTotals.put(actType.getKey(),task.getKey(), new Float(0.0f));
            }
        }
    }

    public void setIncludeNotes(boolean b) {
        includeNotes = b;
    }
    
    public void setIncludeTotals(boolean b) {
        includeTotals = b;
    }
    
    public void setIgnoreEmpty(boolean b) {
        ignoreEmpty = b;
    }
    
    public void setReportHeading(String heading){
        // A null or blank heading writes no title and leaves reportHeading unchanged.
        if ((heading == null) || (heading.trim().equals(""))) {
            return;
        }
        // The title lands at the current buffer position, so calling this after setReportWeek
        // places it inside that week element.
        sb.append("  <" + elTitle + ">" + clearBadChars(heading) + "</" + elTitle + ">" + TimeWriter.lineSep);
        reportHeading = heading;
    }
    
    public String getReportHeading(){
        return reportHeading;
    }
        
    public void setReportWeek(String weekName) {
        currWeek = weekName;
        // Opens a WeekOf element that stays open until reportWeekDone appends its closing tag.
        sb.append("  <" + elWeek + " date=\"" + weekName + "\">" + TimeWriter.lineSep);
    }

    public void setReportDay(String dayName) {
        // Opens a Day element inside the current week. reportDayDone closes it.
        sb.append("    <" + elDay + " date=\"" + dayName + "\">" + TimeWriter.lineSep);
    }

    public void setReportDayDetail(TimeMatrix minutes, String notes) {
        // If not report on days with no entries, no notes, and no time, exit without generating output
        if ( (ignoreEmpty == true) 
             && (minutes.getAllMinutes(projectList,taskList).floatValue() == 0) 
             && ((includeNotes == false) 
                 || (notes == null)  
                 || (notes.trim().equals(""))) ) { 
            // The day is skipped only when all three conditions hold: ignoreEmpty is on, the
            // selected lists total zero minutes, and notes are off or blank. For example,
            // ignoreEmpty on, 0 minutes, notes on and the note "met client" still produces output.
            return;
        }

        // Both flags are true here, so every reported day feeds the week and grand totals.
        displayTimes(minutes, true, true);

        if (includeNotes) {
            // Once notes are enabled, a Notes element is written for every day that gets past the
            // check above, even when the note is blank.
            sb.append("      <" + elNotes + ">" + clearBadChars(notes) + "</" + elNotes + ">" + TimeWriter.lineSep);
        }
    }

    public void reportDayDone() {
        sb.append("    </" + elDay + ">" + TimeWriter.lineSep);
    }
    
    public void reportWeekDone() {
        sb.append("  </" + elWeek + ">" + TimeWriter.lineSep);
    }

    public void reportAllDone() {
        // Closes the root element with no trailing line separator.
        sb.append("</" + elReport + ">");
    }
    
    public String getReport(){ 
        return sb.toString(); 
    }
    
    public void setReportOn(int i) {
        reportOn = i;
    }

    public int getReportOn() {
        return reportOn;
    }

    // ------------------- Non-Interface Methods
    
    public void displayTimes(TimeMatrix minutes, boolean doWeek, boolean doGrand) {
        // Writes one DayTotal element per key, with minutes shown as hours and minutes. When the
        // flags are set, it also adds each value into the matching week or grand cell. A null task
        // list selects projects only, a null project list selects tasks only, and otherwise both
        // are used.
        if (taskList == null) {
            Iterator projIter = projectList.iterator();
            while (projIter.hasNext()){  
                String projKey = ((Project) projIter.next()).getKey();
                Float flt = minutes.getTypeMinutes(projKey);
                float totalMins = flt.floatValue();
                // With ignoreEmpty, a zero-minute key gets no element and no total update.
                if (ignoreEmpty && (totalMins == 0)) {
                    continue;
                }
                sb.append("      <")
                  .append(elDayTotal)
                  .append(" project=\"")
                  .append(clearBadChars(projKey))
                  .append("\">")
                  .append(makeDisplayTime(totalMins))
                  .append("</")
                  .append(elDayTotal)
                  .append(">")
                  .append(TimeWriter.lineSep);
                    
                if (doWeek) {
                    // The running total is read from the project's cell and written back under
                    // "Not specified", the key seeded for this layout.
                    float thisWeekMin = weekTotals.getTypeMinutes(projKey).floatValue();
                    weekTotals.put(projKey,"Not specified", new Float(totalMins + thisWeekMin));        // Accumulate week total
                }
                if (doGrand) {
                    float thisGrandMin = grandTotals.getTypeMinutes(projKey).floatValue();
                    grandTotals.put(projKey,"Not specified", new Float(totalMins + thisGrandMin));      // Accumulate grand total
                }
            }
            return;
        }

        if (projectList == null) {
            Iterator taskIter = taskList.iterator();
            while (taskIter.hasNext()){  
                String taskKey = ((Task) taskIter.next()).getKey();
                Float flt = minutes.getTaskMinutes(taskKey);
                float totalMins = flt.floatValue();
                if (ignoreEmpty && (totalMins == 0)) {
                    continue;
                }
                sb.append("      <")
                  .append(elDayTotal)
                  .append(" task=\"")
                  .append(clearBadChars(taskKey))
                  .append("\">")
                  .append(makeDisplayTime(totalMins))
                  .append("</")
                  .append(elDayTotal)
                  .append(">")
                  .append(TimeWriter.lineSep);
                    
                if (doWeek) {
                    // Tasks-only totals are read and written under the empty project key "",
                    // matching the seeding.
                    float thisWeekMin = weekTotals.getTaskMinutes(taskKey).floatValue();
                    weekTotals.put("", taskKey, new Float(totalMins + thisWeekMin));        // Accumulate week total
                }
                if (doGrand) {
                    float thisGrandMin = grandTotals.getTaskMinutes(taskKey).floatValue();
                    grandTotals.put("", taskKey, new Float(totalMins + thisGrandMin));      // Accumulate grand total
                }
            }
            return;
        }
        
        // Both project and task lists were passed in
        
        int numTasks = taskList.size();
        Iterator projIter = projectList.iterator();
        while (projIter.hasNext()){         // As each activity type
            String projKey = ((Project) projIter.next()).getKey();
            
            // With zero or one task, the whole project's minutes are shown as a single element
            // with task "Not specified" instead of one element per task.
            if (numTasks < 2) {                                 // At most one task, just display total time for activity type
                Float flt = minutes.getTypeMinutes(projKey);
                float totalMins = flt.floatValue();
                if (ignoreEmpty && (totalMins == 0)) {
                    continue;
                }
                sb.append("      <")
                  .append(elDayTotal)
                  .append(" project=\"")
                  .append(clearBadChars(projKey))
                  .append("\" task=\"")
                  .append("Not specified")
                  .append("\">") 
                  .append(makeDisplayTime(totalMins))
                  .append("</")
                  .append(elDayTotal)
                  .append(">")
                  .append(TimeWriter.lineSep);
                    
                if (doWeek) {
                    float thisWeekMin = weekTotals.getTypeMinutes(projKey).floatValue();
                    weekTotals.put(projKey, "Not specified", new Float(totalMins + thisWeekMin));        // Accumulate week total
                }
                if (doGrand) {
                    float thisGrandMin = grandTotals.getTypeMinutes(projKey).floatValue();
                    grandTotals.put(projKey, "Not specified", new Float(totalMins + thisGrandMin));      // Accumulate grand total
                }
                
                continue;                                       // Done w/this activity type, loop for next one
            }
            
            // Two or more tasks: one element per project and task pair, so 2 projects and 3 tasks
            // give up to 6 elements per day.
            Iterator taskIter = taskList.iterator();
            while (taskIter.hasNext()){     // Display this activity type and all tasks
                String taskKey = ((Task) taskIter.next()).getKey();
                
                // Reads the minutes for this exact project and task pair, not the project's
                // overall total.
                Float flt = minutes.getTypeTaskMinutes(projKey, taskKey);
                float totalMins = flt.floatValue();
                if (ignoreEmpty && (totalMins == 0)) {
                    continue;
                }
                sb.append("      <")
                  .append(elDayTotal)
                  .append(" project=\"")
                  .append(clearBadChars(projKey))
                  .append("\" task=\"")
                  .append(clearBadChars(taskKey))
                  .append("\">") 
                  .append(makeDisplayTime(totalMins))
                  .append("</")
                  .append(elDayTotal)
                  .append(">")
                  .append(TimeWriter.lineSep);
                    
                if (doWeek) {
                    // Accumulates into the pair's cell, which setReportProjectsAndTasks seeded at
                    // zero.
                    float thisWeekMin = weekTotals.getTypeTaskMinutes(projKey, taskKey).floatValue();
                    weekTotals.put(projKey,taskKey, new Float(totalMins + thisWeekMin));        // Accumulate week total
                }
                if (doGrand) {
                    float thisGrandMin = grandTotals.getTypeTaskMinutes(projKey, taskKey).floatValue();
                    grandTotals.put(projKey,taskKey, new Float(totalMins + thisGrandMin));      // Accumulate grand total
                }
            }
        }
    }
        
    // Encodes XML entities in the string for XML output
    private String clearBadChars(String originalString) {
        // Applied to keys, the heading and notes before they are placed in element text or
        // attribute values.
        return xmlEncoder.encodeEntities(originalString);
    }
    
    private String makeDisplayTime(float mins) {
        // 300 mins -> "5:00"
        String retVal = null;

        // Both parts are truncated toward zero, so fractional minutes are dropped. For example,
        // 125.7 gives h = 2 and m = (int) 5.7 = 5.
        int h = (int) (mins / 60);
        int m = (int) (mins % 60);
        // Minutes below 10 get a leading zero, so 125.7 becomes "2:05" and 600 becomes "10:00".
        retVal = h + ":" + ((m < 10) ? "0" + m : "" + m);
        return retVal;
    }
}
