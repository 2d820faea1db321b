package com.obnedor.helpfiles;

import com.obnedor.helpfiles.search.SearchIndexer;
import com.obnedor.helpfiles.search.SearchTarget;
import com.obnedor.helpfiles.search.Searcher;
import com.obnedor.helpfiles.search.SimpleSearchIndexer;
import com.obnedor.helpfiles.search.SimpleSearcher;
import com.obnedor.helpfiles.search.Tally;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.BorderButton;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Modeless frame that contains a help browser.
 * 
 * Each help page is shown in its own tab. If the given index file does not
 * exist yet, the pages are indexed for searching as they are loaded.
 */
@SuppressWarnings("serial")
public class HelpFrame extends JFrame 
implements SearchTarget, WindowUtils.Cancelable {

    /**
     * Values of HelpFileComponent.getType(). Any other value leaves the tab empty and indexes null
     * text for it.
     */
    public final static int TYPE_FILE = 0;
    public final static int TYPE_STRING = 1;
    public static final String pageSep = "%";
    /**
     * Splits a link such as "Tasks#edit" at the first "#" into the tab title "Tasks" and the
     * anchor "edit". The title part is matched against tab titles ignoring case.
     */
    public static final String refSep = "#";
    public static final String wordSep = "|";


    
    private static final Color inactiveColor = new Color(51, 51, 51);   // dark grey
    private static final Color activeColor = new Color(0, 153, 0);     // dark green
    
    private final EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
    private final EtchedBorder etchedBorder = new EtchedBorder(
                                                        EtchedBorder.LOWERED);

    /**
     * Set from the first tab's title as "title#top". The Back history resets to it once the stack
     * empties.
     */
    private String startLink = "";
    private final String findLabel = "Find: ";
    private final String findingLabel = " ... ";
    /**
     * While true, initSearch ignores new requests.
     */
    private boolean finding = false;
    private JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private JPanel searchPanel = new JPanel();
    private JPanel searchControlPanel = new JPanel();
    private JScrollPane resultsPane = new JScrollPane();
    private JTextField searchText = new JTextField(15);
    private JLabel searchLabel = new JLabel(findLabel);
    private BorderButton backButton; 
    
    private FrameManager manager;
    private Font lilFont = new Font("Dialog", Font.PLAIN, 11);
    private Color darkGreyColor = new Color(51, 51, 51);
    /**
     * True when the index file already existed at construction. Pages are then not indexed again
     * as they load.
     */
    private boolean isIndexed;
    private File indexFile;
    private String indexString;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private HelpFileComponent[] helpFileComponents;
    /**
     * Holds the "title#anchor" links the user has left. The top entry is where Back goes.
     */
    private Stack linkStack = new Stack();
    /**
     * The link currently viewed. It stays null until initComponents finishes, so tab additions
     * during construction push nothing.
     */
    private String lastLink = null;
    /**
     * Cleared around programmatic tab switches so the change listener does not record them as
     * history.
     */
    private boolean pushEnabled = true;
    private SearchIndexer indexer; 
    private Searcher searcher;
    
    /** 
     * Constructs a new HelpFrame. Without a back image, the back button is
     * a green " &lt; Back " text button.
     * @param hfc array of HelpFileComponents
     * @param image image to use as icon for this frame
     * @param title title of frame
     * @param master a FrameManager
     * @param indexFile the search index file
     * @param backImage image for the back button
     */
    public HelpFrame(   HelpFileComponent[] hfc, 
                        Image image, 
                        String title, 
                        FrameManager master,
                        File indexFile,
                        Image backImage) {
        
        super(title);
        if (backImage != null) {
            backButton = new BorderButton("Back ", new ImageIcon(backImage), 
                                                        SwingConstants.RIGHT);
        }
        else {
            backButton = new BorderButton(" < Back ");
            backButton.setForeground(new Color(0, 153, 0));
        }
        manager = master;
        setSize(720, 475);
        setLocation(10, 10);
        helpFileComponents = hfc;

        if (image != null) {
            setIconImage(image);
        }
        
        // indexFile must not be null. When it is missing, its parent directory is created so the
        // indexer can write there.
        if (indexFile.exists()) {
            isIndexed = true;
        }
        else {
            // Check parent directory.
            File parentDir = indexFile.getParentFile();
            // If parent directory dosen't exist, create.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
        this.indexFile = indexFile;
        // Purge the index file when the virtual machine terminates.
        indexFile.deleteOnExit();
        // Indexer and searcher share the same file and must exist before initComponents, which
        // indexes each page as it loads.
        indexer = new SimpleSearchIndexer(indexFile);
        searcher = new SimpleSearcher(this, indexFile);
        initComponents();
        WindowUtils.addCloseListeners(this);
        
        
    } // end HelpFrame ctor
    /**
     * Constructs the GUI and other components.
    */
    private void initComponents() {

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        searchControlPanel.setLayout(new BoxLayout(searchControlPanel, 
                                        BoxLayout.X_AXIS));
        searchControlPanel.setBorder(new EmptyBorder(5, 5, 2, 5));
        // Ask the look and feel for its search field variant, if it has one.
        searchText.putClientProperty("JTextField.variant", "search");

        TBUtils.makeSmallTextConform(searchText);
        TBUtils.makeSmallLabelConform(searchLabel);
        TBUtils.makeSmallLabelConform(backButton);
        searchControlPanel.add(searchLabel);
        searchControlPanel.add(searchText);
        searchControlPanel.add(Box.createHorizontalStrut(6));
        searchControlPanel.add(backButton);
        
        searchPanel.setLayout(new BorderLayout());
        searchPanel.add(searchControlPanel, BorderLayout.NORTH);
        searchPanel.add(resultsPane, BorderLayout.CENTER);

        mainPanel.setRightComponent(tabbedPane);
        mainPanel.setLeftComponent(searchPanel);
        mainPanel.setDividerSize(4);
        mainPanel.setDividerLocation(180);

        searchLabel.addMouseListener(new MouseAdapter() {
            @Override
           public void mousePressed(MouseEvent e) {
                initSearch();
            } // end mousePressed()
        }); // end anon MouseAdapter instance
        searchText.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // In keyTyped events the key code is VK_UNDEFINED, so Enter is actually caught by
                // the character checks.
                int i = ke.getKeyCode();
                char c = ke.getKeyChar();
                if ((i == KeyEvent.VK_ENTER) ||         // return
                    (c == '\n') ||                // linefeed
                    (c=='\r')) {                // carriage return 
                    initSearch();
                }
            }
        });
        backButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    goBack();
                }
            }
        );
        // Stays disabled until push records a link to return to.
        backButton.setEnabled(false);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
           public void windowClosing(WindowEvent evt) {
                exitForm();
            } // end windowClosing()
        }); // end ctor of anon WindowAdapter
        
        JScrollPane currScrollPane;
        JEditorPane currEditor;
        String fileText;
        StringBuffer sb = new StringBuffer(256);
        Font tabFont = new Font("Dialog", Font.PLAIN, 11);
        HelpFileComponent hfc;
        
        for (int i = 0; i < helpFileComponents.length; i++) {
            // The slot is read here and cleared below, so afterwards every entry of the caller's
            // array is null.
            hfc = helpFileComponents[i];
            // Set the scroll target for the starting tab. It's the tab's title,
            // followed by the refSep constant ( # by default), and "top". The 
            // assumption is that an anchor named 'top' will exist in the html
            // doc.
            if (i == 0)
                startLink = hfc.getTabTitle() + "#top";
            // The first tab's title becomes the start link. This assumes its page has an anchor
            // named "top".
            currScrollPane = new JScrollPane(   
                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Must be an HTMLEditor because scrollTo casts the view to that class.
            currEditor = new HTMLEditor();

            currEditor.setEditable(false);
               currEditor.setEditorKit(new HTMLEditorKit());
            currEditor.addHyperlinkListener(hyperactive);
            currScrollPane.setViewportView(currEditor);
            // Reset on each pass so a failed load indexes null rather than the previous tab's
            // text.
            fileText = null;
            try {
                if (hfc.getType() == TYPE_FILE) {
                    // Lines are joined with a newline, so words on adjacent lines stay apart.
                    fileText = loadHelpFile(hfc.getHtmlFileName());
                    currEditor.setText(fileText);
                }
                else if (hfc.getType() == TYPE_STRING){
                    fileText = hfc.getHtmlString();
                    currEditor.setText(fileText);
                }
                currEditor.setCaretPosition(0);
            } 
            catch (Exception e) {
               // Each failure adds a line separator, two spaces and the file name. For TYPE_STRING
               // components this still reports getHtmlFileName.
               sb.append(System.getProperty("line.separator", "\n") + 
                                            "  " + hfc.getHtmlFileName());
            }
            
            // The tab is added even when loading failed, leaving an empty page under that title.
            tabbedPane.addTab(  hfc.getTabTitle(), 
                                hfc.getIcon(), 
                                currScrollPane, 
                                hfc.getToolTipText());
            tabbedPane.setFont(tabFont);
            // Null out the component to make it available for garbage 
            // collection.
            helpFileComponents[i] = null;
            // Index the content. Guard against cases where the index file has
            // been pre-built.
            if (!isIndexed) {
                // Pages are indexed under the tab title, which is the page name search results
                // later link to.
                indexer.index(hfc.getTabTitle(), fileText);
            }
        } // end for
        // This code makes it possible to track when the user changes the tabs.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only a tab change made directly by the user reaches this push. lastLink is null
                // during construction and pushEnabled is false during link and Back navigation.
                if (lastLink != null && pushEnabled) {
                    push(lastLink);                    
                    lastLink = tabbedPane.getTitleAt(   tabbedPane.getSelectedIndex()) + 
                                "#top";
                }
            }
        });
        // Every entry starts with a separator and two spaces, so any length over 1 means at least
        // one file failed.
        if (sb.length() > 1) {
            JOptionPane.showMessageDialog(
                this, 
                "The following files were not found:" + sb.toString(), 
                "Error loading some help files", 
                JOptionPane.ERROR_MESSAGE);
        }
        // Setting this last turns on history tracking for later user tab changes.
        lastLink = startLink;
        searchText.requestFocus();
    } // end initComponents()

    
    /**
     * Hides the frame, lets the manager drop its reference (when there is a manager), then
     * releases the window.
     */
    private void exitForm() {
        setVisible(false);
        if (manager != null)
            manager.nullMe(this);
        dispose();
    }
    /******************** Searching methods. **************************/
    /**
     * Handles the search process.
     */
    private void initSearch() {
        if (finding) {
            return;
        }
        String s = searchText.getText();
        // Only empty text is rejected. Whitespace alone is passed to the searcher.
        if ((s == null) || (s.length() < 1)) {
            doAlert("Please enter some text in the search box.");
            return;
        }
        
        try {
            searcher.doSearch(s);
        }
        catch (IOException ioe) {
            doAlert("The search index file couldn't be read; searching cannot" +
                            " happen at this time.");
        }
    } // end initSearch()
    /**
     * Given a file path, loads the file's lines into a single String.
     * @param filePath path of the html file
     */
    private String loadHelpFile(String filePath) throws Exception {
        try {
            File f = new File(filePath);
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sb = new StringBuffer(2048);
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s).append('\n');
            }
            br.close();
            fr.close();
            return sb.toString();
        } catch (Exception e) {
            throw e;
        }
    } // end loadHelpFile()
    
    /**
     * Tell if a search is in progress. While it is, the search controls are
     * disabled.
    */
    public void setFinding(boolean isFinding) {
        finding = isFinding;
        searchLabel.setText( (isFinding) ? findingLabel : findLabel);
        searchLabel.setEnabled(!isFinding);
        searchText.setEnabled(!isFinding);
    }
    /**
     * Called when a search completes. Shows the results as links in the
     * results pane.
     * @param result List of references
     * @param term the searched term
     */
    public void showSearchResults(List result, String term) {
        // A new pane each time, so the previous results are replaced rather than appended.
        JEditorPane currEditor = new JEditorPane();

        currEditor.setEditable(false);
        currEditor.setEditorKit(new HTMLEditorKit());
        StringBuffer sb = new StringBuffer(
                "<html><head></head><body bgcolor=\"#FFFFFF\"><b>Results " +
                "for <i>");
        sb.append(term + ":</i></b><br><font size=\"-1\">");
        int len = result.size();
        if (len == 0) {
           sb.append("<i>no results found</i>");  
        }
        for (int i = 0; i < len; i++) {
            Tally tally = (Tally) result.get(i);
            sb.append("\n<br><a href=\"");
            // The href is page plus "#anchor". For example, page "Tasks" with ref "edit" gives
            // href "Tasks#edit" with the link text "edit".
            sb.append(tally.getPage());
            String ref = tally.getRef();
            if (ref != null) {
                // A null or "top" ref links to the page top and shows the page name as the link
                // text.
                if ("top".equals(ref))
                    sb.append("#top\">" + tally.getPage());
                else
                    sb.append("#" + ref + "\">" + ref);
            }
            else {
                sb.append("#top" + "\">" + tally.getPage());
            }
            sb.append("</a><br>");
        }
        sb.append("\n</font></body></html>");
        
        currEditor.setText(sb.toString());
        // Result links go through the same tab matching as links inside help pages.
        currEditor.addHyperlinkListener(hyperactive);
        currEditor.setCaretPosition(0);
        resultsPane.setViewportView(currEditor);
    } // end showSearchResults()

    /**
     * Displays an alert message.
     * @param msg the message
     */
    private void doAlert(String msg) {
        JOptionPane.showMessageDialog(
            null, 
            msg, 
            "Alert", 
            JOptionPane.ERROR_MESSAGE);
    } // end doAlert()

    /******************** End searching. ***********************************/
    
    /*********************** Start cross-linking. ****************************/
    private HyperlinkListener hyperactive = new HyperlinkListener() {

        public void hyperlinkUpdate(HyperlinkEvent e) {
            // Only clicks count. Hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                JEditorPane pane = (JEditorPane) e.getSource();
                // A link whose page part matches no tab title does nothing.
                String rawDesc = e.getDescription().trim();
                String desc = rawDesc;
                String scrollTo = null;
                int poundLoc = desc.indexOf(refSep);
                if (poundLoc != -1) {
                    scrollTo = desc.substring(poundLoc + 1);
                    desc = desc.substring(0, poundLoc);
                }
                Component c = (Component) e.getSource();
                int numTabs = tabbedPane.getTabCount();
                for (int i = 0; i < numTabs; i++) {
                    String title = tabbedPane.getTitleAt(i);
                    if (    title != null && 
                            desc != null && 
                            title.trim().equalsIgnoreCase(desc)) {
                        activateSelection(rawDesc, scrollTo, i);
                        return;
                    }
                } // end for
            } // end if
        } // end hyperlinkUpdate()
        
        // Order matters. The tab is switched with pushing suppressed, then the page being left is
        // pushed once, then lastLink becomes the new target.
        private void activateSelection(String rawDesc, String scrollTo, int tabIndex) {
            
            // Enable the back button, if it isn't already.
            backButton.setEnabled(true);
            // Set the flag to tell the change listener NOT to push this link, 
            // this time only.
            pushEnabled = false;
            // This triggers a stateChanged event, which is ignored because
            // pushEnabled is false.
            tabbedPane.setSelectedIndex(tabIndex);
            pushEnabled = true;
            // Runs after the switch so that the selected component is the target tab.
            scrollTo(scrollTo);
            // Push the last link that the user viewed onto the link stack 
            // before setting the current viewed link.
            if (lastLink != null) {
                push(lastLink);
            }
            // Now set the last link to the one the user is about to open.
            lastLink = rawDesc;
        } // end method
        
    };  // end anon HyperlinkListener
    /**
    * Push a link onto its stack. <code>linkName</code> is the page and anchor
    * the user was viewing, and is therefore the location that can be
    * returned <i>to</i> on clicking 'Back'.
    * @param linkName Link text for later retrieval.
    */
    private void push(String linkName) {
        // If there are entries on the stack, make sure the last one pushed on
        // -- accessed via peek() -- is not the same as the linkName being
        // pushed. If it isn't, push linkName on the stack and enable the Back
        // button. Do nothing if the last thing pushed onto the stack is the
        // same as 'linkName', to prevent duplicate entries on the stack.
        if (linkStack.size() > 0) {
            // Duplicates are checked only against the top entry. Going A, B, A can still leave A
            // on the stack twice.
            String lastName = (String)linkStack.peek(); 
            if (!linkName.equals(lastName)) {
                linkStack.push(linkName);
                backButton.setEnabled(true);
            }
        }
        // Push it onto the stack if no entries in it.
        else {
            linkStack.push(linkName);
            backButton.setEnabled(true);
        }
    } // end push()
    
    private String pop() {
        // Nothing to go back to on an empty stack.
        if (linkStack.size() < 1) {
            return null;
        }
        // When this empties the stack, lastLink is reset to startLink rather than to the link just
        // popped.
        String lastLinkTmp = (String)linkStack.pop();
        // Once the stack is empty, disable Back and start over from the
        // starting link.
        if (linkStack.size() < 1) {
            backButton.setEnabled(false);
            // Set the last viewed link to the starting destination.
            lastLink = startLink;
        }
        return lastLinkTmp;
    } // end pop()
    
    /**
     * Handles user clicking of the Back button.
     */
    private void goBack() {
        
        // Always pop the stack, because this is going to change the last link 
        // in any event.
        String lastLinkTmp = pop();
        // If lastLinkTmp is null, that indicates the stack is empty, so return 
        // -- nothing to do.
        if (lastLinkTmp == null)
            return;
        lastLink = lastLinkTmp;
        
        String scrollTo = null;
        // Same split as in hyperlinkUpdate: a link without "#" leaves scrollTo null, so the tab
        // opens without scrolling.
        int poundLoc = lastLinkTmp.indexOf(refSep);
        if (poundLoc != -1) {
            scrollTo = lastLinkTmp.substring(poundLoc + 1);
            lastLinkTmp = lastLinkTmp.substring(0, poundLoc);
        }

        // The first tab whose trimmed title equals the page part, ignoring case, is selected. With
        // no match nothing changes, but the entry is already popped.
        int numTabs = tabbedPane.getTabCount();
        for (int i = 0; i < numTabs; i++) {
            String title = tabbedPane.getTitleAt(i);
            if (    title != null && 
                    lastLinkTmp != null && 
                    title.trim().equalsIgnoreCase(lastLinkTmp)) {
                // Set the flag before setting the selected index, so the 
                // stateChanged() method need not push the current value.
                pushEnabled = false;                    
                tabbedPane.setSelectedIndex(i);
                pushEnabled = true;
                // Scroll to the anchor.
                scrollTo(scrollTo);
                break;
            }
        } // end for
        
    } // end goBack()

    /**
     * A null anchor leaves the scroll position alone. The selected tab must be a JScrollPane whose
     * view is an HTMLEditor, as every tab built in initComponents is.
     */
    protected void scrollTo(String scrollTo) {
        if (scrollTo != null) {
            JScrollPane scroller = (JScrollPane)tabbedPane.getSelectedComponent();
            HTMLEditor editor = (HTMLEditor) scroller.getViewport().getView();
            editor.scrollToReference(scrollTo);
        }
    } // end scrollTo()

    /**
     * Cancelling closes the frame the same way as the window's close box.
     */
    public void cancel() {
        exitForm();
    }
    /*********************** End cross-linking. ****************************/

} // end class HelpFrame
