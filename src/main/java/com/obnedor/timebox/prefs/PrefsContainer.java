/*
 * Holds the user's preferences (registration details, time display format, time-picker style, hour
 * adjustment, total display flags, and the lists of projects and tasks) and moves them between
 * memory, a HashMap and an XML document. toXml writes the whole state as namespaced DayTime
 * elements. The same object, as a SAX DefaultHandler, reads that XML back: it builds a pending
 * Project or Task in startElement, gathers text through characters, and commits it in endElement.
 * endDocument then pushes the hour adjustment settings to TBUtils. Each constructor registers the
 * object with ActivityManager, whose list-change callbacks replace the stored arrays.
 */
package com.obnedor.timebox.prefs;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityListener;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrefsContainer
	extends DefaultHandler
	implements ActivityListener{

	/**
	 * The no-arg constructor leaves this false. It becomes true with the map constructor, a
	 * closing Prefs element, or the registration, list and totals setters. The time format,
	 * picker, adjust and glance-date setters do not touch it.
	 */
	private boolean isExisting;
	private int timeFormat = FORMAT_HOUR_MIN;
	private int timePickerType = TIME_PICKER_SPINNER;
	private boolean adjustTime;	
	private int adjustHours;
	
	private boolean programIsRegistered;
	private Date glanceDate;

	private String registeredName;
	private String registeredCode;
	
	/**
	 * Both lists start with the shared static off-clock project and default task. endElement
	 * updates those shared objects in place rather than adding copies of them.
	 */
	private Project[] activityTypes = {Activity.offClockActivity};
	private Task[] tasks = {Task.defaultTask};
	
	private boolean showTotalInTitle;
	private boolean showTotalInSummary;

	/**
	 * Keys expected in the HashMap given to the second constructor.
	 */
	private final String ACTIVITY_TYPES = "activityTypes";
	private final String SELECTED_ACTIVITY_TYPE = "selectedActivityType";
	private final String PROGRAM_IS_REGISTERED = "programIsRegistered";
	private final String REGISTERED_NAME = "registeredName";
	private final String REGISTERED_CODE = "registeredCode";
	private final String TIME_FORMAT = "timeFormat";
	private final String GLANCE_DATE = "glanceDate";
	private final String TIME_PICKER_TYPE = "timePicker";

	/**
	 * Local element and attribute names. The parser compares them to localName ignoring case.
	 */
	private final String PREFS = "Prefs";
	private final String REGISTERED = "Registered";
	private final String NAME = "Name";
	private final String CODE = "Code";
	private final String ADJUST = "Adjust";
	private final String ACTIVITY_TYPE = "Activity_type";
	private final String TASK= "Task";
	private final String NICKNAME = "Nickname";
	private final String DESCRIPTION = "Description";
	private final String DATE = "Glance_date";
	private final String FORMAT = "Format";
	private final String TOTALS = "Totals";
	private final String TIME_PICKER = "TimePicker";
	private final String TYPE = "Type";
	private final String TITLE = "Title";
	private final String ACTIVE = "Active";
	private final String HOURS = "Hours";
	private final String SUMMARY = "Summary";



	/**
	 * Stored in timeFormat and written as the Format attribute of Glance_date.
	 */
	public static final int FORMAT_HOUR_MIN = 0;
	public static final int FORMAT_DECIMAL = 1;
	public static final int FORMAT_COMMA = 2;

	/**
	 * Stored in timePickerType and written as the Type attribute of TimePicker.
	 */
	public static final int TIME_PICKER_SPINNER = 0;
	public static final int TIME_PICKER_PULLDOWNS = 1;


	// FOR XML

	private static final String dtdFileName = "timeprefs.dtd";
	private Locator locator;
	private Hashtable dayTimesMap;
	private String currentType;
	/**
	 * Text buffer shared across SAX callbacks. startElement resets it for text-bearing elements,
	 * characters appends to it, and endElement reads it.
	 */
	private StringBuffer sb;
	/**
	 * Pending Project or Task between its start and end tags. Nickname and Description text goes
	 * to at if it is set, otherwise to task.
	 */
	private Project at;
	private Task task;
	

	public PrefsContainer() {
		//empty prefs
		isExisting = false;
		// Registers so that the taskListChanged and activityTypeListChanged callbacks keep this
		// object's arrays current.
		ActivityManager.addActivityListener(this);
	}

	/**
	 * Values are cast directly, so a wrong type under a key throws ClassCastException. Missing or
	 * null keys keep the field defaults. Tasks, adjust and totals are not read from the map, and
	 * isExisting is true even for an empty map.
	 */
	public PrefsContainer(HashMap hm) {
	//need to unpack hashmap into components

		isExisting = true;

		if (hm.containsKey(PROGRAM_IS_REGISTERED) && (hm.get(PROGRAM_IS_REGISTERED) != null)) {
			setProgramIsRegistered(((Boolean)hm.get(PROGRAM_IS_REGISTERED)).booleanValue());
		}
		if (hm.containsKey(REGISTERED_NAME) && (hm.get(REGISTERED_NAME) != null)) {
			setRegisteredName((String)hm.get(REGISTERED_NAME));
		}
		// This runs after the flag is copied, and setRegisteredCode can turn the flag on when the
		// code matches.
		if (hm.containsKey(REGISTERED_CODE) && (hm.get(REGISTERED_CODE) != null)) {
			setRegisteredCode((String)hm.get(REGISTERED_CODE));
		}
		if (hm.containsKey(ACTIVITY_TYPES) && (hm.get(ACTIVITY_TYPES) != null)) {
			activityTypes = (Project[])hm.get(ACTIVITY_TYPES);
		}
		if (hm.containsKey(TIME_FORMAT) && (hm.get(TIME_FORMAT) != null)) {
			timeFormat = ((Integer)hm.get(TIME_FORMAT)).intValue();
		}
		if (hm.containsKey(GLANCE_DATE) && (hm.get(GLANCE_DATE) != null)) {
			glanceDate = (Date)hm.get(GLANCE_DATE);
		}
		if (hm.containsKey(TIME_PICKER_TYPE) && (hm.get(TIME_PICKER_TYPE) != null)) {
			timePickerType = ((Integer)hm.get(TIME_PICKER_TYPE)).intValue();
		}

		ActivityManager.addActivityListener(this);
	}
	
	public void anActivityChanged(Activity theActivity) {
		//not used
	}

	/**
	 * The new array replaces the stored one as is, and isExisting becomes true.
	 */
	public void taskListChanged(Task[] newTasks) {
		setTasks(newTasks);
	}
	public void activityTypeListChanged(Project[] newAts) {
		setActivityTypes(newAts);
	}
	/**
	 * Replaces the first entry with the same key in place. Otherwise it appends by copying into an
	 * array one longer; for example, 3 entries become 4 with theActivity at index 3. Only the
	 * append path goes through setActivityTypes and sets isExisting.
	 */
	public void addActivityType(Project theActivity) {
		boolean found = false;
		for (int i=0;i<activityTypes.length;i++) {
			Project testType = activityTypes[i];
			if (testType.getKey().equals(theActivity.getKey())) {
				activityTypes[i] = theActivity;
				found = true;
				break;
			}
		}
		if (!found) {
			Project[] oldAllArray = getActivityTypes();
			Project[] newAllArray = new Project[oldAllArray.length + 1];
			System.arraycopy(oldAllArray, 0, newAllArray, 0,  oldAllArray .length);
			newAllArray[newAllArray.length-1] = theActivity;
			setActivityTypes(newAllArray);
		}
	}

	/**
	 * Only the first entry with a matching key is replaced. With no match nothing changes and
	 * nothing is appended.
	 */
	public void replaceActivityType(Project theActivity) {
		int len = activityTypes.length;
		String thisKey = theActivity.getKey();
		Project thisAt;

		for (int i=0;i<len;i++) {
			thisAt = activityTypes[i];
			if (thisAt.getKey().equals(thisKey)) {
				activityTypes[i] = theActivity;
				break;
			}
		}
	}

	public void setActivityTypes(Project[] newAllTypes) {
		activityTypes = newAllTypes;
		isExisting = true;
	}

	public Project[] getActivityTypes() {
		return activityTypes;
	}

	/**
	 * Returns null for a negative or too-large index instead of throwing.
	 */
	public Project getActivityType(int index) {
		Project[] actTypes = getActivityTypes();
		if (actTypes != null && index >= 0 && index < actTypes.length) {
			return actTypes[index];
		} else {
			return null;
		}
	}

	public int getNumActivityTypes() {
		return getActivityTypes().length;
	}

	/**
	 * Always appends with no key check, so a task whose key already exists gets a second entry.
	 * replaceTask updates in place instead.
	 */
	public void addTask(Task theTask) {
		Task[] oldAllArray = getTasks();
		Task[] newAllArray = new Task[oldAllArray.length + 1];
		System.arraycopy(oldAllArray, 0, newAllArray, 0,  oldAllArray .length);
		newAllArray[newAllArray.length-1] = theTask;
		setTasks(newAllArray);
	}

	/**
	 * Only the first task with a matching key is replaced. With no match the array is unchanged.
	 */
	public void replaceTask(Task theTask) {
		Task thisT;
		int len = tasks.length;
		String thisKey = theTask.getKey();
		for (int i=0;i<len;i++) {
			thisT = tasks[i];
			if (thisT.getKey().equals(thisKey)) {
				tasks[i] = theTask;
				break;
			}
		}
	}

	public void setTasks(Task[] newAllTasks) {
		tasks = newAllTasks;
		isExisting = true;
	}

	public Task[] getTasks() {
		return tasks;
	}

	public Task getTask(int index) {
		Task[] tasks = getTasks();
		if (tasks != null && index >= 0 && index < tasks.length) {
			return tasks[index];
		} else {
			return null;
		}
	}

	public int getNumTasks() {
		return getTasks().length;
	}

	public boolean isExisting() {
		return isExisting;
	}

	public boolean programIsRegistered() {
		return programIsRegistered;
	}

	public void setProgramIsRegistered(boolean isRegistered) {
		isExisting = true;

		programIsRegistered = isRegistered;
	}

	public String getRegisteredName() {
		return registeredName;
	}

	public void setRegisteredName(String registeredName) {
		isExisting = true;

		this.registeredName = registeredName;
	}

	public String getRegisteredCode() {
		return registeredCode;
	}

	/**
	 * Stores the code first, then compares it with the string the encoder derives. Only an exact
	 * match sets the registered flag, and a mismatch does not clear a flag already set.
	 */
	public void setRegisteredCode(String regCode) {

		isExisting = true;

		registeredCode = regCode;

		Base64Encoder encoder = new Base64Encoder("REGISTRATION_SEED");
		String result = encoder.processString();
		if (regCode != null && result.equals(regCode)) {
			setProgramIsRegistered(true);
		}
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(int fmt) {
		timeFormat = fmt;
	}

	public int getTimePickerType() {
		return timePickerType;
	}

	public void setTimePickerType(int type) {
		timePickerType = type;
	}

	public boolean adjustTime() {
		return adjustTime;
	}

	public void setAdjustTime(boolean tf) {
		adjustTime = tf;
	}

	public int getAdjustHours() {
		return adjustHours;
	}

	public void setAdjustHours(int i) {
		adjustHours = i;
	}

	public void setGlanceDate(Date adate) {
		glanceDate = adate;
	}

	public Date getGlanceDate() {
		return glanceDate;
	}

	public void setShowTotalInTitle(boolean show) {
		isExisting = true;
		showTotalInTitle = show;
	}

	public boolean showTotalInTitle() {
		return showTotalInTitle;
	}

	public void setShowTotalInSummary(boolean show) {
		isExisting = true;
		showTotalInSummary = show;
	}

	public boolean showTotalInSummary() {
		return showTotalInSummary;
	}

	// XML stuff

	public String makeCdata(String s) {
		// Wraps the text unchanged in a CDATA section so characters such as < and & need no
		// escaping.
		return "<![CDATA["+s+"]]>";
	}

	/**
	 * Writes elements in a fixed order: Registered with its Code and Name, Glance_date, Adjust,
	 * Totals, TimePicker, then each project and task as produced by ActivityManager.getXml.
	 * startElement and endElement read the same names back.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>");
		sb.append("\n");
		sb.append("<");
		sb.append("DayTime:");
		sb.append(PREFS);
		sb.append(" xmlns:DayTime=\"http://www.daytime.example\">");
		sb.append("\n");
		sb.append("\t<");
		sb.append("DayTime:");
		sb.append(REGISTERED);
		sb.append(" reg=\"");
		sb.append(programIsRegistered()?"true":"false");
		sb.append("\"");
		sb.append(">");
		sb.append("\n");
		sb.append("\t\t<");
		sb.append("DayTime:");
		sb.append(CODE);
		sb.append(">");
		// passEncode here pairs with the passDecode applied in endElement to Code and Name.
		sb.append(makeCdata(TBUtils.passEncode(getRegisteredCode())));
		sb.append("</");
		sb.append("DayTime:");
		sb.append(CODE);
		sb.append(">");
		sb.append("\n");
		sb.append("\t\t<");
		sb.append("DayTime:");
		sb.append(NAME);
		sb.append(">");
		sb.append(makeCdata(TBUtils.passEncode(getRegisteredName())));
		sb.append("</");
		sb.append("DayTime:");
		sb.append(NAME);
		sb.append(">");
		sb.append("\n");
		sb.append("\t</");
		sb.append("DayTime:");
		sb.append(REGISTERED);
		sb.append(">");
		sb.append("\n");

		sb.append("\t<");
		sb.append("DayTime:");
		sb.append(DATE);
		sb.append(" ");
		sb.append(FORMAT);
		sb.append("=\"");
		sb.append(getTimeFormat());
		sb.append("\"");
		sb.append(">");
		// The date is stored as epoch milliseconds. A null date writes empty CDATA, which
		// endElement fails to parse as a Long, so glanceDate stays as it was.
		sb.append(makeCdata(getGlanceDate()==null ? "" : String.valueOf(getGlanceDate().getTime())));
		sb.append("</");
		sb.append("DayTime:");
		sb.append(DATE);
		sb.append(">");
		sb.append("\n");

		sb.append("\t<");
		sb.append("DayTime:");
		sb.append(ADJUST);
		sb.append(" ");
		sb.append(ACTIVE);
		sb.append("=\"");
		sb.append(adjustTime() ? "true" : "false");
		sb.append("\"");
		sb.append(" ");
		sb.append(HOURS);
		sb.append("=\"");
		sb.append(getAdjustHours());
		sb.append("\"/>");
		sb.append("\n");

		sb.append("\t<");
		sb.append("DayTime:");
		sb.append(TOTALS);
		sb.append(" ");
		sb.append(TITLE);
		sb.append("=\"");
		sb.append(showTotalInTitle() ? "true" : "false");
		sb.append("\"");
		sb.append(" ");
		sb.append(SUMMARY);
		sb.append("=\"");
		sb.append(showTotalInSummary() ? "true" : "false");
		sb.append("\"/>");
		sb.append("\n");

		sb.append("\t<");
		sb.append("DayTime:");
		sb.append(TIME_PICKER);
		sb.append(" ");
		sb.append(TYPE);
		sb.append("=\"");
		sb.append(getTimePickerType());
		sb.append("\"/>");
		sb.append("\n");


		int len = activityTypes.length;
		for (int i=0;i<len;i++) {
			Project at = activityTypes[i];
			// Null entries in either array are skipped rather than written.
			if(at != null) {
				sb.append(ActivityManager.getXml(at));
			}
		}
		len = tasks.length;
		for (int i=0;i<len;i++) {
			Task t = tasks[i];
			if(t != null) {
				sb.append(ActivityManager.getXml(t));
			}
		}
		sb.append("</");
		sb.append("DayTime:");
		sb.append(PREFS);
		sb.append(">");
		return sb.toString();
	}

	public byte[] toXmlBytes() {
		// getBytes uses the platform default charset.
		return toXml().getBytes();
	}

	
	// FROM XML
	

	/** Receive an object for locating the origin of SAX document events.
	 */
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	public void startDocument()
		throws SAXException
	{
		// A new map is created at the start of each parsed document.
		dayTimesMap = new Hashtable();
	}
	
	public void processingInstruction(String target, String data)
		throws SAXException
	{
	}
	
	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
	{
	}
	
	public void endPrefixMapping(String prefix)
		throws SAXException
	{
	}

	public void startElement(String namespaceURI, String localName,
							  String rawName, Attributes atts)
		throws SAXException
	{
		
		String key = null;
		boolean active = false;
		boolean locked = false;

		// Nothing is read here. The reg attribute is ignored, and the registered flag comes from
		// the Code element through setRegisteredCode.
		if (REGISTERED.equalsIgnoreCase(localName)) {
				
		} else if (NAME.equalsIgnoreCase(localName)) {
			sb = new StringBuffer();
		} else if (CODE.equalsIgnoreCase(localName)) {
			sb = new StringBuffer();
		} else if (NICKNAME.equalsIgnoreCase(localName)) {
			sb = new StringBuffer();
		} else if (DESCRIPTION.equalsIgnoreCase(localName)) {
			sb = new StringBuffer();
		} else if (ACTIVITY_TYPE.equalsIgnoreCase(localName) ||
				   TASK.equalsIgnoreCase(localName)) {

			// Attributes absent from the element leave key null and active and locked false.
			for (int i=0;i<atts.getLength();i++) {
				if (atts.getLocalName(i).equalsIgnoreCase("key")) {
					key = atts.getValue(i);
					try {
						// If passDecode rejects the value, the raw attribute text is kept as the
						// key.
						key = TBUtils.passDecode(key);
					} catch (IllegalArgumentException e) {}
				} else if (atts.getLocalName(i).equalsIgnoreCase("active")) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						active = b.booleanValue();
					}
				} else if (atts.getLocalName(i).equalsIgnoreCase("locked")) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						locked = b.booleanValue();
					}
				}
			}
			if (ACTIVITY_TYPE.equalsIgnoreCase(localName)) {
				at = new Project(key, active, locked);
			} else {
				task = new Task(key, active, locked);
			}
			// The buffer is reset here, and Nickname and Description reset it again for their own
			// text.
			sb = new StringBuffer();
		} else if (DATE.equalsIgnoreCase(localName)) {
			for (int i=0;i<atts.getLength();i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(FORMAT)) {
					try {
						// A non-numeric Format falls back to FORMAT_HOUR_MIN through the catch.
						Integer igr = new Integer(atts.getValue(i));
						if (igr != null) {
							setTimeFormat(igr);
						}
					} catch (Exception e){
						setTimeFormat(FORMAT_HOUR_MIN); //default
					}
				}
			}
			sb = new StringBuffer();
		} else if (TOTALS.equalsIgnoreCase(localName)) {
			for (int i=0;i<atts.getLength();i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(TITLE)) {
					// new Boolean yields true only for the text "true" in any case. Any other text
					// gives false.
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						showTotalInTitle = b.booleanValue();
					}
				} else if (atts.getLocalName(i).equalsIgnoreCase(SUMMARY)) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						showTotalInSummary = b.booleanValue();
					}
				}
			}
		} else if (TIME_PICKER.equalsIgnoreCase(localName)) {
			for (int i=0;i<atts.getLength();i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(TYPE)) {
					// There is no catch here, so a non-numeric Type throws NumberFormatException
					// out of startElement and ends the parse.
					Integer igr = new Integer(atts.getValue(i));
					if (igr != null) {
						timePickerType = igr.intValue();
					}
				}
			}
		} else if (ADJUST.equalsIgnoreCase(localName)) {
			for (int i=0;i<atts.getLength();i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(ACTIVE)) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						adjustTime = b.booleanValue();
					}
				} else if (atts.getLocalName(i).equalsIgnoreCase(HOURS)) {
					// A non-numeric Hours value falls back to 0.
					try {
						Integer igr = new Integer(atts.getValue(i));
						if (igr != null) {
							setAdjustHours(igr.intValue());
						}
					} catch (Exception e){
						setAdjustHours(0);
					}
				}
			}
		}
	}									 

	/**
	 * SAX may split one element's text over several calls, so the chunks are appended. The buffer
	 * is created here if text arrives before any element reset it.
	 */
	public void characters(char[] ch, int start, int end)
		throws SAXException
	{
		if (sb == null) {
			sb = new StringBuffer();
		}
		sb.append(ch, start, end);
	}
									
	public void endElement(String namespaceURI, String localName, String rawName)
		throws SAXException
	{
		if (ACTIVITY_TYPE.equalsIgnoreCase(localName)) {
			// The off-clock project is not added. Its nickname and description are copied onto the
			// shared static instance already in the list, so references to that instance stay
			// valid. This key comparison is case-sensitive.
			if ("Off-clock".equals(at.getKey())) {
				Project ocAt = Activity.offClockActivity;
				ocAt.setNickName(at.getNickName());
				ocAt.setDescription(at.getDescription());
			} else {
				addActivityType(at);
			}
			// Clearing the pending project lets later Nickname and Description text go to task
			// instead.
			at = null;
		} else if (TASK.equalsIgnoreCase(localName)) {
			// The default task is handled the same way, but it also takes the parsed active flag.
			if ("Not specified".equals(task.getKey())) {
				Task defTask = Task.defaultTask;
				defTask.setNickName(task.getNickName());
				defTask.setDescription(task.getDescription());
				defTask.setActive(task.isActive());
			} else {
				addTask(task);
			}
			task = null;
		} else if (NICKNAME.equalsIgnoreCase(localName)) {
			if (at != null) {
				String s = sb.toString();
				try {
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException e) {}
				at.setNickName(s);
			} else if (task != null) {
				String s = sb.toString();
				try {
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException e) {}
				task.setNickName(s);
			}
		} else if (DESCRIPTION.equalsIgnoreCase(localName)) {
			if (at != null) {
				String s = sb.toString();
				try {
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException e) {}
				at.setDescription(s);
			} else if (task != null) {
				String s = sb.toString();
				try {
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException e) {}
				task.setDescription(s);
			}
		} else if (NAME.equalsIgnoreCase(localName)) {
			String s = sb.toString();
			try {
				s = TBUtils.passDecode(s);
			} catch (IllegalArgumentException e) {}
			setRegisteredName(s);
		} else if (CODE.equalsIgnoreCase(localName)) {
			String s = sb.toString();
			try {
				s = TBUtils.passDecode(s);
			} catch (IllegalArgumentException e) {}
			// Going through setRegisteredCode repeats the match check, so the registered flag is
			// restored from the code rather than from the reg attribute.
			setRegisteredCode(s);
		} else if (DATE.equalsIgnoreCase(localName)) {
			try {
				// Empty or non-numeric text throws, which is caught, and glanceDate is left
				// unchanged.
				Long lng = new Long(sb.toString());
				long l = lng.longValue();
				setGlanceDate(new Date(l));
			} catch (Exception e){}
		} else if (PREFS.equalsIgnoreCase(localName)) {
			// The closing root element marks the prefs as existing even if no setter did.
			isExisting = true;
		}
	}
	
	public void ignorableWhitespace(char[] ch, int start, int end)
		throws SAXException
	{
	}
	
	public void skippedEntity(String name)
		throws SAXException
	{
	}

	public void endDocument()
		throws SAXException
	{
		//convert int (-12 to + 12) to boolean add + int
		int hours = getAdjustHours();
		// Splits the signed hour offset into a magnitude and a direction. For example, -5 gives 5
		// with add false, 3 gives 3 with add true, and 0 counts as adding.
		boolean add = hours >= 0;
		hours = Math.abs(hours);

		TBUtils.setAdjustTimeHours(hours, add);
		TBUtils.setDoAdjustTime(adjustTime);
	}


	/**
	 * Writes the DTD declarations, each followed by TimeWriter.lineSep except the last, and closes
	 * the writer when all writes succeed. Any exception is rethrown to the caller.
	 */
	public void writeDtd(Writer dataOutStream)
		throws Exception
	{
		try {
			dataOutStream.write("<!ELEMENT DayTime:Prefs (DayTime:Registered, DayTime:Glance_date, DayTime:Adjust?, DayTime:Totals?, DayTime:Activity_type*, DayTime:Task*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Registered (DayTime:Code, DayTime:Name)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Code (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Name (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Activity_type (DayTime:Nickname, DayTime:Description)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Task (DayTime:Nickname, DayTime:Description)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Nickname (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Description (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Glance_date (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Adjust EMPTY>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:Totals EMPTY>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Prefs xmlns:DayTime CDATA #REQUIRED>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Registered reg (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Glance_date Format (0|1|2|3) \"0\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Adjust Active (true|false) \"false\" Hours (-12|-11|-10|-9|-8|-7|-6|-5|-4|-3|-2|-1|0|1|2|3|4|5|6|7|8|9|10|11|12) \"0\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Totals Title (true|false) \"false\" Summary (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Activity_type key CDATA #REQUIRED active (true|false) \"true\" locked (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:Task key CDATA #REQUIRED active (true|false) \"true\" locked (true|false) \"false\">");

			dataOutStream.close();
		} catch (Exception exc) {
			throw (exc);
		}
	}

	public void writeDtdIfNotExist()
		throws Exception
	{
		// The relative name resolves against the process working directory.
		File dtdFile = new File(dtdFileName);
		// An existing file is left as it is and is not rewritten.
		if (dtdFile.exists()) {
			return;
		}
		// Marks the new file for deletion when the JVM exits, so it lasts only for the current run
		// unless deleteDtdIfExists removes it sooner.
		dtdFile.deleteOnExit();
		BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));

		// writeDtd closes bw once its writes finish.
		writeDtd(bw);
	}

	/**
	 * Static, so it can remove the file without a PrefsContainer instance. A missing file is
	 * simply ignored.
	 */
	public static void deleteDtdIfExists() {
		File dtdFile = new File(dtdFileName);
		if (dtdFile.exists()) {
			dtdFile.delete();
		}
	}

}
