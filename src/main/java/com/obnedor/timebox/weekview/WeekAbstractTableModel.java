/*
 * Base for the week table models, holding the shared HTML markup constants and the builder for
 * each day's Notes cell. formatNotes renders the day's activities as a table of bold time beside
 * type and task, puts any italic per-activity note on the row below, then adds the day's own notes
 * after a rule. addNotes wraps the note text as it appends it.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.DayEntity;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

public abstract class WeekAbstractTableModel extends AbstractTableModel
{

	protected final String lineSep = "<br>";
	protected final String startNote = "<i>";
	protected final String endNote = "</i>";
	protected final String startTime = "<b>";
	protected final String endTime = "</b> ";
	protected final String dailyNoteSep = "<br><hr><br>";
	/**
	 * Soft wrap width: addNotes breaks at the first space found at or after this index, so wrapped
	 * lines run at least 45 characters.
	 */
	protected final int MAX_CHARS = 45;

	public WeekAbstractTableModel()
	{
		super();
	}

	public abstract void setDayEntities(DayEntity[] de);

	/*
	 * Builds notes html
	 */
	public String formatNotes(DayEntity de)
	{
		String dailyNotes = de.getNotes();
		Activity[] ats = de.getActivities();
		Map timeNotes = de.getTimeNotes();

		StringBuffer sb = new StringBuffer(
				"<html><head></head><body bgcolor=\"#ffffff\">");
		if (ats != null)
		{
			int len = ats.length;

			// Need spacing between time and note
			sb.append("<table border=\"0\" cellpadding=\"2\">");

			for (int i = 0; i < len; i++)
			{
				// start row
				sb.append("<tr valign=\"top\">");

				// time / activity
				Activity a = ats[i];
				sb.append("<td>");
				sb.append(startTime);
				sb.append(TBUtils.makeTimeString(a.getTime(), false));
				sb.append(endTime);

				// Append type
				sb.append("</td><td>");
				sb.append(a.getTypeNickName());
				// look for non offclock types and append
				if (!a.getType().equals(Activity.offClockActivity))
				{
					sb.append(" : ");
					sb.append(a.getTaskNickName());
				}
				sb.append("</td></tr>");

				// notes
				String thisNote = (String) timeNotes.get(a);
				// Notes are looked up with the Activity itself as the map key; a missing or empty
				// note gets no extra row.
				if ((thisNote != null) && !"".equals(thisNote))
				{
					// Add notes on new row
					sb.append("<tr valign=\"top\"><td>&nbsp;</td><td>");
					sb.append(startNote);
					addNotes((String) timeNotes.get(a), sb);
					sb.append(endNote);
					sb.append("</td></tr>");
				}
			}
			sb.append("</table>");
		}
		// Append day notes
		if ((dailyNotes != null) && !"".equals(dailyNotes.trim()))
		{
			sb.append(dailyNoteSep);
			sb.append(startNote);
			addNotes(dailyNotes, sb);
			sb.append(endNote);
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	/*
	 * Adds line breaks at reasonable points
	 */
	private void addNotes(String msg, StringBuffer sb)
	{
		// trivial case of no notes
		if ((msg == null) || (msg.trim().equals("")))
		{
			return;
		}

		String text1 = msg.trim();
		String text2 = "";

		// look for blanks
		if (msg.length() > MAX_CHARS)
		{
			// Example: a 60-character note with spaces at 40 and 50 splits at 50, so the first 50
			// characters plus <br> are emitted and the remaining 9 characters recurse.
			int spaceIndex = msg.indexOf(" ", MAX_CHARS);
			if (spaceIndex != -1)
			{
				text1 = msg.substring(0, spaceIndex) + lineSep;
				text2 = msg.substring(spaceIndex + 1, msg.length());
			}
			else
			{
				// no spaces found
				text1 = msg;
				text2 = "";
			}
		}

		// look for return
		int retIndex = text1.indexOf("\n");
		// A newline in the current piece ends the emitted line; whatever follows it is joined with
		// a space onto the pending text, so the next recursion handles it.
		if (retIndex != -1)
		{
			text2 = text1.substring(retIndex + 1) + " " + text2;
			text1 = text1.substring(0, retIndex);
			sb.append(text1);
			sb.append(lineSep);
		}
		else
		{
			sb.append(text1);
		}

		// recurse!
		addNotes(text2, sb);
	}
}
