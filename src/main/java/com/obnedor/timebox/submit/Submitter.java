/*
 * Builds an XML document of recorded time from the week directories under the current data
 * directory and submits it. Settings are read from SubmitPrefsContainer once, in the constructor;
 * only the list of submitted days is read again when run starts. run drives the sequence: it
 * updates the submit button label at each stage, calls constructSubmitString, then sendData.
 * sendData wraps the document as a URL-encoded "data" form value in a hand-built HTTP/1.0 POST
 * with Basic authorization. That request is either written to a file the user picks or sent over a
 * socket. Outcomes go back to SubmitManager through addResult, error, warn and decodeResponse.
 */
package com.obnedor.timebox.submit;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemWriter;
import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.httpserver.URLUTF8Encoder;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.util.XmlEntityEncoder;

import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Submitter implements Runnable {
	private String serverAddress;
	private int serverPort;
	/**
	 * When true, fromDate and toDate limit which weeks are sent; the two dates are set only if
	 * this flag is on and both stored strings exist.
	 */
	private boolean onlyBetween;
	private Date fromDate;
	private Date toDate;
	private String username;
	private String password;
	private boolean useProjectsMap;
	private Map projectDataMap;
	private boolean specifyProjects;
	private Map projectsMap;
	private boolean useTasksMap;
	private Map taskDataMap;
	private boolean specifyTasks;
	private Map tasksMap;
	private boolean onlyNotSent;
	private boolean noToday;
	
	private SubmitManager manager;
	private SubmitPrefsContainer prefs;
	private SubmitExtensionWidget submitWidget;
	
	/**
	 * Day-name prefixes already sent; a day file whose name starts with any entry counts as sent.
	 */
	private List submittedDays;
	
	/**
	 * Both arrays are loaded on the first constructSubmitString call and kept for later calls.
	 */
	private Project[] activityTypes;
	private Task[] tasks;
	
	/**
	 * Compared with SubmitPrefsContainer.SUBMIT_FILE to choose between writing a file and opening
	 * a socket.
	 */
	private int submitHow;

	/**
	 * Each start fragment ends with an open attribute quote so the value can be appended next;
	 * closeTag finishes an element that stays open, and endTag self-closes a Time element.
	 */
	private static final String startWeekTag = "  <Submit:Week week=\"";
	private static final String startDayTag = "    <Submit:Day day=\"";
	private static final String midDayTag1 = "\" notes=\"";
	private static final String startTimeTag = "      <Submit:Time type=\"";
	private static final String midTimeTag1 = "\" task=\"";
	private static final String midTimeTag2 = "\" mins=\"";
	private static final String endTag = "\" />\n";
	private static final String closeTag = "\">\n";
	private static final String endDayTag = "    </Submit:Day>\n";
	private static final String endWeekTag = "  </Submit:Week>\n";
	
	public Submitter(SubmitManager mgr) {
		this.manager = mgr;
		this.prefs = this.manager.getPrefsContainer();
		this.submitWidget = this.manager.getSubmitExtensionWidget();
		this.serverAddress = this.prefs.getServerAddress();
		this.serverPort = this.prefs.getServerPort();
		this.username = this.prefs.getUsername();
		this.password = this.prefs.getPassword();
		this.useProjectsMap = this.prefs.useProjectsMap();
		this.projectDataMap = this.prefs.getProjectDataMap();
		this.specifyProjects = this.prefs.specifyProjects();
		this.projectsMap = this.prefs.getProjectsMap();
		this.useTasksMap = this.prefs.useTasksMap();
		this.taskDataMap = this.prefs.getTaskDataMap();
		this.specifyTasks = this.prefs.specifyTasks();
		this.tasksMap = this.prefs.getTasksMap();
		this.onlyNotSent = this.prefs.getOnlyNotSent();
		this.noToday = this.prefs.getNoToday();
		this.submittedDays = this.prefs.getSubmittedDays();
		this.onlyBetween = this.prefs.useBetweenDates();
		String to = this.prefs.getToDate();
		String from = this.prefs.getFromDate();
		if (onlyBetween && to != null && from != null) {
			// Stored dates use month abbreviations; they are converted to the numeric form and
			// parsed by the same routine used for week and day file names.
			this.fromDate = DayEntity.deconstructFileName(DayEntity.convertMonthAbbrToMonthInt(from));
			this.toDate = DayEntity.deconstructFileName(DayEntity.convertMonthAbbrToMonthInt(to));
		}
		this.submitHow = this.prefs.getSubmitHow();
	}
	
	public void run() {
		try {
			// Each exit path, including the error path, calls blockSubmitButton with null after
			// the labelled stages.
			this.submitWidget.blockSubmitButton("Loading...");
			submittedDays = this.prefs.getSubmittedDays();
			this.submitWidget.blockSubmitButton("Formatting...");
			String allData = constructSubmitString();
			// constructSubmitString returns null only when the data directory cannot be listed;
			// with no weeks at all it still returns a document holding just the root element, and
			// that document is sent.
			if (allData == null) {
				this.submitWidget.blockSubmitButton(null);
				this.manager.addResult("Nothing sent", "There was no data available to send to the server");
				return;
			}
			this.submitWidget.blockSubmitButton("Sending...");
			sendData(allData);
			this.submitWidget.blockSubmitButton(null);
		} catch (Exception e) {
			this.submitWidget.blockSubmitButton(null);
			this.manager.addResult("Nothing sent", "There was an error submitting your time");
			ExceptionManager.showException("There was an error submitting your time", e);
		}
	}
	
	public void sendData(String data) {

		// Prepare the data.
		StringBuffer sb = new StringBuffer(data.length() + 256);

		// FIRST, get header info:
		// encode the data as a query parameter:
		String theData = makeQueryParam("data", data);
		// add the string to the output stream:
		sb.append("POST /load HTTP/1.0\n");
		// getAuth returns the header without a line ending, so one is appended here.
		sb.append(getAuth());
		sb.append("\n");
		sb.append("content-length:");
		sb.append("-1");
		sb.append("\n");
		sb.append("user-agent:");
		sb.append("TimeBox" + " " + TimeTracker.appVersion);
		// The blank line ends the headers; the body is the single key=value pair built by
		// makeQueryParam.
		sb.append("\n\n");
		
		sb.append(theData);
		sb.append("\n\n");
		
		// 2 = write the request to a file instead of sending it
		if (submitHow == SubmitPrefsContainer.SUBMIT_FILE) {
			FileDialog chooser = new FileDialog(this.manager.getMainFrame(), "Output File", FileDialog.SAVE);
			chooser.setVisible(true);
			String dirName = chooser.getDirectory();
			String fileName = chooser.getFile();
			// Both values are null when the save dialog is cancelled; then nothing is written and
			// no result is recorded.
			if (fileName != null && dirName != null) {
				File file = new File(dirName, fileName);
				try {
					FilesystemWriter.writeToFile(file, sb.toString());
				} catch (Exception e) {
					ExceptionManager.showException("Error writing to file", e);
				}
			}
		} else {
			// get socket connection:
			Socket s = null;
			try {
				s = new Socket(serverAddress, serverPort);
				// drop the doc string to the server:
				PrintStream psout = new PrintStream(s.getOutputStream());
				// read from server:
				BufferedReader in = new BufferedReader(new InputStreamReader(
						s.getInputStream()));
				String clientLine;
				psout.print(sb.toString());
				// Each header line is checked for an error status and a Server header until the
				// blank line, and only the one line after it is passed on as the response body.
				while (true) {
					clientLine = in.readLine();
	
					// check for errors:
					Exception e = checkResponseForError(clientLine);
					if (e != null) {
						this.manager.error(e);
						return;
					}
					// check for version:
					String server = checkForServerVersion(clientLine);
					if (server != null) {
						// Example: the line "Server: X/1.0" yields "X/1.0", so the warning is sent
						// and reading goes on.
						if (server.endsWith("/1.0")) {
							this.manager.warn("You are using TimeBox version 5 or higher, submitting to a server version less than 5. You may experience time submission errors.");
						}
					}
					
					// Got to the data? A blank line ends the headers; the
					// next line is the response body.
					if (clientLine == null || clientLine.length() == 0
							|| clientLine.charAt(0) == '\r'
							|| clientLine.charAt(0) == '\n') {
						// If the stream has ended, clientLine was null and this read gives null as
						// well, which is what decodeResponse then gets.
						clientLine = in.readLine();
						manager.decodeResponse(clientLine);
						return;
					}
	
				}
			} catch (IOException e) {
				// Any IOException, while connecting, writing or reading, is reported as a
				// connection failure; the finally block then closes the socket.
				manager.error("Unable to open a connection with the server at " + serverAddress + ":" + serverPort + " - ", e);
				return;
			} finally {
				if (s != null) {
					try {
						s.close();
						s = null;
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * Example: "HTTP/1.0 401 Unauthorized" has its first space at index 8, so substring(9, 12) is
	 * "401" and an auth exception is returned. Any 2xx code gives null, 404 gives the not-found
	 * exception, and any other code gives a server exception. Lines not starting with "HTTP" give
	 * null.
	 */
	public static Exception checkResponseForError(String s) {
		if (s == null) return null;
		if (s.startsWith("HTTP")) {
			int spaceIndex = s.indexOf(" ");
			String respCode = s.substring(spaceIndex + 1, spaceIndex + 4);
			if (respCode.startsWith("2")) return null;
			if (respCode.equals("401")) return new SubmissionAuthException();
			if (respCode.equals("404")) return new SubmissionFNFException();
			return new SubmissionServerException();
		}
		return null;
	}
	
	/**
	 * Only lines starting with "Server:" exactly, in that case, match. Example: "Server: X/1.0"
	 * has its space at index 7, so "X/1.0" is returned.
	 */
	public static String checkForServerVersion(String s) {
		if (s == null) return null;
		if (!s.startsWith("Server:")) return null;
		int spaceIndex = s.indexOf(" ");
		String server = s.substring(spaceIndex + 1);
		return server;
	}
	
    /**
     * Returns "key=" followed by the value as encoded by URLUTF8Encoder.
     */
    public static String makeQueryParam(String key, String value) {
        // encode the value, append it to the key:
        String s = URLUTF8Encoder.encode(value);
        StringBuffer sb = new StringBuffer(key);
        sb.append("=");
        sb.append(s);
        // return the built string:
        return sb.toString();
    }
 

	/**
	 * The "name:password" pair is Base64-encoded by Base64Encoder into a Basic Authorization
	 * header line.
	 */
	public String getAuth() {
		String nameAndPwd = username + ":" + password;
		Base64Encoder encoder = new Base64Encoder(nameAndPwd);
		return "Authorization: Basic " + encoder.processString();
	}

	/**
	 * Produces one Week element per week directory in range, holding one Day element per accepted
	 * day file, each with Time elements for every approved project and task pair.
	 */
	public String constructSubmitString() {

		// some obligatory inits:
		if (activityTypes == null) {
			activityTypes = ActivityManager.getActiveTypes();
		}
		if (tasks == null) {
			tasks = ActivityManager.getActiveTasks();
		}
		
		// Let's get a list of all weeks:
		File currDir = new File(TimeWriter.getCurrentDataDir());
		// Only subdirectories count as weeks; each directory name is parsed as a date for the
		// range test below.
		File[] weeks = currDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory())
					return true;
				return false;
			}
		});
		
		// listFiles returns null when the directory is missing or cannot be read.
		if (weeks == null) return null;
		
		// at this point we have a list of weeks; let's fill the output buffer:
		StringBuffer sb = new StringBuffer(weeks.length * 1024);
		sb.append("<?xml version=\"1.0\"?>");
		sb.append("<!DOCTYPE Submit:Request SYSTEM \"submitrequest.dtd\">");
		sb.append("<Submit:Request xmlns:Submit=\"http://timebox.example/submit\">\n");

		// Accepts only plain files, which are the day files inside a week directory.
		FileFilter ff = new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return false;
				} else {
					return true;
				}
			}
		};
		
		boolean thisWeekHasData = false;
		for (int i=0; i<weeks.length; i++) {
			new XmlTimeReader();
			File currWeekF = weeks[i];
			String currWeek = currWeekF.getName();
			
			Date dateToTest = DayEntity.deconstructFileName(currWeek);
			
			// A week passes when range filtering is off, when neither date is set, or when its
			// date lies between fromDate and toDate plus one day in milliseconds (86,400,000). So
			// a week dated up to a full day after toDate is still included.
			if (!onlyBetween
			|| (fromDate == null && toDate == null)
			|| (dateToTest.getTime() >= fromDate.getTime()
			&& dateToTest.getTime() <= toDate.getTime() + 86400000L)) {
			
				// Add XML tag for creating a new week:
				addWeek(sb, currWeek);
				thisWeekHasData = true;
				
				File currWeekDir = new File(currDir, currWeek);
				// for every week, check every day:
				File[] days = currWeekDir.listFiles(ff);
				
				for (int j=0; days != null && j < days.length; j++) {
					// if we've gotten this far, we know we have a FILE. So, create a day:
					File thisDayFile = days[j];
					String thisDayName = thisDayFile.getName();
					// A day is skipped when it was already sent (prefix match), when it is today
					// and today is excluded, or when its name starts with a dot.
					if (onlyNotSent && dateSent(thisDayName)) {
						// date has already been sent; don't add it.
					} else if (noToday && isToday(thisDayName)) {
						// don't add today
					} else if (thisDayName.startsWith(".")) {
						// don't add hidden flat files.
					} else {
						Date thisDate = DayEntity.deconstructFileName(thisDayName);
						// The day is reloaded for its date; when that gives null, no Day element
						// is written for the file.
						DayEntity de = XmlTimeReader.getPastDay(thisDate);
						// zap any extension:
						int whereIsDot = thisDayName.indexOf(".");
						if (whereIsDot > 0) {
							thisDayName = thisDayName.substring(0, whereIsDot);
						}
						// add day data to the stringbuffer:
						if (de != null) {
							addDay(sb, thisDayName, de.getNotes());
							addData(sb, de);
						}
					} // end of the test:
				} // end of <day> walking loop.
			}
			// A week that passed the range test is closed even if none of its days were written,
			// so empty Week elements can appear.
			if (thisWeekHasData) {
				sb.append(endWeekTag);
				thisWeekHasData = false;
			}
		} // end of <week> walking loop.
		sb.append("</Submit:Request>");
		return sb.toString();

	}

	/**
	 * Returns true on the first entry that is a prefix of dayName; null entries are skipped, and a
	 * null list or null name gives false.
	 */
	private boolean dateSent(String dayName) {
		if (dayName == null) return false;
		boolean retVal = false;
		if (submittedDays != null) {
			Iterator submittedDaysIter = submittedDays.iterator();
			while (submittedDaysIter.hasNext()) {
				String thisDay = (String)submittedDaysIter.next();
				if (thisDay != null && dayName.startsWith(thisDay)) {
					retVal = true;
					return retVal;
				}
				
			}
		}
		return retVal;
	}

	private boolean isToday(String dayName) {
		if (dayName == null) return false;
		boolean retVal = false;
		Date testDate = DayEntity.deconstructFileName(dayName);
		Date todayDate = TimeTracker.getInstance().getToday().getDate();
		// Both dates go through TBUtils.zeroDate before the equality check, so only the parts
		// zeroDate keeps are compared.
		retVal = TBUtils.zeroDate(testDate).equals(TBUtils.zeroDate(todayDate));
		return retVal;
	}

	private void addWeek(StringBuffer sb, String weekName) {
		sb.append(Submitter.startWeekTag);
		sb.append(weekName);
		sb.append(Submitter.closeTag);
	}

	/**
	 * Notes go through TBUtils.passEncode, not through xmlEnc, which is used for the Time
	 * attributes.
	 */
	private void addDay(StringBuffer sb, String dayName, String notes) {
		sb.append(Submitter.startDayTag);
		sb.append(dayName);
		sb.append(Submitter.midDayTag1);
		sb.append(TBUtils.passEncode(notes));
		sb.append(Submitter.closeTag);
	}

	/**
	 * Writes a Time element for every approved project and task pair, including zero-minute pairs.
	 * It ends with endDayTag, which closes the Day element opened by addDay, so the two calls must
	 * be made as a pair.
	 */
	private void addData(StringBuffer sb, DayEntity de) {
		int atLen = activityTypes.length;
		for (int i = 0; i < atLen; i++) {
			Project thisType = activityTypes[i];
			if (!activityTypeIsApproved(thisType)) continue;
			if (thisType == null) continue;
			String thisTypeKey;
			// The project whose key is "Off-clock" is never submitted.
			if (thisType.getKey().equals("Off-clock")) continue;
			// With mapping on, the sent key comes from the data map; when the map has no entry,
			// the original key is sent instead.
			if (this.useProjectsMap && this.projectDataMap != null) {
				thisTypeKey = (String)this.projectDataMap.get(thisType.getKey());
			} else {
				thisTypeKey = thisType.getKey();
			}
			int taskLen = tasks.length;
			for (int j=0; j < taskLen; j++) {
				Task thisTask = tasks[j];
				if (!taskIsApproved(thisTask)) continue;
				String thisTaskKey;
				if (this.useTasksMap && this.taskDataMap != null) {
					thisTaskKey = (String)this.taskDataMap.get(thisTask.getKey());
				} else {
					thisTaskKey = thisTask.getKey();
				}
				sb.append(Submitter.startTimeTag);
				sb.append(xmlEnc(thisTypeKey == null ? thisType.getKey() : thisTypeKey));
				sb.append(Submitter.midTimeTag1);
				sb.append(xmlEnc(thisTaskKey == null ? thisTask.getKey() : thisTaskKey));
				sb.append(Submitter.midTimeTag2);
				// Minutes are looked up with the original keys, not the mapped ones.
				sb.append(String.valueOf(de.getTotalMinutes(thisType.getKey(),
						thisTask.getKey())));
				sb.append(Submitter.endTag);
			}
		}
		sb.append(Submitter.endDayTag);
	}

	/**
	 * Every project passes unless specifyProjects is on and projectsMap is present; then only keys
	 * mapped to Boolean true pass, and a key missing from the map fails.
	 */
	private boolean activityTypeIsApproved(Project at) {
		boolean retVal = false;
		if (!this.specifyProjects) {
			retVal = true;
		} else if (this.projectsMap == null) {
			retVal = true;
		} else {
			Boolean b = (Boolean)this.projectsMap.get(at.getKey());
			retVal = (b != null && b.booleanValue());
		}
		return retVal;
	}

	/**
	 * Same rule as for projects, using specifyTasks and tasksMap.
	 */
	private boolean taskIsApproved(Task t) {
		boolean retVal = false;
		if (!this.specifyTasks) {
			retVal = true;
		} else if (this.tasksMap == null) {
			retVal = true;
		} else {
			Boolean b = (Boolean)this.tasksMap.get(t.getKey());
			retVal = (b != null && b.booleanValue());
		}
		return retVal;
	}
	
	/**
	 * One encoder per Submitter, reused for every Time attribute.
	 */
	XmlEntityEncoder xmlEncoder = new com.obnedor.util.XmlEntityEncoder();
	private String xmlEnc(String s) {
		return xmlEncoder.encodeEntities(s);
	}

}
