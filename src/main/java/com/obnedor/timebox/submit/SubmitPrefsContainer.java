/*
 * Holds one profile's submit preferences: server address, port and submit mode, credentials, a
 * date range, the days already submitted, a time increment, project and task maps, and submit
 * results. An instance is filled in one of three ways: from a keyed map passed to the constructor,
 * through setters, or by being handed to a SAX parser as the content handler. toXml writes the
 * fields back out using the same element and attribute names that startElement and endElement
 * match. While parsing, startElement resets the shared text buffer sb, characters appends to it,
 * and endElement reads it. Result elements build a partial item across several callbacks before it
 * is added to the results. writeDtd emits a DTD for the format.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.guicomponents.TimeIncrement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Elements and attributes are matched on their SAX local names, ignoring case. SAX gives an empty
 * local name when namespace processing is off, so the parser must be namespace-aware for any
 * element here to match.
 */
public class SubmitPrefsContainer extends DefaultHandler {
	/**
	 * Starts false only in the no-arg constructor. It turns true in the map constructor and in the
	 * setters for address, port, submit mode, the map and specify flags, onlyNotSent and noToday.
	 * The username, password, date, betweenDates and announce setters leave it as it is.
	 */
	private boolean isExisting;

	/**
	 * Defaults to true for a new instance, but the map constructor sets it to false when the
	 * ANNOUNCE key is absent.
	 */
	private boolean announce = true;
	private boolean useProjectsMap;
	private boolean specifyProjects;
	private boolean useTasksMap;
	private boolean specifyTasks;
	private boolean onlyNotSent;
	private boolean noToday;
	private boolean useBetweenDates;

	private String fromDate;
	private String toDate;

	/**
	 * Meant to hold SUBMIT_AUTO, SUBMIT_MANUAL or SUBMIT_FILE; parsing accepts any integer the
	 * submit_how attribute holds.
	 */
	private int submitHow = SUBMIT_MANUAL;
	private String serverAddress;
	private int serverPort = DEFAULT_PORT;
	private String username;
	private String password;

	/**
	 * Day strings in insertion order; addSubmittedDay keeps each value at most once.
	 */
	private List submittedDays;
	private SubmitResults results;
	private TimeIncrement timeIncrement;
	/**
	 * projectDataMap and taskDataMap map String keys to values that toXml writes through
	 * String.valueOf. projectsMap and tasksMap map String keys to Booleans, and toXml casts and
	 * unboxes each of those values, so every value there must be a non-null Boolean.
	 */
	private Map projectDataMap;
	private Map projectsMap;
	private Map taskDataMap;
	private Map tasksMap;

	/**
	 * Keys read by the map constructor; they are separate from the XML names below.
	 */
	private final String SERVER_ADDRESS = "tsAddr";
	private final String SERVER_PORT = "tsPort";
	private final String SUBMIT_HOW = "subHow";
	private final String USE_DATA_MAP = "useMap";
	private final String SPECIFY_ACTIVITIES = "specActs";
	private final String ONLY_NOT_SENT = "notSent";
	private final String AUTH_USER = "authUser";
	private final String AUTH_PWD = "authPwd";
        private final String SUB_DAYS = "subDays";
	private final String RESULTS_MAP = "resMap";
	private final String FROM_DATE = "fromDate";
	private final String TO_DATE = "toDate";
	private final String BETWEEN_DATES = "betwDates";
	private final String TIME_INC_VEC = "timeInc";
	private final String DATA_MAP = "projectDataMap";
	private final String ACTIVITIES_MAP = "projectsMap";
	private final String ANNOUNCE = "announce";

	/**
	 * XML element and attribute names; toXml writes each with the "TimeSubmit:" prefix, and
	 * parsing compares them to local names without the prefix.
	 */
	private final String XML_PREFS = "prefs";
	private final String XML_PROFILE = "profile";
	private final String XML_PROFILE_ID = "profile_id";
	private final String XML_SEL_PROFILE = "sel_profile";
	private final String XML_TS_ADDRESS = "ts_addr";
	private final String XML_TS_PORT = "ts_port";
	private final String XML_SUBMIT_HOW = "submit_how";
	private final String XML_USE_DATA_MAP = "use_map";
	private final String XML_ONLY_NOT_SENT = "not_sent";
	private final String XML_NO_TODAY = "no_today";
	private final String XML_ANNOUNCE = "announce";
	private final String XML_AUTH = "auth";
	private final String XML_AUTH_USER = "auth_user";
	private final String XML_AUTH_PWD = "auth_pwd";
        private final String XML_SUB_DAYS = "sub_days";
        private final String XML_SUB_DAY = "sub_day";
	private final String XML_RESULTS_MAP = "results_map";
	private final String XML_BETWEEN_DATES = "between_dates";
	private final String XML_USE_BETWEEN_DATES = "use_dates";
	private final String XML_FROM_DATE = "from_date";
	private final String XML_TO_DATE = "to_date";
	private final String XML_TIME_INC = "time_increment";
	private final String XML_TIME_INC_INTERVAL = "interval";
	private final String XML_TIME_INC_DOW = "day_of_week";
	private final String XML_TIME_INC_DOM = "day_of_month";
	private final String XML_PROJECT_DATA_MAP = "data_map";
	private final String XML_TASK_DATA_MAP = "task_map";
	private final String XML_USE_MAP = "use_map";
	private final String XML_MAPPED_DATA = "mapped_data";
	private final String XML_KEY = "key";
	private final String XML_VALUE = "value";
	private final String XML_PROJECTS_MAP = "activities_map";
	private final String XML_TASKS_MAP = "tasks_map";
	private final String XML_SPEC_PROJECTS = "spec_activities";
	private final String XML_SPEC_TASKS = "spec_tasks";
	private final String XML_SEND_PROJECT = "send_activity";
	private final String XML_SEND_TASK = "send_task";
	private final String XML_SEND = "send";
	private final String XML_SUBMIT_RESULTS = "submit_results";
	private final String XML_RESULT = "result";
	private final String XML_RESULT_DATE = "result_date";
	private final String XML_RESULT_STATUS = "result_status";
	private final String XML_RESULT_DAY = "result_day";
	private final String XML_RESULT_NOTES = "result_notes";

	/**
	 * Written by toXml as both the selected profile and the profile id.
	 */
	public static final String DEFAULT = "Default";

	/**
	 * Values stored in submitHow; SUBMIT_MANUAL is the default in both constructors.
	 */
	public static final int SUBMIT_AUTO = 0;
	public static final int SUBMIT_MANUAL = 1;
	public static final int SUBMIT_FILE = 2;

	/**
	 * Port used until a setter, the map or the ts_port attribute supplies another.
	 */
	public static final int DEFAULT_PORT = 3672;

	/**
	 * A relative name, so the DTD file is resolved against the process working directory.
	 */
	private static final String dtdFileName = "submitprefs.dtd";

	/* start SAX parsing items */
	private Locator locator;
	private String currentType;
	/**
	 * Text buffer shared by startElement, characters and endElement; it holds the text of the
	 * element most recently reset.
	 */
	private StringBuffer sb;
	/**
	 * Holds a result being parsed as [Date, status, notes], in that index order, filled across
	 * several callbacks.
	 */
	private List resultItem;
	/**
	 * Collects the result_day texts of the result currently being parsed; it stays null if none
	 * appear.
	 */
	private List resultDayList;
	/**
	 * Exactly one of these two is true after a data_map or task_map start tag; they route each
	 * mapped_data entry to the matching map.
	 */
	private boolean usingProjectDataMap;
	private boolean usingTaskDataMap;
	/* end SAX parsing items */

	public SubmitPrefsContainer() {
		// The ActivityManager counts serve only as initial HashMap capacities; every map starts
		// empty.
		this.isExisting = false;
		this.results = new SubmitResults();
		this.submittedDays = new ArrayList();
		this.timeIncrement = new TimeIncrement();
		this.projectDataMap = new HashMap(ActivityManager.getNumActiveTypes());
		this.taskDataMap = new HashMap(ActivityManager.getNumActiveTasks());
		this.projectsMap = new HashMap(ActivityManager.getNumActiveTypes());
		this.tasksMap = new HashMap(ActivityManager.getNumActiveTasks());
	}

	/**
	 * Each key in profileMap is optional, and a missing one leaves a default. Present values are
	 * cast, so a value of the wrong type throws ClassCastException. The list and maps found are
	 * stored as they are, not copied, so later changes through this object also show in
	 * profileMap.
	 */
	public SubmitPrefsContainer(Map profileMap) {
		this.isExisting = true;
		Map oneProfileMap = profileMap;
		// A missing results entry gives an empty SubmitResults; otherwise SubmitResults builds
		// itself from the nested map.
		Map resultsMap = (Map)oneProfileMap.get(this.RESULTS_MAP);
		if (resultsMap == null) {
			this.results = new SubmitResults();
		}
		else {
			this.results = new SubmitResults(resultsMap);
		}
		
		this.submittedDays = (List)oneProfileMap.get(this.SUB_DAYS);
		if (submittedDays == null) {
			submittedDays = new ArrayList();
		}
		// The time increment is carried as a Vector and rebuilt through the TimeIncrement(Vector)
		// constructor.
		Vector vec = (Vector)oneProfileMap.get(this.TIME_INC_VEC);
		if (vec == null) {
			this.timeIncrement = new TimeIncrement();
		}
		else {
			timeIncrement = new TimeIncrement(vec);
		}
		// Only the project maps are read from the map. taskDataMap and tasksMap start empty here,
		// and startElement fills them when their elements appear.
		this.taskDataMap = new HashMap(ActivityManager.getNumActiveTasks());
		this.tasksMap = new HashMap(ActivityManager.getNumActiveTasks());
		this.projectDataMap = (Map)oneProfileMap.get(this.DATA_MAP);
		if (projectDataMap == null) {
			projectDataMap = new HashMap(ActivityManager.getNumActiveTypes());
		}
		
		projectsMap = (Map)oneProfileMap.get(this.ACTIVITIES_MAP);
		if (projectsMap == null) {
			projectsMap = new HashMap(ActivityManager.getNumActiveTypes());
		}
		
		// the rest are straightforward
		Boolean b = (Boolean)oneProfileMap.get(this.ANNOUNCE);
		// Absent means false here, unlike the true default of the no-arg constructor.
		if (b == null) {
			announce = false;
		}
		else {
			announce = b;
		}
		
		b = (Boolean)oneProfileMap.get(this.USE_DATA_MAP);
		if (b == null) {
			useProjectsMap = false;
		}
		else {
			useProjectsMap = b;
		}
		
		b = (Boolean)oneProfileMap.get(this.SPECIFY_ACTIVITIES);
		if (b == null) {
			specifyProjects = false;
		}
		else {
			specifyProjects = b;
		}
		
		b = (Boolean)oneProfileMap.get(this.ONLY_NOT_SENT);
		if (b == null) {
			onlyNotSent = false;
		}
		else {
			onlyNotSent = b;
		}
		
		// setFromDate and setToDate also ignore the text "null", so a date saved as that text
		// stays unset.
		String s = (String)oneProfileMap.get(this.FROM_DATE);
		if (s != null) {
			this.setFromDate(s);
		}
		s = (String)oneProfileMap.get(this.TO_DATE);
		if (s != null) {
			this.setToDate(s);
		}
		
		// Missing means manual submission, the same default as the field initializer.
		Integer igr = (Integer)oneProfileMap.get(this.SUBMIT_HOW);
		if (igr == null) {
			submitHow = SUBMIT_MANUAL;
		}
		else {
			submitHow = igr;
		}
		s = (String)oneProfileMap.get(this.SERVER_ADDRESS);
		if (s != null) {
			this.setServerAddress(s);
		}
		// Without a stored port, serverPort keeps DEFAULT_PORT from its initializer.
		igr = (Integer)oneProfileMap.get(this.SERVER_PORT);
		if (igr != null) {
			this.setServerPort(igr);
		}

		// Credentials are taken exactly as stored; no decoding happens on this path.
		s = (String)oneProfileMap.get(this.AUTH_USER);
		if (s != null) {
			this.setUsername(s);
		}
		s = (String)oneProfileMap.get(this.AUTH_PWD);
		if (s != null) {
			this.setPassword(s);
		}
	}	

	/**
	 * This setter and the others that set isExisting mark the profile as configured.
	 */
	public void setServerAddress(String s) {
		this.isExisting = true;
		this.serverAddress = s;
	}
    public String getServerAddress() {
        return serverAddress;
    }

	public void setServerPort(int i) {
		this.isExisting = true;
		this.serverPort = i;
	}
    public int getServerPort() {
        return serverPort;
    }

	public void setSubmitHow(int i) {
		this.isExisting = true;
		this.submitHow = i;
	}
    public int getSubmitHow() {
        return submitHow;
    }

	public void setUseProjectsMap(boolean b) {
		this.isExisting = true;
		this.useProjectsMap = b;
	}
    public boolean useProjectsMap() {
		return useProjectsMap;
    }
    
	public void setSpecifyProjects(boolean b) {
		this.isExisting = true;
		this.specifyProjects = b;
	}
    public boolean specifyProjects() {
		return specifyProjects;
    }

	public void setUseTasksMap(boolean b) {
		this.isExisting = true;
		this.useTasksMap = b;
	}
    public boolean useTasksMap() {
		return useTasksMap;
    }
    
	public void setSpecifyTasks(boolean b) {
		this.isExisting = true;
		this.specifyTasks = b;
	}
    public boolean specifyTasks() {
		return specifyTasks;
    }

	public void setOnlyNotSent(boolean b) {
		this.isExisting = true;
		this.onlyNotSent = b;
	}
    public boolean getOnlyNotSent() {
		return onlyNotSent;
    }
    
	public void setNoToday(boolean b) {
		this.isExisting = true;
		this.noToday = b;
	}
    public boolean getNoToday() {
		return noToday;
    }


	/**
	 * Unlike the server setters, the credential setters do not touch isExisting.
	 */
	public void setUsername(String s) {
		this.username = s;
	}
    public String getUsername() {
        return username;
    }

	public void setPassword(String s) {
		this.password = s;
	}
    public String getPassword() {
        return password;
    }

	public void setBetweenDates(boolean b) {
		this.useBetweenDates = b;
	}
    public boolean useBetweenDates() {
        return useBetweenDates;
    }
    
	public void setAnnounce(boolean b) {
		this.announce = b;
	}
    public boolean announce() {
        return announce;
    }
    
	/**
	 * Null and the literal "null" are ignored, so once set a date cannot be cleared through this
	 * method. This lets a round trip keep an unset date unset: toXml writes a null date as CDATA
	 * "null", parsing returns the text "null", and this check drops it.
	 */
	public void setFromDate(String d) {
		if (d != null && !"null".equals(d)) {
			this.fromDate = d;
		}
	}
    public String getFromDate() {
        return fromDate;
    }

	public void setToDate(String d) {
		if (d != null && !"null".equals(d)) {
			this.toDate = d;
		}
	}
    public String getToDate() {
        return toDate;
    }

    /**
     * The linear contains check drops duplicates; adding the same day twice leaves one entry.
     */
    public void addSubmittedDay(String day) {
    	if (!submittedDays.contains(day)) {
    		submittedDays.add(day);
    	}
    }
    
    /**
     * Removes the first equal entry; an absent day changes nothing.
     */
    public void removeSubmittedDay(String day) {
    	submittedDays.remove(day);
    }

    /**
     * Returns the live list, so changes made by callers affect what toXml writes.
     */
    public List getSubmittedDays() {
    	return submittedDays;
    }
    
    public SubmitResults getSubmitResults() {
    	return results;
    }
    
    public void setTimeIncrement(TimeIncrement ti) {
        this.timeIncrement = ti;
    }
    
    /**
     * Builds a new TimeIncrement from the vector instead of keeping the vector.
     */
    public void setTimeIncrement(Vector v) {
        TimeIncrement ti = new TimeIncrement(v);
        this.timeIncrement = ti;
    }
    public TimeIncrement getTimeIncrement() {
    	return timeIncrement;
    }
    
	public void setProjectDataMap(Map m) {
        this.projectDataMap = m;
	}
    public Map getProjectDataMap() {
    	return projectDataMap;
    }

	public void setTaskDataMap(Map m) {
        this.taskDataMap = m;
	}
    public Map getTaskDataMap() {
    	return taskDataMap;
    }
    
	public void setProjectsMap(Map m) {
        this.projectsMap = m;
	}
    public Map getProjectsMap() {
    	return projectsMap;
    }

	public void setTasksMap(Map m) {
        this.tasksMap = m;
	}
    public Map getTasksMap() {
    	return tasksMap;
    }
    
    /**
     * True only when username, password and server address are each non-null and not empty after
     * trimming. For example, a username of "  " trims to "" and gives false. The port and submit
     * mode are not checked.
     */
    public boolean serverInfoComplete() {
    	if (getUsername() != null && getUsername().trim() != null &&
    			!getUsername().trim().equals("") &&
    			getPassword() != null && getPassword().trim() != null &&
    			!getPassword().trim().equals("") && 
    			getServerAddress() != null && getServerAddress().trim() != null &&
    			!getServerAddress().trim().equals("")) {
    		return true;
    	}
    	return false;
    }
    
	public boolean isExisting() {
		return this.isExisting;
	}
    
    /**
     * StringBuilder.append(null) writes "null", so a null argument becomes CDATA holding the text
     * "null"; the readers of address and dates treat that text as unset.
     */
    public String makeCdata(String s) {
    	return new StringBuilder("<![CDATA[").append(s).append("]]>").toString();
    }

    /**
     * Escapes the characters that would break a double-quoted attribute. For example, a&"b becomes
     * a&amp;&quot;b. String.valueOf turns a null into the text "null".
     */
    private static String escapeAttr(Object o) {
    	String s = String.valueOf(o);
    	StringBuffer out = new StringBuffer(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		if (c == '&') out.append("&amp;");
    		else if (c == '<') out.append("&lt;");
    		else if (c == '>') out.append("&gt;");
    		else if (c == '"') out.append("&quot;");
    		else out.append(c);
    	}
    	return out.toString();
    }
    
    /**
     * Builds the whole document in a fixed element order: address, auth, between_dates, sub_days,
     * time increment, data_map, task_map, activities_map, tasks_map, then results. Parsing
     * dispatches on element names, not on position. Map entries come out in HashMap iteration
     * order.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        // write xml
        sb.append("<?xml version=\"1.0\"?>").append("\n");
        // prefs
        sb.append("<").append("TimeSubmit").append(":").append(XML_PREFS).
        	append(" xmlns:").
        	append("TimeSubmit").append("=\"").append("http://www.namespace.example").append("\" ").
        	append(XML_SEL_PROFILE).
        	append("=\"").append(DEFAULT).append("\">").append("\n");
        // profile
        sb.append("\t").append("<").append("TimeSubmit").append(":").append(XML_PROFILE).
        	append(" ").append(XML_PROFILE_ID).
        	append("=\"").append(DEFAULT).append("\">").append("\n");
        // server address, port and how
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_TS_ADDRESS).
        	append(" ").append(XML_TS_PORT).
        	append("=\"").append(getServerPort()).append("\" ").
        	append(XML_SUBMIT_HOW).
        	append("=\"").append(getSubmitHow()).append("\" ").
           	append(XML_ANNOUNCE).
           	append("=\"").append(announce()).
        	append("\">").append(makeCdata(getServerAddress())).append("</").
        	append("TimeSubmit").append(":").append(XML_TS_ADDRESS).append(">").append("\n");
        // username and password
        sb.append("\t\t<").append("TimeSubmit").append(":").append(XML_AUTH).append(">\n");
        // Username and password pass through TBUtils.passEncode here, and endElement runs
        // TBUtils.passDecode when reading them back.
        sb.append("\t\t\t<").append("TimeSubmit").append(":").append(XML_AUTH_USER).append(">").append(
        		makeCdata(TBUtils.passEncode(getUsername()))).append("</").
        	append("TimeSubmit").append(":").append(XML_AUTH_USER).append(">").append("\n");
        sb.append("\t\t\t<").append("TimeSubmit").append(":").append(XML_AUTH_PWD).append(">").append(
        		makeCdata(TBUtils.passEncode(getPassword()))).append("</").
        	append("TimeSubmit").append(":").append(XML_AUTH_PWD).append(">").append("\n");
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_AUTH).append(">\n");
        // between dates
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_BETWEEN_DATES).
	       	append(" ").append(XML_USE_BETWEEN_DATES).
	       	append("=\"").append(useBetweenDates()).append("\">\n");
        // A null from or to date is written as the text "null" through makeCdata, and setFromDate
        // and setToDate ignore that text on reading.
        sb.append("\t\t\t<").append("TimeSubmit").append(":").append(XML_FROM_DATE).
        	append(">").append(makeCdata(getFromDate())).append("</").append("TimeSubmit").
        	append(":").append(XML_FROM_DATE).append(">").append("\n");
        sb.append("\t\t\t<").append("TimeSubmit").append(":").append(XML_TO_DATE).
        	append(">").append(makeCdata(getToDate())).append("</").append("TimeSubmit").
        	append(":").append(XML_TO_DATE).append(">").append("\n");
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_BETWEEN_DATES).append(">\n");
        // submitted days
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_SUB_DAYS).
           	append(" ").append(XML_ONLY_NOT_SENT).
           	append("=\"").append(getOnlyNotSent()).append("\" ").
	       	append(XML_NO_TODAY).
	       	append("=\"").append(getNoToday()).append("\">\n");
        // write all the sub-days
        Iterator iter = getSubmittedDays().iterator();
        // One sub_day element per list entry, each cast to String, in list order.
        while (iter.hasNext()) {
        	sb.append("\t\t\t<").append("TimeSubmit").append(":").append(XML_SUB_DAY).append(">").
        		append(makeCdata((String) iter.next())).append("</").append("TimeSubmit").
           		append(":").append(XML_SUB_DAY).append(">\n");
        }
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_SUB_DAYS).append(">\n");
        // time incr
        sb.append(getTimeIncrement().toXml());
        // project data map
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_PROJECT_DATA_MAP).
        	append(" ").append(XML_USE_MAP).
        	append("=\"").append(useProjectsMap()).append("\">\n");
        // Keys are cast to String, and both keys and values are attribute-escaped.
        iter = projectDataMap.keySet().iterator();
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	sb.append("\t\t\t").append("<").append("TimeSubmit").append(":").
        		append(XML_MAPPED_DATA).append(" ").
        		append(XML_KEY).append("=\"").append(escapeAttr(key)).
        		append("\" ").append(XML_VALUE).append("=\"").
        		append(escapeAttr(projectDataMap.get(key))).append("\"/>\n");
        }
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_PROJECT_DATA_MAP).append(">").append("\n");
        // task data map
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_TASK_DATA_MAP).
        	append(" ").append(XML_USE_MAP).
        	append("=\"").append(useTasksMap()).append("\">\n");
        iter = taskDataMap.keySet().iterator();
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	sb.append("\t\t\t").append("<").append("TimeSubmit").append(":").
        		append(XML_MAPPED_DATA).append(" ").
        		append(XML_KEY).append("=\"").append(escapeAttr(key)).
        		append("\" ").append(XML_VALUE).append("=\"").
        		append(escapeAttr(taskDataMap.get(key))).append("\"/>\n");
        }
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_TASK_DATA_MAP).append(">").append("\n");
        // project
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_PROJECTS_MAP).
        	append(" ").append(XML_SPEC_PROJECTS).
        	append("=\"").append(specifyProjects()).append("\">\n");
        // The Boolean cast and unboxing throw if an entry is not a non-null Boolean.
        iter = projectsMap.keySet().iterator();
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	sb.append("\t\t\t").append("<").append("TimeSubmit").append(":").
        		append(XML_SEND_PROJECT).append(" ").
        		append(XML_KEY).append("=\"").append(escapeAttr(key)).
        		append("\" ").append(XML_SEND).append("=\"").
        		append(((Boolean)projectsMap.get(key)).
        		booleanValue()).append("\"/>\n");
        }
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_PROJECTS_MAP).append(">").append("\n");
        // task
        sb.append("\t\t").append("<").append("TimeSubmit").append(":").append(XML_TASKS_MAP).
        	append(" ").append(XML_SPEC_TASKS).
        	append("=\"").append(specifyTasks()).append("\">\n");
        iter = tasksMap.keySet().iterator();
        while (iter.hasNext()) {
        	String key = (String)iter.next();
        	sb.append("\t\t\t").append("<").append("TimeSubmit").append(":").
        		append(XML_SEND_TASK).append(" ").
        		append(XML_KEY).append("=\"").append(escapeAttr(key)).
        		append("\" ").append(XML_SEND).append("=\"").
        		append(((Boolean)tasksMap.get(key)).
        		booleanValue()).append("\"/>\n");
        }
        sb.append("\t\t</").append("TimeSubmit").append(":").append(XML_TASKS_MAP).append(">").append("\n");
        // results
        sb.append(getSubmitResults().toXml());
        // done
        sb.append("\t").append("</").append("TimeSubmit").append(":").append(XML_PROFILE).append(">").append("\n");
        // Closes the root element opened with the namespace declaration at the top.
        sb.append("</").append("TimeSubmit").append(":").append(XML_PREFS).append(">").append("\n");

        		return sb.toString();
    }
    
    /**
     * Encodes as UTF-8, the encoding the XML declaration implies.
     */
    public byte[] toXmlBytes() {
		// Charset.forName("UTF-8") cannot fail, because every Java platform must support UTF-8.
		return toXml().getBytes(Charset.forName("UTF-8"));
	}

	public void setDocumentLocator( Locator locator ) {
		this.locator = locator; // save for location information
	}
	public void startDocument() throws SAXException {
	}
    public void processingInstruction ( String target, String data ) throws SAXException {
    	/* not used */
    }
	public void startPrefixMapping( String prefix, String uri ) throws SAXException {
		/* not used */
	}
	public void endPrefixMapping( String prefix ) throws SAXException {
		/* not used */
	}
	/**
	 * Element text is collected in sb, so each text-bearing element gets a fresh buffer here.
	 * Otherwise text left over from an earlier element would be prepended to its value.
	 * Attribute-only elements write straight into fields and maps.
	 */
	public void startElement( String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
		// Go through the attributes and save their values
		// into instance variables
		if (XML_TS_ADDRESS.equalsIgnoreCase(localName)) {
			// An unparsable port or submit_how is caught and ignored, keeping the prior value. For
			// example, ts_port="abc" leaves 3672 in place.
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_TS_PORT)) {
					try {
						Integer igr = new Integer(atts.getValue(i));
						if (igr != null) {
							setServerPort(igr.intValue());
						}
					}
					catch (NumberFormatException nfe) {
					}
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_SUBMIT_HOW)) {
					try {
						Integer igr = new Integer(atts.getValue(i));
						if (igr != null) {
							setSubmitHow(igr.intValue());
						}
					}
					catch (NumberFormatException nfe) {
					}
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_ANNOUNCE)) {
					// new Boolean(String) is true only for "true" in any letter case; any other
					// text, including a missing value, gives false.
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						setAnnounce(b.booleanValue());
					}
				}
			}
			// Starts the address text empty; endElement turns the collected text into
			// serverAddress.
			sb = new StringBuffer();
		}
		else if (XML_AUTH_USER.equalsIgnoreCase(localName) ||
				XML_AUTH_PWD.equalsIgnoreCase(localName) ||
				XML_FROM_DATE.equalsIgnoreCase(localName) ||
				XML_SUB_DAY.equalsIgnoreCase(localName) ||
				XML_TIME_INC.equalsIgnoreCase(localName) ||
				XML_FROM_DATE.equalsIgnoreCase(localName) ||
				XML_TO_DATE.equalsIgnoreCase(localName) ||
				XML_RESULT_STATUS.equalsIgnoreCase(localName) ||
				XML_RESULT_DAY.equalsIgnoreCase(localName) ||
				XML_RESULT_NOTES.equalsIgnoreCase(localName)) {
			// Resets the buffer for every element whose value arrives as text.
			sb = new StringBuffer();
			if (XML_TIME_INC.equalsIgnoreCase(localName)) {
				// A new default TimeIncrement replaces the old one before the attributes are
				// applied, so any attribute that is absent or bad keeps the TimeIncrement defaults
				// rather than earlier values.
				this.timeIncrement = new TimeIncrement();
				for (int i = 0; i < atts.getLength(); i++) {
					if (atts.getLocalName(i).equalsIgnoreCase(XML_TIME_INC_INTERVAL)) {
						try {
							Integer igr = new Integer(atts.getValue(i));
							if (igr != null) {
								timeIncrement.setInterval(igr.intValue());
							}
						}
						catch (NumberFormatException nfe) {
						}
					}
					else if (atts.getLocalName(i).equalsIgnoreCase(XML_TIME_INC_DOW)) {
						try {
							String s = atts.getValue(i);
							// A blank day_of_week is skipped before parsing, so it keeps the
							// default instead of reaching the NumberFormatException path.
							if (s != null && !"".equals(s.trim())) {
								Integer igr = new Integer(atts.getValue(i));
								if (igr != null) {
									timeIncrement.setDayOfWeek(igr.intValue());
								}
							}
						}
						catch (NumberFormatException nfe) {
						}
					}
					else if (atts.getLocalName(i).equalsIgnoreCase(XML_TIME_INC_DOM)) {
						try {
							String s = atts.getValue(i);
							if (s != null && !"".equals(s.trim())) {
								Integer igr = new Integer(atts.getValue(i));
								if (igr != null) {
									timeIncrement.setDayOfMonth(igr.intValue());
								}
							}
						}
						catch (NumberFormatException nfe) {
						}
					}
				}
			}
		}
		else if (XML_BETWEEN_DATES.equalsIgnoreCase(localName)) {
			// Only the use_dates flag is read here; the two dates come from their child elements'
			// text.
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_USE_BETWEEN_DATES)) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						setBetweenDates(b.booleanValue());
					}
				}
			}
			sb = new StringBuffer();
		}
		else if (XML_SUB_DAYS.equalsIgnoreCase(localName)) {
			// Reads the onlyNotSent and noToday flags; the sub_day children are collected in
			// endElement.
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_ONLY_NOT_SENT)) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						setOnlyNotSent(b.booleanValue());
					}
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_NO_TODAY)) {
					Boolean b = new Boolean(atts.getValue(i));
					if (b != null) {
						setNoToday(b.booleanValue());
					}
				}
			}
			sb = new StringBuffer();
		}
		else if (XML_PROJECT_DATA_MAP.equalsIgnoreCase(localName)) {
			// The setters can store null maps, so a map is recreated before entries are added to
			// it.
			if (projectDataMap == null) {
				projectDataMap = new HashMap();
			}
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_USE_MAP)) {
					Boolean b = new Boolean(atts.getValue(i));
					this.setUseProjectsMap(b.booleanValue());
				}
			}
			// Later mapped_data elements go to projectDataMap until a task_map start tag flips
			// these flags.
			usingProjectDataMap = true;
			usingTaskDataMap = false;
		}
		else if (XML_TASK_DATA_MAP.equalsIgnoreCase(localName)) {
			if (taskDataMap == null) {
				taskDataMap = new HashMap();
			}
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_USE_MAP)) {
					Boolean b = new Boolean(atts.getValue(i));
					this.setUseTasksMap(b.booleanValue());
				}
			}
			usingProjectDataMap = false;
			usingTaskDataMap = true;
		}
		else if (XML_PROJECTS_MAP.equalsIgnoreCase(localName)) {
			if (projectsMap == null) {
				projectsMap = new HashMap();
			}
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_SPEC_PROJECTS)) {
					Boolean b = new Boolean(atts.getValue(i));
					this.setSpecifyProjects(b.booleanValue());
				}
			}
		}
		else if (XML_TASKS_MAP.equalsIgnoreCase(localName)) {
			if (tasksMap == null) {
				tasksMap = new HashMap();
			}
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_SPEC_TASKS)) {
					Boolean b = new Boolean(atts.getValue(i));
					this.setSpecifyTasks(b.booleanValue());
				}
			}
		}
		else if (XML_MAPPED_DATA.equalsIgnoreCase(localName)) {
			String key = null;
			String value = null;
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_KEY)) {
					key = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_VALUE)) {
					value = atts.getValue(i);
				}
			}
			// An entry missing key or value is dropped. A mapped_data that appears before any
			// data_map or task_map is also dropped, because both flags are still false.
			if (key != null && value != null) {
				if (usingProjectDataMap) {
					projectDataMap.put(key, value);
				}
				else if (usingTaskDataMap) {
					taskDataMap.put(key, value);
				}
			}
		}
		else if (XML_SEND_PROJECT.equalsIgnoreCase(localName)) {
			String key = null;
			Boolean send = null;
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_KEY)) {
					key = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_SEND)) {
					// A send value other than "true" in any letter case reads as false.
					send = new Boolean(atts.getValue(i));
				}
			}
			// The pair is stored as read, so a missing key or send attribute puts null into the
			// map.
			projectsMap.put(key, send);
		}
		else if (XML_SEND_TASK.equalsIgnoreCase(localName)) {
			String key = null;
			Boolean send = null;
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_KEY)) {
					key = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equalsIgnoreCase(XML_SEND)) {
					send = new Boolean(atts.getValue(i));
				}
			}
			tasksMap.put(key, send);
		}
		else if (XML_RESULT.equalsIgnoreCase(localName)) {
			// Clears state left over from the previous result. resultItem is created only when
			// result_date parses as a long of epoch milliseconds. For example, result_date="abc"
			// throws inside the try, resultItem stays null, and endElement skips this whole
			// result.
			resultItem = null;
			resultDayList = null;
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase(XML_RESULT_DATE)) {
					try {
						long l = new Long(atts.getValue(i)).longValue();
						Date d = new Date(l);
						resultItem = new ArrayList();
						resultItem.add(d);
					}
					catch (Exception e) {
					}
				}
			}
		}
	}
	/**
	 * A parser may split one element's text across several calls, so the text is appended rather
	 * than replaced.
	 */
	public void characters( char ch[], int start, int length )	throws SAXException {
		if (sb == null) {
			sb = new StringBuffer();
		}
		sb.append(ch, start, length);
	}
	public void endElement( String namespaceURI, String localName, String rawName ) throws SAXException {
		if (XML_TS_ADDRESS.equalsIgnoreCase(localName)) {
			// The text "null", which toXml writes for a null address, is turned back into null.
			setServerAddress("null".equals(sb.toString()) ? null : sb.toString());
		}
		else if (XML_AUTH_USER.equalsIgnoreCase(localName)) {
			String s = sb.toString();
			try {
				// If passDecode throws IllegalArgumentException, the raw element text is kept.
				s = TBUtils.passDecode(s);
			}
			catch (IllegalArgumentException iae) {
				// not decodable: just fall through and use the
				// original value
			}
			setUsername(s);
		}
		else if (XML_AUTH_PWD.equalsIgnoreCase(localName)) {
			String s = sb.toString();
			try {
				s = TBUtils.passDecode(s);
			}
			catch (IllegalArgumentException iae) {
				// not decodable: just fall through and use the
				// original value
			}
			setPassword(s);
		}
		else if (XML_FROM_DATE.equalsIgnoreCase(localName)) {
			setFromDate(sb.toString());
		}
		else if (XML_TO_DATE.equalsIgnoreCase(localName)) {
			setToDate(sb.toString());
		}
		else if (XML_SUB_DAY.equalsIgnoreCase(localName)) {
			// addSubmittedDay ignores a day that is already present.
			addSubmittedDay(sb.toString());
		}
		else if (XML_TIME_INC.equalsIgnoreCase(localName)) {
				try {
					// The element text is read as epoch milliseconds for the increment's day;
					// non-numeric text leaves the day unset.
					Long lng = new Long(sb.toString());
					if (lng != null) {
						timeIncrement.setDay(new Date(lng.longValue()));
					}
				}
				catch (NumberFormatException nfe) {
				}
		}
		else if (XML_RESULT_STATUS.equalsIgnoreCase(localName)) {
			if (resultItem != null) {
				// Status must arrive before notes, because endElement reads status at index 1 and
				// notes at index 2.
				resultItem.add(sb.toString()); // add status to resultItem
			}
		}
		else if (XML_RESULT_NOTES.equalsIgnoreCase(localName)) {
			if (resultItem != null) {
				resultItem.add(sb.toString()); // add note to resultItem
			}
		}
		else if (XML_RESULT_DAY.equalsIgnoreCase(localName)) {
			if (resultItem != null) {
				if (resultDayList == null) {
					resultDayList = new ArrayList();
				}
				// Days are added only for a result whose date parsed; the list stays null when no
				// result_day appears.
				resultDayList.add(sb.toString()); // add day to resultItem
			}
		}
		else if (XML_RESULT.equalsIgnoreCase(localName)) {
			// Needs both status and notes to have been added; with fewer, get(2) throws
			// IndexOutOfBoundsException. resultDayList is passed as is and can be null.
			if (resultItem != null) {
				// make a result from this result item
				results.addResult((Date)resultItem.get(0),
						(String)resultItem.get(1),
						resultDayList, (String)resultItem.get(2));
			}
		}
	}
	public void ignorableWhitespace( char ch[], int start, int length ) throws SAXException {
		// not used
	}
	public void skippedEntity (String name) throws SAXException {
		// not used
	}
	public void endDocument() throws SAXException {
	}

	/**
	 * Writes each declaration followed by TimeWriter.lineSep. It closes the writer at the end,
	 * which also flushes buffered output, so the caller must not use the writer afterwards. The
	 * catch rethrows the same exception.
	 */
	public void writeDtd(Writer dataOutStream) throws Exception {
		String prefix = "TimeSubmit:";
		try {
			// Root element with one or more profiles; its attributes declare the namespace and the
			// selected profile.
			dataOutStream.write("<!ELEMENT "+prefix+"prefs ("+prefix+"profile+)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+"prefs xmlns:TimeSubmit"
					+ " CDATA #REQUIRED"
					+ " " + XML_SEL_PROFILE + " CDATA #REQUIRED"
					+ ">");
			dataOutStream.write(TimeWriter.lineSep);

			// profile
			dataOutStream.write("<!ELEMENT "+prefix+XML_PROFILE+" ("
					+prefix+XML_TS_ADDRESS+", "
					+prefix+XML_AUTH+", "
					+prefix+XML_BETWEEN_DATES+", "
					+prefix+XML_SUB_DAYS+", "
					+prefix+XML_TIME_INC+", "
					+prefix+XML_PROJECT_DATA_MAP+", "
					+prefix+XML_PROJECTS_MAP+", "
					+prefix+XML_SUBMIT_RESULTS+")>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_TS_ADDRESS+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_AUTH+" ("
					+prefix+XML_AUTH_USER + ", "+prefix+XML_AUTH_PWD
					+ ")>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_AUTH_USER+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_AUTH_PWD+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_BETWEEN_DATES+" ("
					+prefix+XML_FROM_DATE
					+", "+prefix+XML_TO_DATE
					+")>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_FROM_DATE+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_TO_DATE+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_SUB_DAYS+" ("
					+prefix+XML_SUB_DAY + "*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_SUB_DAY+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_TIME_INC+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_PROJECT_DATA_MAP+" ("
					+prefix+XML_MAPPED_DATA + "*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_MAPPED_DATA+" EMPTY>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_PROJECTS_MAP+" ("
					+prefix+XML_SEND_PROJECT + "*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_SEND_PROJECT+" EMPTY>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_SUBMIT_RESULTS+" ("+prefix+XML_RESULT+"*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_RESULT+" ("
					+prefix+XML_RESULT_STATUS
					+", "+prefix+XML_RESULT_NOTES
					+", "+prefix+XML_RESULT_DAY + "*)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_RESULT_STATUS+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_RESULT_NOTES+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ELEMENT "+prefix+XML_RESULT_DAY+" (#PCDATA)>");
			dataOutStream.write(TimeWriter.lineSep);
			
			// attributes
			dataOutStream.write("<!ATTLIST "+prefix+XML_PROJECTS_MAP+" "
					+XML_SPEC_PROJECTS+" (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_RESULT+" "
					+XML_RESULT_DATE+" CDATA #REQUIRED>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_SEND_PROJECT+" "
					+XML_KEY+" CDATA #REQUIRED "
					+XML_SEND+" CDATA #REQUIRED>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_MAPPED_DATA+" "
					+XML_KEY+" CDATA #REQUIRED "
					+XML_VALUE+" CDATA #REQUIRED>");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_PROJECT_DATA_MAP+" "
					+XML_USE_MAP+" (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			// The attribute values are limited to the listed numbers, each with its default.
			dataOutStream.write("<!ATTLIST "+prefix+XML_TIME_INC+
					" interval (0|1|2|3|4|5|6|7) \"3\""+
					" day_of_week (0|1|2|3|4|5|6|7) \"1\""+
					" day_of_month (0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17"+
					"|18|19|20|21|22|23|24|25|26|27|28|29|30|31) \"1\""+
					">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_SUB_DAYS+" "
					+XML_ONLY_NOT_SENT+" (true|false) \"true\""
					+" "+XML_NO_TODAY+" (true|false) \"true\""
					+">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_BETWEEN_DATES+" "
					+XML_USE_BETWEEN_DATES+" (true|false) \"false\">");
			dataOutStream.write(TimeWriter.lineSep);
			dataOutStream.write("<!ATTLIST "+prefix+XML_PROFILE+" "
					+XML_PROFILE_ID+" CDATA #REQUIRED>");
			dataOutStream.write(TimeWriter.lineSep);
			// submit_how is limited to 0 through 3, and ts_port is required.
			dataOutStream.write("<!ATTLIST "+prefix+XML_TS_ADDRESS+" "
					+XML_TS_PORT+" CDATA #REQUIRED "
					+XML_SUBMIT_HOW+" (0|1|2|3) \"0\" "
					+XML_SPEC_PROJECTS + " (true|false) \"false\" "
					+XML_ANNOUNCE+" (true|false) \"false\">");
			dataOutStream.close();
		}
		catch (Exception exc) {
			throw exc;
		}
	}
	
	/**
	 * Returns at once if the file already exists, even one written by an earlier run. A newly
	 * created file is marked deleteOnExit, so it is removed when the JVM exits normally.
	 * PrintWriter over a FileOutputStream encodes with the platform default charset, and writeDtd
	 * closes the writer chain.
	 */
	public void writeDtdIfNotExist() throws Exception {
		File dtdFile = new File(dtdFileName);
		if (dtdFile.exists()) {
			return;
		}
		dtdFile.deleteOnExit();
		
		Writer bw = new BufferedWriter(new PrintWriter(new FileOutputStream(dtdFile)));
		this.writeDtd(bw);
	}
	/**
	 * The boolean result of delete is ignored, so a failed delete goes unreported.
	 */
	public static void deleteDtdIfExists() {
		File f = new File(dtdFileName);
		if (f.exists()) {
			f.delete();
		}
	}


}
