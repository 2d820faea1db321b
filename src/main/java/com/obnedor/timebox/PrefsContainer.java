/*
 * Holds the time-tracking preferences (registration name and code, time format, glance date, clock
 * adjustment, totals display, activity types and tasks) and moves them to and from XML. toXml
 * writes the whole state as a DayTime:Prefs document, and the same object is the SAX
 * ContentHandler that reads that document back: startElement reads attributes and opens a text
 * buffer, characters fills it, and endElement applies the text to the container or to the activity
 * type or task being built. endDocument then pushes the clock adjustment into TBUtils. Each
 * instance also registers with ActivityManager so its activity type and task lists follow the
 * user's edits.
 */
package com.obnedor.timebox;

import com.obnedor.httpserver.Base64Encoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class PrefsContainer implements ActivityListener, ContentHandler  {
	
	/**
	 * Set true by the map constructor, by every setter except setTimeFormat, setAdjustTime,
	 * setAdjustHours and setGlanceDate, and when a parsed Prefs element closes.
	 */
	private boolean isExisting; // a flag to show whether prefs were read 
	// from disk or set since this container was created.
	
	private int timeFormat = 0;
	private boolean adjustTime;
	/**
	 * Signed offset; endDocument splits it into a magnitude and a direction flag for TBUtils. The
	 * DTD allows -3 to 3.
	 */
	private int adjustHours;
	
	private boolean programIsRegistered;
	private Date glanceDate;
	private String registeredName;
	private String registeredCode;
	
	/**
	 * Both lists start with one default entry and are swapped wholesale by setActivityTypes and
	 * setTasks, or grown by copying into a longer array.
	 */
	private ActivityType[] activityTypes = {Activity.offClockActivity};
	private Task[] tasks = {Task.defaultTask};
	
	private boolean showTotalInTitle;
	/**
	 * @return the showTotalInTitle
	 */
	public boolean showTotalInTitle() {
		return showTotalInTitle;
	}

	/**
	 * @return the showTotalInSummary
	 */
	public boolean showTotalInSummary() {
		return showTotalInSummary;
	}

	private boolean showTotalInSummary;
	
	/**
	 * Keys looked up in the HashMap given to the map constructor.
	 */
	private final String ACTIVITY_TYPES = "activityTypes";
	private final String SELECTED_ACTIVITY_TYPE = "selectedActivityType";
	
	private final String PROGRAM_IS_REGISTERED = "programIsRegistered";
	private final String REGISTERED_NAME = "registeredName";
	private final String REGISTERED_CODE = "registeredCode";
	private final String TIME_FORMAT = "timeFormat";	
	private final String GLANCE_DATE = "glanceDate";
	
	/**
	 * Element and attribute names. The handler compares them to localName ignoring case, which
	 * works because the parser runs with namespaces on, so the DayTime: prefix is not part of
	 * localName.
	 */
	private final String PREFS = "Prefs";
	private final String REGISTERED = "Registered";
	private final String NAME = "Name";
	private final String CODE = "Code";
	
	private final String ADJUST = "Adjust";
	
	private final String ACTIVITY_TYPE = "Activity_type";
	private final String TASK = "Task";
	private final String NICKNAME = "Nickname";
	private final String DESCRIPTION = "Description";
	private final String DATE = "Glance_date";
	private final String FORMAT = "Format";
	private final String TOTALS = "Totals";
	private final String TITLE = "Title";
	private final String ACTIVE = "Active";
	private final String HOURS = "Hours";
	private final String SUMMARY = "Summary";
	
	public static final int FORMAT_HOUR_MIN = 0;
	public static final int FORMAT_DECIMAL = 1;
	public static final int FORMAT_COMMA = 2;
	
	/**
	 * A relative name, so toXml's DOCTYPE and writeDtdIfNotExist both resolve it against the
	 * process working directory.
	 */
	private static final String dtdFileName = "timeprefs.dtd";
	private Locator locator;

	
	public PrefsContainer(){
		isExisting = false;
		// the activity type list changes when the user edits the
		// activity types, so we listen for that event.
		
		ActivityManager.addActivityListener(this); 			
	}
	
	/**
	 * Restores state from a deserialized map. Each present, non-null value is cast to its expected
	 * type, so a value of another type throws ClassCastException.
	 */
	public PrefsContainer(HashMap map) {
		isExisting = true;
		if(map.containsKey(PROGRAM_IS_REGISTERED) && map.get(PROGRAM_IS_REGISTERED) != null){
			setProgramIsRegistered(((Boolean) map.get(PROGRAM_IS_REGISTERED)).booleanValue());	
		}
		if(map.containsKey(REGISTERED_NAME) && map.get(REGISTERED_NAME) != null){
			setRegisteredName((String)map.get(REGISTERED_NAME));
		}
		
		// Runs after the registered flag is applied, so a matching code sets the flag to true even
		// when the map held false.
		if(map.containsKey(REGISTERED_CODE) && map.get(REGISTERED_CODE) != null){
			setRegisteredCode((String)map.get(REGISTERED_CODE));
		}
		
		if(map.containsKey(ACTIVITY_TYPES) && map.get(ACTIVITY_TYPES) != null){
			activityTypes = (ActivityType[])map.get(ACTIVITY_TYPES);
		}		
		if(map.containsKey(TIME_FORMAT) && map.get(TIME_FORMAT) != null){
			timeFormat = ((Integer)map.get(TIME_FORMAT)).intValue();
		}

		if(map.containsKey(GLANCE_DATE) && map.get(GLANCE_DATE) != null){
			glanceDate = (Date)map.get(GLANCE_DATE);
		}
		ActivityManager.addActivityListener(this); 			
		
	}
		
	public void activeActivityTypeListChanged(ActivityType[] ats){
		// nothing
	}
	public void anActivityChanged(Activity act){
		// nothing
	}
	public void activeTaskListChanged(Task[] t){
	}
	/**
	 * Receives the full task list from ActivityManager and stores that array itself, which also
	 * sets isExisting.
	 */
	public void allTaskListChanged(Task[] t){
		this.setTasks(t);
		
	}
	public void allActivityTypeListChanged(ActivityType[] ats){
		
		this.setActivityTypes(ats);
		
	}
	
	/**
	 * Upserts by key: a matching entry is overwritten in place, otherwise a copy one longer is
	 * made. For example, three types plus a new key give a four-element array ending with the new
	 * type.
	 */
	public void addActivityType(ActivityType at){
		
		for (int i = 0; i < activityTypes.length; i++) {
			ActivityType testType = activityTypes[i];
			if(testType.getKey().equals(at.getKey())  ){
				activityTypes[i] = at;
				return;
			}
		}
		ActivityType[] oldAllArray = getActivityTypes();
		ActivityType[] newAllArray = new ActivityType[oldAllArray.length + 1];
		System.arraycopy(oldAllArray, 0, newAllArray, 0, oldAllArray.length);
		newAllArray[newAllArray.length -1] = at;
		setActivityTypes(newAllArray);
		
		
	}
/**
 * Unlike addActivityType, does nothing when no entry has the key.
 */
public void replaceActivityType(ActivityType at){
	int len = activityTypes.length;
	String thisKey = at.getKey();
	for (int i = 0; i < len; i++) {
		ActivityType thisAt = activityTypes[i];
		if(thisAt.getKey().equals(thisKey)){
			activityTypes[i] = at;
			return;
		}
		
	}
	
}
public void setActivityTypes(ActivityType[] at){
	
	// Stores the caller's array itself, so in-place replacements made later by addActivityType or
	// replaceActivityType show up in that array too.
	activityTypes = at;
	isExisting = true;
}
public ActivityType[] getActivityTypes(){
return activityTypes;	
}
	
/**
 * Returns null rather than throwing for a negative or too-large index.
 */
public ActivityType getActivityType(int i){
	ActivityType at = null;
	ActivityType[] actTypes = getActivityTypes();
	if(actTypes != null && i >= 0 && i < actTypes.length){
		at =  actTypes[i];
	}	
	return at;
}

public int getNumActivityTypes(){ 
	return getActivityTypes().length;
}
	
	
	// ************* TASK *****************
	public void addTask(Task t){
		Task[] oldAllArray = getTasks();
		Task[] newAllArray = new Task[oldAllArray.length + 1];
		System.arraycopy(oldAllArray, 0, newAllArray, 0, oldAllArray.length);
		newAllArray[newAllArray.length -1] = t;
		setTasks(newAllArray);
		
		
	}
/**
 * Overwrites the first task with the same key, and does nothing when none matches.
 */
public void replaceTask(Task t){
	int len = tasks.length;
	String thisKey = t.getKey();
	for (int i = 0; i < len; i++) {
		Task thisT = tasks[i];
		if(thisT.getKey().equals(thisKey)){
			tasks[i] = t;
			return;
		}
		
	}
	
}
/**
 * Keeps the given array itself; this is also how allTaskListChanged installs the manager's list.
 */
public void setTasks(Task[] t){
	tasks = t;
	isExisting = true;
}
public Task[] getTasks(){
return tasks;	
}
	
public Task getTask(int i){
	Task at = null;
	Task[] tasks = getTasks();
	if(tasks != null && i >= 0 && i < tasks.length){
		at =  tasks[i];
	}	
	return at;
}

public int getNumTasks(){ 
	return getTasks().length;
}
	
	
	
	public boolean isExisting(){
		return isExisting;
	}
	public boolean programIsRegistered(){
		return programIsRegistered;
	}
	public void setProgramIsRegistered(boolean b){
		isExisting = true;
		programIsRegistered = b;
	}
	
	public String getRegisteredName(){
		return registeredName;
	}
	public void setRegisteredName(String n){
		isExisting = true;
		registeredName = n;
	}
	public String getRegisteredCode(){
		return registeredCode;
	}
	/**
	 * Stores the code as given; the registered flag is only ever raised here, never cleared.
	 */
	public void setRegisteredCode(String c){
		isExisting = true;
		registeredCode = c;
		// The code counts as valid when it equals the encoder's output for this fixed input; a
		// null code never matches.
		Base64Encoder encoder = new Base64Encoder("rx470-2-1");
		String result = encoder.processString();
		if(c != null && result.equals(c)){
			setProgramIsRegistered(true);
		}
	}
	public int getTimeFormat(){
		return timeFormat;
	}
	
	
	
	public void setTimeFormat(int tf){
		timeFormat = tf;
	}
	
	public boolean adjustTime(){
		return adjustTime;
	}
	
	
	public void setAdjustTime(boolean b){
		adjustTime = b;
	}
	public int getAdjustHours(){
		return adjustHours;
	}
	public void setAdjustHours(int i){
		adjustHours = i;
	}

	
	
	
	public void setGlanceDate(Date d) {
		glanceDate = d;	
	} 
	
	public Date getGlanceDate() {
		return glanceDate;
		
	}
	public void setShowTotalInTitle(boolean b){
		isExisting = true;
		showTotalInTitle = b;		
	}	
	public void setShowTotalInSummary(boolean b){
		isExisting = true;
		showTotalInSummary = b;		
	}
	
	/**
	 * Wraps text in a CDATA section so markup characters in it are not parsed.
	 */
	public String makeCdata(String s){
		return new StringBuffer().append("<![CDATA[").append(s).append("]]>").toString();
	}
	/**
	 * Writes the elements in the order that writeDtd's sequence for Prefs declares: Registered,
	 * Glance_date, Adjust, Totals, then every activity type and every task.
	 */
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\"?>").append("\n");


	sb.append("<!DOCTYPE DayTime:"+PREFS+" SYSTEM \"").append(dtdFileName).append("\">").append("\n");

	sb.append("<DayTime:"+PREFS);

	sb.append(" xmlns:DayTime="+"\""+"http://www.timebox-vendor.example"+"\"").append(">").append("\n");
	
	
	sb.append("\t<DayTime:"+REGISTERED);
	sb.append(" reg=").append("\"");
	sb.append(programIsRegistered()?"true":"false");	
	sb.append("\"").append(">").append("\n");	
	
	
	sb.append("\t\t<DayTime:"+CODE+">");
	// Code and name are written through passEncode, and endElement runs passDecode on them when
	// reading back.
	sb.append(makeCdata(TBUtils.passEncode(getRegisteredCode())));
	sb.append("</DayTime:"+CODE+">").append("\n");
	
	sb.append("\t\t<DayTime:"+NAME+">");
	sb.append(makeCdata(TBUtils.passEncode(getRegisteredName())));
	sb.append("</DayTime:"+NAME+">").append("\n");
	sb.append("\t</DayTime:"+REGISTERED+">").append("\n");
	
		sb.append("\t<DayTime:"+DATE+" ");	
		sb.append(FORMAT).append("=\"").append(getTimeFormat()).append("\">");
		
		// The date is stored as milliseconds since the epoch; a null date writes empty text, which
		// the reader fails to parse and so leaves the date unset.
		sb.append(makeCdata(getGlanceDate() == null? "" : String.valueOf(getGlanceDate().getTime())));
		sb.append("</DayTime:"+DATE+">").append("\n");
	
	
		sb.append("\t<DayTime:"+ADJUST);
		sb.append(" "+ ACTIVE).append("=\"").append(adjustTime()?"true":"false").append("\"");
		sb.append(" "+ HOURS).append("=\"").append(getAdjustHours()).append("\"/>").append("\n");		
		
		sb.append("\t<DayTime:"+TOTALS);
		sb.append(" "+ TITLE).append("=\"").append(showTotalInTitle()?"true":"false").append("\" ");
		sb.append(SUMMARY).append("=\"").append(showTotalInSummary()?"true":"false").append("\"/>").append("\n");
		

		// Null slots are skipped; the XML for each entry comes from ActivityManager.getXml.
		int len = activityTypes.length;
		for(int i = 0; i<len ; i++){
			ActivityType at = activityTypes[i];
			if(at!= null){
				sb.append(ActivityManager.getXml(at));
			}
		}
		
		len = tasks.length;
		for(int i = 0; i<len ; i++){
			Task t = tasks[i];
			if(t!= null){
				sb.append(ActivityManager.getXml(t));
			}
		}

		sb.append("</DayTime:"+PREFS+">");
		
		return sb.toString();
		
	}
	
	public byte[] toXmlBytes(){
		// getBytes with no argument uses the platform default charset, while the header declares
		// no encoding.
		return toXml().getBytes();
	}

	public void setDocumentLocator(Locator locator) {	
		this.locator = locator;		
	}
	
	/**
	 * Runs first in each parse and gives the handler a new map.
	 */
	public void startDocument() throws SAXException {
		dayTimesMap = new Hashtable<>();
	}
	
	private Hashtable dayTimesMap;
	private String currentType;
	/**
	 * Text buffer for the element being read, replaced at each start tag whose text endElement
	 * uses.
	 */
	private StringBuffer sb;
	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {

		// Nothing is read from Registered itself; its reg attribute is ignored, and the registered
		// state comes from the Code element through setRegisteredCode.
		if(REGISTERED.equalsIgnoreCase(localName)){

			
		} else	if( (NAME.equalsIgnoreCase(localName)) || (CODE.equalsIgnoreCase(localName))
				|| (NICKNAME.equalsIgnoreCase(localName)) || (DESCRIPTION.equalsIgnoreCase(localName))) {
			
			sb = new StringBuffer();
		} else	if( (ACTIVITY_TYPE.equalsIgnoreCase(localName)) || (TASK.equalsIgnoreCase(localName))) {
			
			String key = null;
			boolean active = false;
			boolean locked = false;
			for (int i=0 ; i< atts.getLength(); i++){
				if (atts.getLocalName(i).equalsIgnoreCase("key")){
					key = atts.getValue(i);
					// A key that passDecode rejects is kept exactly as written in the file.
					try { // try this first so we don't screw things up with a plain old key
					key = TBUtils.passDecode(key);
					} catch (IllegalArgumentException iae ) {
						// don't sweat it
					}
				} else if (atts.getLocalName(i).equalsIgnoreCase("active")){
					// Boolean from a string is true only for "true" in any case, so a missing or
					// misspelled value gives false.
					Boolean b = new Boolean(atts.getValue(i));
					if(b != null){active = b.booleanValue();}
					
				} else if (atts.getLocalName(i).equalsIgnoreCase("locked")){
					Boolean b = new Boolean(atts.getValue(i));
					if(b != null){locked = b.booleanValue();}
					
				}	
			}
				// The new object stays in at or task until its end tag, which is how Nickname and
				// Description find their owner.
				if(ACTIVITY_TYPE.equalsIgnoreCase(localName)) {
					at = new ActivityType(key, active, locked);
				} else {
					task = new Task(key, active, locked);
				}
				
			sb = new StringBuffer();

			
		} else	if(DATE.equalsIgnoreCase(localName)) {
			for (int i=0 ; i< atts.getLength(); i++){
				if (atts.getLocalName(i).equalsIgnoreCase(FORMAT)){					
					try {
						// A non-numeric Format falls back to FORMAT_HOUR_MIN instead of ending the
						// parse.
						Integer format = new Integer(atts.getValue(i));
						if(format != null){setTimeFormat(format.intValue());}
					}
					catch (Exception e) {
						setTimeFormat(PrefsContainer.FORMAT_HOUR_MIN);
					}	
				}
			}				
			sb = new StringBuffer();

		} else	if(TOTALS.equalsIgnoreCase(localName)) {
			for (int i=0 ; i< atts.getLength(); i++){
				if (atts.getLocalName(i).equalsIgnoreCase(TITLE)){
					
					Boolean b = new Boolean(atts.getValue(i));
					// Writes the fields directly, so isExisting is not set here; the closing Prefs
					// tag sets it.
					if(b != null){showTotalInTitle = b.booleanValue();}
					
				} else if (atts.getLocalName(i).equalsIgnoreCase(SUMMARY)){
					Boolean b = new Boolean(atts.getValue(i));
					if(b != null){showTotalInSummary= b.booleanValue();}
				}
			}

		} else	if(ADJUST.equalsIgnoreCase(localName)) {
			for (int i=0 ; i< atts.getLength(); i++){
				if (atts.getLocalName(i).equalsIgnoreCase(ACTIVE)){
					
					Boolean b = new Boolean(atts.getValue(i));
					if(b != null){adjustTime = b.booleanValue();}
					
				} else if (atts.getLocalName(i).equalsIgnoreCase(HOURS)){
					try {
						// A non-numeric Hours value resets the offset to 0.
						Integer hours= new Integer(atts.getValue(i));
						if(hours != null){setAdjustHours(hours.intValue());}
					}
					catch (Exception e) {
						setAdjustHours(0);
					}					
				}
			}

			
		}
		
		
	}

	
		private ActivityType at;
		private Task task;
	/**
	 * SAX may deliver one text node in several calls, so each piece is appended rather than
	 * replacing the buffer.
	 */
	public void characters(char[] ch, int start, int end) throws SAXException {
			
		String s = new String(ch, start, end);
		sb.append(s);		
	}
	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
		
		if(ACTIVITY_TYPE.equalsIgnoreCase(localName)) {
			// Entries keyed "Off-clock" or "Not specified" are dropped here, so reading never
			// appends or replaces an entry under those keys.
			if (!"Off-clock".equals(at.getKey())){
				addActivityType(at);
			}
			at= null;
		} else if(TASK.equalsIgnoreCase(localName)) {
			if (!"Not specified".equals(task.getKey())){
				addTask(task);
			}
			task= null;
		} else if(NICKNAME.equalsIgnoreCase(localName)) {
			// at is only set between an Activity_type start and end tag, and task only between
			// Task tags, so a Nickname goes to the element that holds it.
			if(at != null || task != null){
				String s = sb.toString();
				try { 
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException iae){
					// no sweat
				}

				if(at != null){at.setNickName(s);} else {task.setNickName(s);}
			}

		} else if(DESCRIPTION.equalsIgnoreCase(localName)) {
			if(at != null || task != null){
				String s = sb.toString();
				try { 
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException iae){
					// no sweat
				}

				if(at != null){at.setDescription(s);} else {task.setDescription(s);}
			}

		} else if(NAME.equalsIgnoreCase(localName)) {
				// Applies the registered name, decoding it first and keeping the raw text when
				// decoding fails.
				String s = sb.toString();
				try { 
					s = TBUtils.passDecode(s);
				} catch (IllegalArgumentException iae){
					//no sweat
				}

				setRegisteredName(s);
		} else if(CODE.equalsIgnoreCase(localName)) {
			String s = sb.toString();
			try { 
				s = TBUtils.passDecode(s);
			} catch (IllegalArgumentException iae){
				//no sweat
			}
			// May raise the registered flag, as setRegisteredCode compares the decoded code.
			setRegisteredCode(s);

	} else if(DATE.equalsIgnoreCase(localName)) {
		try {
			// Text that is not a long, such as the empty text written for a null date, throws here
			// and leaves the glance date as it was.
			long lDate = (new Long(sb.toString())).longValue();			
			setGlanceDate(new Date(lDate));
			
		} catch (Exception e) {
			
		}
			

	} else if(PREFS.equalsIgnoreCase(localName)) {
			isExisting = true; // we got a prefs file
		
	}
	}

	
	public void endDocument() throws SAXException {	
		// Turns the signed offset into a magnitude plus a direction flag; for example -2 becomes
		// setAdjustTimeHours(2, false) and 3 becomes (3, true).
		int adjustHours = getAdjustHours();
		boolean adjustValue = adjustHours >= 0;
		adjustHours = Math.abs(adjustHours);
		
		TBUtils.setAdjustTimeHours(adjustHours,adjustValue);
		// Applied after the whole document is read, so the final Adjust values win.
		TBUtils.setDoAdjustTime(adjustTime);
		
	}
	public void ignorableWhitespace(char[] ch, int start, int end) throws SAXException {}
	public void processingInstruction(String target, String data) throws SAXException {}
	public void skippedEntity(String name) throws SAXException {}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {}
	public void endPrefixMapping(String prefix) throws SAXException {}
	
	/**
	 * Writes the DTD for the DayTime:Prefs format, with one declaration per line separated by
	 * TimeWriter.lineSep, and closes the writer when done; any failure goes to the caller.
	 */
	public void writeDtd(Writer dataOutStream) throws Exception {
		try {
			dataOutStream.write("<!ELEMENT DayTime:"+PREFS+" (");
			dataOutStream.write("DayTime:"+REGISTERED+", ");
			dataOutStream.write("DayTime:"+DATE+", ");
			dataOutStream.write("DayTime:"+ADJUST+"?, ");
			dataOutStream.write("DayTime:"+TOTALS+"?, ");
			dataOutStream.write("DayTime:"+ACTIVITY_TYPE+"*, ");
			dataOutStream.write("DayTime:"+TASK+"*)>");
			
			dataOutStream.write(TimeWriter.lineSep);			
			dataOutStream.write("<!ELEMENT DayTime:"+REGISTERED+" ");
			dataOutStream.write("(DayTime:"+CODE+", ");
			dataOutStream.write("DayTime:"+NAME+")>");
		
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+CODE+" (#PCDATA)>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+NAME+" (#PCDATA)>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+ACTIVITY_TYPE+" ");
			dataOutStream.write("(DayTime:"+NICKNAME+", ");
			dataOutStream.write("DayTime:"+DESCRIPTION+")>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+TASK+" ");
			dataOutStream.write("(DayTime:"+NICKNAME+", ");
			dataOutStream.write("DayTime:"+DESCRIPTION+")>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+NICKNAME+" (#PCDATA)>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+DESCRIPTION+" (#PCDATA)>");
														
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+DATE+" (#PCDATA)>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+ADJUST+" EMPTY>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT DayTime:"+TOTALS+" EMPTY>");
			
			
			dataOutStream.write(TimeWriter.lineSep);		
			dataOutStream.write("<!ATTLIST DayTime:"+PREFS+" xmlns:DayTime CDATA #REQUIRED>");
			
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:"+REGISTERED+" reg (true|false) \"false\">");
	
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:"+DATE+" "+FORMAT+" (0|1|2|3) \"0\">");
	
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:"+ADJUST+" "+ACTIVE+" (true|false) \"false\" "+ HOURS);
			dataOutStream.write(" (-3|-2|-1|0|1|2|3) \"0\">");

			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:"+TOTALS+" " + TITLE +" (true|false) \"false\" "+SUMMARY+" (true|false) \"false\">");

			dataOutStream.write(TimeWriter.lineSep);
			// key is required for activity types and tasks; active defaults to true and locked to
			// false, matching the attribute handling in startElement only when the attributes are
			// present.
			dataOutStream.write("<!ATTLIST DayTime:"+ACTIVITY_TYPE+" key CDATA #REQUIRED");
			dataOutStream.write(" active (true|false) \"true\" locked (true|false) \"false\">");

			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST DayTime:"+TASK+" key CDATA #REQUIRED");
			dataOutStream.write(" active (true|false) \"true\" locked (true|false) \"false\">");
			
			
		
			// Closing here also flushes the BufferedWriter that writeDtdIfNotExist wraps around
			// the file stream.
			dataOutStream.close();		 	
			
		}
		catch (Exception exc){
			throw exc;
		}

	}
	
	public void writeDtdIfNotExist() throws Exception{
		// we first check to see that a DTD file exists,
		// if not we create one that will be deleted
		// at the end of the session	
		File dtdFile = new File(dtdFileName);
		if (dtdFile.exists()){
			return;
		}
		// Only a file this method creates is scheduled for removal when the JVM exits; a file
		// already present is left as it is.
		dtdFile.deleteOnExit();

		BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));
		writeDtd(bw);
	}
	/**
	 * Removes the DTD from the working directory whether or not this session created it.
	 */
	public static void deleteDtdIfExists(){
		// we first check to see that a DTD file exists,
		// if so then we delete it.
		File dtdFile = new File(dtdFileName);
		if (dtdFile.exists()){
			dtdFile.delete();
		}
	}	
}
