/*
 * Loads a set of GIF images once, when the class is first initialized, into public static Image
 * fields, and holds the shared fonts and colors that UI code reads from. The static block fills
 * each image field by calling makeImage, which looks the name up under the img folder beside this
 * package's classes and asks the AWT toolkit for the image. The Font and Color fields after it
 * give role names, such as button, label or row colors, to a few base objects.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * a location for taking images out of the jar
 */
public class ImageCan
{	public static final String DEFAULT_IMAGES_PATH = "com/obnedor/timebox/img/";
	
/**
 * Every image field starts as null and is declared above the static block; static initializers run
 * in textual order, so these null assignments happen first and the block's loads are not
 * overwritten. Any image whose load is skipped stays null.
 */
public static Image accountImage = null;
public static Image archiveImage = null;
	public static Image backImage = null;
	public static Image backupImage = null;
public static Image calendarImage = null;
public static Image dayImage = null;
public static Image downImage = null;
public static Image downGreyImage = null;
	public static Image dtdImage = null;
	public static Image exitImage = null;
	public static Image fontsizeImage = null;
	public static Image forwardImage = null;
	public static Image helpImage = null;
public static Image iconImage = null;
public static Image importImage = null;
public static Image lilsubmitImage = null;
public static Image mergeImage = null;
public static Image newDayImage = null;
public static Image newTimeImage = null;
public static Image notesImage = null;
public static Image openImage = null;
public static Image printerImage = null;
public static Image prefsImage = null;
public static Image pulldownImage = null;
public static Image qwikMessageBigImage = null;
public static Image qwikMessageSmallImage = null;
	public static Image registerImage = null;	
public static Image reportImage = null;
	public static Image revertImage = null;
public static Image resultsImage = null;
	public static Image saveImage = null;
	public static Image searchImage = null;
	public static Image settingsImage = null;
	public static Image serverImage = null;
	public static Image serverInfoImage = null;
	public static Image serverLogImage = null;
	public static Image serverOnImage = null;
	public static Image serverOffImage = null;
public static Image splashImage = null;
public static Image submitImage = null;
public static Image switchImage = null;
	public static Image toolsImage = null;
	public static Image trashImage = null;
public static Image upImage = null;
public static Image upGreyImage = null;
public static Image viewImage = null;
public static Image warningImage = null;
public static Image weekImage = null;
public static Image xImage = null;
public static Image wordwrapImage = null;


/**
 * load all the images
 */
static
	{	try
			{	accountImage = makeImage( "account.gif" );
				// All the loads run in sequence inside one try, so an exception from any makeImage
				// call skips every assignment after it and leaves those fields null; the catch
				// only logs the stack trace, and class initialization still completes.
				archiveImage = makeImage( "archive.gif" );
				backImage = makeImage( "back.gif" );
				backupImage = makeImage( "backup.gif" );
				calendarImage = makeImage( "calendar.gif" );
				dayImage = makeImage( "day.gif" );
				downImage = makeImage( "down.gif" );
				downGreyImage = makeImage( "downgrey.gif" );
					dtdImage = makeImage( "dtd.gif" );
					exitImage = makeImage( "exit.gif" );
					fontsizeImage = makeImage( "fontsize.gif" );
					forwardImage = makeImage( "forward.gif" );
				helpImage = makeImage( "help.gif" );
				iconImage = makeImage( "icon.gif" );
				importImage = makeImage( "import.gif" );
				lilsubmitImage = makeImage( "lilsubmit.gif" );
				mergeImage = makeImage( "merge.gif" );
				newDayImage = makeImage( "newday.gif" );
				newTimeImage = makeImage( "newtime.gif" );
				notesImage = makeImage( "notes.gif" );
				openImage = makeImage( "open.gif" );
				printerImage = makeImage( "printer.gif" );
				prefsImage = makeImage( "prefs.gif" );
				pulldownImage = makeImage( "pulldown.gif" );
				qwikMessageBigImage = makeImage( "qwikmessage.gif" );
				qwikMessageSmallImage = makeImage( "qwikmsg.gif" );
					registerImage = makeImage( "register.gif" );
				reportImage = makeImage( "report.gif" );	
					revertImage = makeImage( "revert.gif" );	
				resultsImage = makeImage( "results.gif" );
					saveImage = makeImage( "save.gif" );
					searchImage = makeImage( "search.gif" );
					settingsImage = makeImage( "settings.gif" );
					serverImage = makeImage( "server.gif" );
					serverInfoImage = makeImage( "serverinfo.gif" );
					serverLogImage = makeImage( "serverlog.gif" );
					serverOnImage = makeImage( "serveron.gif" );
					serverOffImage = makeImage( "serveroff.gif" );
				splashImage = makeImage( "stopwatch.gif" );
				submitImage = makeImage( "submit.gif" );
				switchImage = makeImage( "switch.gif" );
					toolsImage = makeImage( "tools.gif" );
					trashImage = makeImage( "trash.gif" );
				upImage = makeImage( "up.gif" );
				upGreyImage = makeImage( "upgrey.gif" );
				viewImage = makeImage( "view.gif" );
				warningImage = makeImage( "warning.gif" );
				weekImage = makeImage( "week.gif" );
				wordwrapImage = makeImage( "wordwrap.gif" );
				xImage = makeImage( "x.gif" );
			} // end try
		catch (Exception ex)
			{	ExceptionManager.writeToLogFile
					( "Exception in ImageCan static block" + '\n' + ExceptionManager.extractStackTrace( ex ) );
			} // end catch
	} // end static block
	
	
/**
 * make an image
 */
public static Image makeImage( String gifName )
	{	URL imageURL = TimeTracker.class.getResource ( "img/" + gifName );
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Toolkit.getImage returns at once and decodes the pixels later, when the image is first
		// drawn or measured, so a damaged GIF does not raise an exception here.
		return tk.getImage( imageURL );
	} // end makeImage
	
	
/**
 * make some constant items
 */
public static Font
	miniFont = new Font( "Dialog", Font.PLAIN, 10 ) ,
	miniBoldFont = new Font( "Dialog", Font.BOLD, 10 ) ,
	standardFont = new Font( "Dialog", Font.PLAIN, 12 ) ,
	standardBoldFont = new Font( "Dialog", Font.BOLD, 12 ) ,
	largeFont = new Font( "Dialog", Font.PLAIN, 13 ) ,
	largeBoldFont = new Font( "Dialog", Font.BOLD, 13 ) ,
	hugeBoldFont = new Font( "Dialog", Font.BOLD, 14 ) ,
	tinyMonospaceFont = new Font( "Monospaced", Font.PLAIN, 10 ) ,
	smallMonospaceFont = new Font( "Monospaced", Font.PLAIN, 11 ) ,
	monospaceFont = new Font( "Monospaced", Font.PLAIN, 12 ) ,
	largeMonospaceFont = new Font( "Monospaced", Font.PLAIN, 14 );
	
/**
 * Colors are red, green and blue components from 0 to 255; each Gray spelling holds the same Color
 * object as its Grey twin, so the two names compare equal with ==.
 */
public static final Color
	activeColor = new Color( 204, 51, 102 ) ,
	salmonColor = new Color( 255, 204, 153) ,
	darkGreyColor = new Color( 51, 51, 51 ),
	darkGrayColor = darkGreyColor ,
	lightGreyColor = new Color( 153, 153, 153 ) ,
	lightGrayColor = lightGreyColor ,
	mediumGreyColor = new Color( 126, 126, 126 ) ,
	mediumGrayColor = mediumGreyColor ,
	textureBlueColor = new Color( 230, 230, 243 ) ,
	yellowColor = new Color( 255, 255, 204 ) ,
	backgroundColor = new Color( 204, 204, 204 );

/**
 * These role fonts are the same Font objects as the base fonts above, which must be declared
 * first. For example, smallButtonFont is 10 point plain Dialog and standardButtonFont is 12 point.
 * The base fonts are not final, so assigning a new object to miniFont later would leave these role
 * fields on the old one.
 */
public static final Font
	smallButtonFont = miniFont ,
	standardButtonFont = standardFont ,
	smallLabelFont = miniFont ,
	standardLabelFont = standardFont ,
	smallListFont = miniFont ,
	standardListFont = standardFont ,
	smallTextFont = miniFont ,
	standardTextFont = standardFont ,
	smallHeaderLabelFont = miniBoldFont ,
	standardHeaderLabelFont = standardBoldFont ,
	hugeHeaderLabelFont = hugeBoldFont;
	
/**
 * Row colors reuse the pale blue and pale yellow defined above, and text is plain black.
 */
public static final Color
	rowDelineateColor = textureBlueColor ,
	rowHighlightColor = yellowColor ,
	standardWordsColor = Color.black;


} // end class
