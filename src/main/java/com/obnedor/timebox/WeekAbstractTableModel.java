package com.obnedor.timebox;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Base table model for week views, with helpers that format a day's
 * activities and notes as HTML.
 */

public abstract class WeekAbstractTableModel extends AbstractTableModel {
    
    //~ Instance fields ////////////////////////////////////////////////////////

    protected final String lineSep = "<br>";
    protected final String startNote = "<i>";
    protected final String endNote = "</i>";
    protected final String startTime = "<b>";
    protected final String endTime = "</b> ";
    protected final String dailyNoteSep = "<br><hr><br>";
    protected final int MAX_CHARS = 45;
    
    //~ Methods ////////////////////////////////////////////////////////////////

    /** 
     *  Set the DayEntities in this table model.
     *  @param days the DayEntity objects to show
     */
    abstract public void setDayEntities(DayEntity[] days);

    /**
     * Extract the data from the DayEntity and format it as a String
     * which will look nice in a table cell.
     * @param de The DayEntity to display.
     * @return properly formatted String for the table cell
     */
    public String formatNotes(DayEntity de) {
        // Builds one HTML document. Each activity gets a row with the time in bold and "type :
        // task", or just the type for the off-clock type. A non-empty note adds an italic row.
        // Daily notes follow a rule.
        String dailyNotes = de.getNotes();
        
        Activity[] ats = de.getActivities();
        Map timeNotes = de.getTimeNotes();
        StringBuffer sb = new StringBuffer("<html><head></head><body bgcolor=\"#ffffff\">");
        
        if (ats != null) {
            int len = ats.length;
            sb.append("<table border=\"0\" cellpadding=\"2\">");
            for (int i = 0; i < len; i++) {
                sb.append("<tr valign=\"top\">");
                
                Activity a = ats[i];
                sb.append("<td>");
                sb.append(startTime);
                sb.append(TBUtils.makeTimeString(a.getTime(), false));
                sb.append(endTime);
                sb.append("</td><td>");
                sb.append(a.getTypeNickName());
                if (!a.getType().equals(Activity.offClockActivity)) {
                    sb.append(" : ");
                    sb.append(a.getTaskNickName());
                }
                sb.append("</td></tr>");
                
                // Notes are keyed by the Activity object itself.
                String thisNote = (String)timeNotes.get(a);
                
                if ((thisNote != null) && (! "".equals(thisNote))) {
                    sb.append(
                            "<tr valign=\"top\"><td>&nbsp;</td><td>");
                    sb.append(startNote);
                    addNotes((String)timeNotes.get(a), sb);
                    sb.append(endNote);
                    sb.append("</td></tr>");
                }
                
            }
            
            sb.append("</table>");
        }
        
        
        if ((dailyNotes != null) && 
                (! "".equals(dailyNotes.trim()))) {
            sb.append(dailyNoteSep);
            
            sb.append(startNote);
            
            addNotes(dailyNotes, sb);
            
            sb.append(endNote);
        }
        sb.append("</body></html>");
        return sb.toString();
    }
    
    
    /**
     * Splits at the first space at or after MAX_CHARS and adds <br> there. Also splits at the
     * first newline, without a break. Then recurses on the rest, stopping at blank text. For
     * example, a 60-char note with a space at 50 yields 50 chars, <br>, then the remaining 9.
     */
    private void addNotes(String msg, StringBuffer sb) {
        if ((msg == null) ||
            (msg.trim().equals("")) ) { return;}
        
        // Only the unsplit case is trimmed. The split below works on the untrimmed msg.
        String text1 = msg.trim();			// in case it can't be cleaved in twain
        String text2 = "";
        
        if (msg.length() > MAX_CHARS) {
 
            // The search starts at MAX_CHARS, so each piece is at least 45 chars. Without a later
            // space, the whole text stays on one line.
            int spaceIndex = msg.indexOf(" ", MAX_CHARS);
            if (spaceIndex != -1) {
                text1 = msg.substring(0, spaceIndex) + lineSep;
                text2 = msg.substring(spaceIndex + 1, msg.length());
            } else {
                text1 = msg;
                text2 = "";
            }
        }
        
        // Text after the newline goes ahead of text2, and the recursive call trims it.
        int retIndex = text1.indexOf("\n");
        if (retIndex != -1) {
            text2 = text1.substring(retIndex + 1) + " " + text2;
            text1 = text1.substring(0, retIndex);
            sb.append(text1).append(" ");
        } else {
            sb.append(text1);
        }
        
        addNotes(text2, sb);
        return;
    }
    
    
}
