/*
 * Keeps a log of submission outcomes keyed by the `Date` each was recorded, with each entry a
 * three-element list of status, submitted days and notes. The same log feeds a four-column table
 * and is written out as `TimeSubmit` XML by `toXml`.
 */
package com.obnedor.timebox.submit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubmitResults
{
    /**
     * Column order matches the display: time, status, days, notes. Only indices 0 to 3 are valid
     * for `getColumnDescription`.
     */
    private final String[] COLUMN_DESCRIPTIONS = { "Time Sent", "Status", "Days Submitted", "Notes" };

    private Map resultsMap;


    /**
     * The given map is used directly, not copied, so its entries must follow the same Date-to-list
     * layout `addResult` builds.
     */
    public SubmitResults( Map m )
    {
        resultsMap = m;
    }

    public SubmitResults()
    {
        resultsMap = new HashMap();
    }

    /**
     * Null inputs are replaced with "-unknown-", an empty list and "", so `toXml` can cast and
     * read every entry without null checks.
     */
    public void addResult( Date d, String status, List days, String notes )
    {
        if( status == null )
        {
            status = "-unknown-";
        }
        
        if( days == null )
        {
            days = new ArrayList();
        }

        if( notes == null )
        {
            notes = "";
        }

        List resultList = new ArrayList();
        resultList.add( status );
        resultList.add( days );
        resultList.add( notes );
        // Two results recorded with an equal `Date`, meaning the same millisecond, leave only the
        // later one.
        resultsMap.put( d, resultList );
    }

    public List getResult( Date d )
    {
        return (List) resultsMap.get( d );
    }
    
    public Set getKeys()
    {
        return resultsMap.keySet();
    }

    /**
     * Iteration follows the map's own order. With the default `HashMap` this is not chronological,
     * so both the table and `toXml` may list results in any order.
     */
    public Iterator getResults()
    {
        Set keySet = resultsMap.keySet();
        return keySet.iterator();
    }

    public Map getResultsMap()
    {
        return resultsMap;
    }

    public int getResultCount()
    {
        return resultsMap.size();
    }

    public int getColumnCount()
    {
        return COLUMN_DESCRIPTIONS.length;
    }
    
    public String getColumnDescription( int i )
    {
        return COLUMN_DESCRIPTIONS[i];
    }
    
    public void clearResults()
    {
        resultsMap.clear();
    }

    public String makeCdata( String s )
    {
        // The text is wrapped as it is, so markup in statuses, notes or days is kept out of XML
        // parsing.
        return "<![CDATA[" + s + "]]>";
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "\t<TimeSubmit:submit_results>\n" );
        Iterator iter = this.getResults();
        while( iter.hasNext() )
        {
            Date d = (Date) iter.next();
            List l = this.getResult( d );
            sb.append( "\t\t<TimeSubmit:result result_date=\"" );
            // The date is written as milliseconds since the epoch, for example 1000 for one second
            // past it.
            sb.append( d.getTime() );
            sb.append( "\">\n" );
            sb.append( "\t\t\t<TimeSubmit:result_status>" );
            sb.append( this.makeCdata( (String) l.get( 0 ) ) );
            sb.append( "</TimeSubmit:result_status>\n" );
            sb.append( "\t\t\t<TimeSubmit:result_notes>" );
            sb.append( this.makeCdata( (String) l.get( 2 ) ) );
            sb.append( "</TimeSubmit:result_notes>\n" );
            // Index 1 holds the days list, and each element is cast to `String`, one `result_day`
            // element per day.
            List days = (List) l.get( 1 );
            final int len = days.size();
            for( int i=0; i<len; ++i )
            {
                String dayStr = (String) days.get( i );
                sb.append( "\t\t\t<TimeSubmit:result_day>" );
                sb.append( this.makeCdata( dayStr ) );
                sb.append( "</TimeSubmit:result_day>\n" );
            }
            sb.append( "\t\t</TimeSubmit:result>\n" );
        }
        sb.append( "\t</TimeSubmit:submit_results>\n" );
        return sb.toString();
    }
}
