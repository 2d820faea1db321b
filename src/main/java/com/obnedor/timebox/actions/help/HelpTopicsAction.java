/*
 * Opens the tabbed help window. The first call builds twelve help components, each supplying an
 * icon, a title, a tooltip and HTML text read from the classpath under DEFAULT_HELP_HTML_PATH.
 * These go to a HelpFrame together with a version-specific index file, and the frame is registered
 * with FrameTracker. While FrameTracker still holds that frame, later calls only bring it forward.
 * The HTML is loaded lazily: each component's getHtmlString calls the shared getFileContent, which
 * returns null when the resource is missing and throws when reading fails, and the component turns
 * a thrown exception into a printed trace and null.
 */
package com.obnedor.timebox.actions.help;

import com.obnedor.helpfiles.HelpFileComponent;
import com.obnedor.helpfiles.HelpFrame;
import com.obnedor.timebox.FrameTracker;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.actions.TBAction;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class HelpTopicsAction  extends TBAction
{
    /**
     * Created when the class initializes, so the helpIndexFile initializer below also runs then
     * and calls TimeWriter.getRootPrefsDir at that point.
     */
    private static HelpTopicsAction instance = new HelpTopicsAction();
    public static HelpTopicsAction getInstance() {return instance;}
    private HelpTopicsAction() {    
        super(" Help Topics...", new ImageIcon(ImageCan.helpImage));
        // VK_HELP is combined with the menu modifier mask like every other TBAction accelerator.
        setAccelerator(KeyEvent.VK_HELP);
    }
    
    /**
     * The version is part of the file name, so each release uses its own index: appVersion "3.0"
     * gives "help3.0.idx" inside the root preferences directory. The file is passed to HelpFrame
     * when the window is built.
     */
    protected File helpIndexFile = new File(TimeWriter.getRootPrefsDir(), "help" + TimeTracker.appVersion + ".idx");

    public void actionPerformed(ActionEvent evt){
        HelpFrame helpFrame = FrameTracker.getInstance().getHelpFrame();
        // The help frame is built only when FrameTracker has none; building it loads every page
        // component and creates the window, so a wait cursor is shown during that work.
        if (helpFrame == null)
        {
            // The wait cursor is set on the master frame before the components and HelpFrame are
            // created, and it is restored only after the new frame is visible.
            TimeTracker.getInstance().getMasterFrame().setCursor(Cursor.WAIT_CURSOR);

            // Each component follows the same pattern: an icon from ImageCan, a file name resolved
            // against DEFAULT_HELP_HTML_PATH, a tab title and a tooltip. Adding a page means
            // adding one such component with a matching HTML file on the classpath.
            HelpFileComponent[] helpFileComponents = new HelpFileComponent[] {
                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.iconImage);}
                        public String getHtmlFileName(){return "generaluse.html";}
                        // getFileContent throws on read errors; catching here means a failing page
                        // yields null instead of propagating into HelpFrame, just as a missing
                        // resource does.
                        public String getHtmlString(){try{ return getFileContent( getHtmlFileName() );} catch(Exception e){e.printStackTrace(); return null;}}
                        // Every component reports HelpFrame.TYPE_STRING, matching getHtmlString,
                        // which supplies the text itself rather than a location.
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "General Use";}
                        public String getToolTipText() {return "About this program, and how to use it";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.settingsImage);}
                        public String getHtmlFileName(){return "clientproject.html";}
                        public String getHtmlString(){try{ return getFileContent( getHtmlFileName() );} catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Projects and Tasks";}
                        public String getToolTipText(){return "How to set information about the current client or project";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.dayImage);}
                        public String getHtmlFileName(){return "dayeditor.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Edit Days";}
                        public String getToolTipText(){return "Help with the Day Editor tool";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.searchImage);}
                        public String getHtmlFileName(){return "search.html";}
                        public String getHtmlString(){try{ return getFileContent( getHtmlFileName() );} catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Searching Data";}
                        public String getToolTipText(){return "How to search through past days";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.weekImage);}
                        public String getHtmlFileName(){return "weekview.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "View Summaries";}
                        public String getToolTipText(){return "Help with the Week View tool";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.reportImage);}
                        public String getHtmlFileName(){return "report.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Reporting";}
                        public String getToolTipText(){return "Help with the Report Generator tool";}
                    },


                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.registerImage);}
                        public String getHtmlFileName(){return "register.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Registration";}
                        public String getToolTipText(){return "How to register this program";}
                    },


                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.serverImage);}
                        public String getHtmlFileName(){return "server.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Remote Access";}
                        public String getToolTipText(){return "Help with setting up and using the Remote Access Server";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.submitImage);}
                        public String getHtmlFileName(){return "submit.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Time Submission";}
                        public String getToolTipText(){return "How to submit your time to a ClokBox server";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.mergeImage);}
                        public String getHtmlFileName(){return "merge.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Merging Times";}
                        public String getToolTipText(){return "How to merge times between multiple TimeBox instances";}
                    },

                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.accountImage);}
                        public String getHtmlFileName(){return "accounts.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "User Accounts";}
                        public String getToolTipText(){return "How to allow multiple users to use one TimeBox instance";}
                    },


                    new HelpFileComponent() {
                        public Icon getIcon(){return new ImageIcon(ImageCan.backupImage);}
                        public String getHtmlFileName(){return "backup.html";}
                        public String getHtmlString(){try{return getFileContent(getHtmlFileName());}catch(Exception e){e.printStackTrace(); return null;}}
                        public int getType(){return HelpFrame.TYPE_STRING;}
                        public String getTabTitle(){return "Backups";}
                        public String getToolTipText(){return "Help with creating and restoring backups";}
                    },


            };


            // HelpFrame receives the component array, the title image, the window title,
            // FrameTracker as its manager, the index file and the back-button image.
            helpFrame = new HelpFrame(helpFileComponents,
                                      ImageCan.helpImage,
                                      "TimeBox Help",
                                      FrameTracker.getInstance(),
                                      helpIndexFile,
                                      ImageCan.backImage);
            // The frame is registered before it is shown, so an invocation that arrives while it
            // opens finds it and calls toFront.
            FrameTracker.getInstance().setHelpFrame(helpFrame);
            helpFrame.setVisible(true);

            // getDefaultCursor restores the normal pointer that the wait cursor replaced.
            TimeTracker.getInstance().getMasterFrame().setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            // This path builds nothing, so no cursor change is needed.
            helpFrame.toFront();
        }
    } // actionPerformed()

    /**
     * Classpath-relative prefix with no leading slash, as ClassLoader.getResourceAsStream expects;
     * "search.html" resolves to "com/obnedor/timebox/text/html/help/search.html".
     */
    public static final String DEFAULT_HELP_HTML_PATH="com/obnedor/timebox/text/html/help/";

    /**
     * Gets the file content from the classpath. It reads the file contents and returns it as a
     * String, or null if the file can't be found
     */
    private String getFileContent(String filename) throws Exception
    {
        ClassLoader myClassLoader;
        // The loader of this class is used, so the pages are found wherever this class itself was
        // loaded from.
        myClassLoader = this.getClass().getClassLoader();

        // A missing resource gives null rather than an exception, and that null is returned
        // directly.
        InputStream resourceAsStream = myClassLoader.getResourceAsStream(DEFAULT_HELP_HTML_PATH + filename);
        // The null check comes before wrapping, so the finally block below only ever closes a real
        // stream.
        if (resourceAsStream == null)
        {
            return null;
        }

        BufferedInputStream bis = null;
        try {
            // Buffering lets the byte-at-a-time loop below read from memory instead of going to
            // the underlying stream for every byte.
            bis = new BufferedInputStream(resourceAsStream);
            int i;
            StringBuffer sb = new StringBuffer();
            // Each byte read becomes one char, so the text is built byte by byte with no charset
            // decoding. The loop ends at -1, which marks end of stream, and an IOException from
            // read passes up to the caller after the stream is closed.
            while ((i=bis.read()) != -1)
                sb.append((char)i);
            return sb.toString();

        } finally {
            // Closing the buffered stream also closes the underlying resource stream, and an error
            // while closing is ignored so that it cannot hide the returned text or the original
            // exception.
            if (bis != null) try {bis.close();} catch (Exception e) {}
        }
    }
}
