/*
 * A horizontal strip that holds a results button, a submit button and a users toggle, plus a
 * separate JWindow listing online users, placed next to the toggle. checkWidgets reads the
 * manager's preferences to decide which buttons show and what the submit button says. The
 * overridden setVisible re-runs checkWidgets and combines the remembered active flags with the
 * requested visibility. Clicking the list header or a user name opens a modal QwikMessage dialog
 * whose text goes to manager.sendMessage. When registered as a component or window listener, the
 * widget keeps the users window beside the toggle and hides or restores it with the frame.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.actions.remote.submit.SubmitAction;
import com.obnedor.timebox.actions.remote.submit.SubmitResultsAction;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Status widget with "submit" and "results" buttons and a toggleable
 * window listing the users online.
 *
 */

public class SubmitExtensionWidget extends JPanel implements ComponentListener, WindowListener {

    /**
     * Indexed directly by the submit mode from getSubmitHow in checkWidgets; mode 0 gives an empty
     * label, 1 the server label and 2 the file label.
     */
    private static final String[] buttonLabels = {
        "",
        "  Submit  ",
        "To file..."
    };

    private JButton submitButton = new JButton(SubmitAction.getInstance());

    private JButton resultsButton = new JButton(SubmitResultsAction.getInstance());

    private JLabel usersLabel = new JLabel(" USERS ");

    private JToggleButton usersButton = new JToggleButton ("Users \u00bb");

    /**
     * Remember whether each button should appear, so setVisible(true) can restore exactly the
     * buttons that were active before a hide.
     */
    private boolean submitButtonActive;
    private boolean resultsButtonActive;
    /**
     * Records whether the user asked for the users window, so move, resize and deiconify events
     * know to show it again.
     */
    private boolean usersShown;

    private JWindow usersWindow = new JWindow();

    private JPanel usersPanel = new JPanel();

    /**
     * Ids of the users in the last non-null map passed to setUsers, used as the recipients when
     * the header is clicked.
     */
    private String[] users;

    /**
     * Write cursor into users while setUsers builds the labels; after the loop it equals the map
     * size.
     */
    int usersCount = 0;

    SubmitManager manager;

    ImageIcon quikMsgIcon = new ImageIcon(ImageCan.qwikMessageBigImage);

    public SubmitExtensionWidget(SubmitManager sm) {
        super();
        manager = sm;
        this.initComponents();
    }

    /**
     * All three buttons start hidden here; checkWidgets, setVisible and submitResponseReceived
     * decide later which ones appear.
     */
    private void initComponents() {

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        this.add(new JLabel(" "));
        this.add(Box.createHorizontalGlue());

        resultsButton.setForeground(ImageCan.darkGreyColor);
        resultsButton.setFont(ImageCan.miniFont);
        this.add(resultsButton);

        submitButton.setForeground(ImageCan.darkGreyColor);
        submitButton.setFont(ImageCan.miniFont);
        submitButton.putClientProperty("JButton.buttonType", "gradient");
        this.add(submitButton);

        usersButton.setForeground(ImageCan.darkGreyColor);
        usersButton.setFont(ImageCan.miniFont);
        usersButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent ae ) {
                toggleUsers( ae );
            }
        });
        usersButton.putClientProperty("JButton.buttonType", "gradient");
        this.add(usersButton);

        resultsButton.setVisible(false);
        this.enableUsersWidget(false);
        submitButton.setVisible(false);

        // Final so the anonymous mouse listener below can change its colour.
        final JLabel usersHeader = new JLabel("Users Online");

        usersHeader.addMouseListener( new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                usersHeader.setForeground(ImageCan.darkGreyColor);
                JOptionPane pane = new JOptionPane("Send QwikMessage to all online users",JOptionPane.INFORMATION_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
                pane.setWantsInput(true);
                pane.setIcon(quikMsgIcon);
                JDialog jd = pane.createDialog(manager.getMainFrame(),"QwikMessage");
                // The dialog from createDialog is modal, so this call blocks until the user
                // dismisses it, and only then is the pane's value read.
                jd.setVisible(true);
                // getValue is null when the dialog is closed without pressing a button. Any
                // exception below, including a failed cast, is reported and nothing is sent.
                Object selectedValue = pane.getValue();
                if(selectedValue == null)
                    return;
                try {
                    int i = ((Integer)selectedValue).intValue();
                    if(i==JOptionPane.OK_OPTION) {
                        // With setWantsInput(true), getInputValue holds the text typed into the
                        // dialog.
                        String msg = (String)pane.getInputValue();
                        manager.sendMessage(users,msg);
                    }
                } catch (Exception e2) {
                    JOptionPane.showMessageDialog(manager.getMainFrame(),"QwikMessage could not be sent","QwikMessage",JOptionPane.ERROR_MESSAGE);
                }
            }
            public void mouseEntered(MouseEvent e)
            {
                usersHeader.setForeground(ImageCan.activeColor);
            }
            public void mouseExited(MouseEvent e)
            {
                usersHeader.setForeground(ImageCan.darkGreyColor);
            }
        });

        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        innerPanel.setLayout(new BorderLayout());
        usersHeader.setFont(ImageCan.standardBoldFont);
        usersHeader.setForeground(ImageCan.darkGreyColor);
        usersHeader.setBorder(new EmptyBorder(3,4,2,3));
        innerPanel.add(usersHeader,BorderLayout.NORTH);
        usersPanel.setLayout(new RowLayout(2,false));
        usersPanel.setBorder(new EmptyBorder(2,4,3,3));
        innerPanel.add(usersPanel,BorderLayout.CENTER);

        // pack sizes the window to its contents; it stays hidden until the toggle is selected.
        usersWindow.getContentPane().add(innerPanel);
        usersWindow.pack();
        usersWindow.setVisible(false);

     }

     /**
      * Rebuilds the user list from a map of ids to display names; for example, a map of a to Ann
      * and b to Bob yields users [a, b] in key iteration order and two labels, Ann and Bob. A null
      * map empties the panel but keeps the previous users array and the toggle state.
      */
     public void setUsers(Map usersMap) {
         usersPanel.removeAll();
         if(usersMap != null) {
             users = new String[usersMap.size()];
             usersCount = 0;
             Iterator iter = usersMap.keySet().iterator();
             while(iter.hasNext()) {
                 final String s = (String)iter.next();
                 // Anonymous label whose fields capture the id and display name. Field
                 // initializers run before the instance initializer in textual order, so name is
                 // already set when setText runs. The initializer also stores the id into users
                 // and advances usersCount.
                 JLabel jl = new JLabel() {
                     String id = s;
                     String name = (String)usersMap.get(id);
                     {
                         users[usersCount++] = id;
                         addMouseListener( new MouseAdapter() {
                            public void mouseClicked(MouseEvent e) {
                                setForeground(ImageCan.darkGreyColor);
                                JOptionPane pane = new JOptionPane("Send QwikMessage to "+name,JOptionPane.INFORMATION_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
                                pane.setWantsInput(true);
                                pane.setIcon(quikMsgIcon);
                                JDialog jd = pane.createDialog(manager.getMainFrame(),"QwikMessage");
                                jd.setVisible(true);
                                Object selectedValue = pane.getValue();
                                if(selectedValue == null)
                                    return;
                                try {
                                    int i = ((Integer)selectedValue).intValue();
                                    if(i==JOptionPane.OK_OPTION) {
                                        String msg = (String)pane.getInputValue();
                                        manager.sendMessage(id,msg);
                                    }
                                } catch (Exception e2) {
                                    JOptionPane.showMessageDialog(manager.getMainFrame(),"QwikMessage could not be sent","QwikMessage",JOptionPane.ERROR_MESSAGE);
                                }
                            }
                            public void mouseEntered(MouseEvent e)
                            {
                                setForeground(ImageCan.activeColor);
                            }
                            public void mouseExited(MouseEvent e)
                            {
                                setForeground(ImageCan.darkGreyColor);
                            }
                        });
                         setText(name);
                     }
                 };
                 jl.setFont(ImageCan.standardFont);
                 jl.setForeground(ImageCan.darkGreyColor);
                 usersPanel.add(jl);
             }
             // Only a non-empty map turns the toggle on; an empty map leaves the toggle's
             // visibility unchanged.
             if(usersMap.size() > 0)
                 enableUsersWidget(true);
         }
         // Repacking updates the window height, which moveUsersWindow uses to align its bottom
         // edge with the toggle.
         usersWindow.pack();
     }

     /**
      * A non-null label disables the submit button and shows that text in place of the normal
      * label. Null re-enables it, and checkWidgets first restores the label that belongs to the
      * current submit mode.
      */
     public void blockSubmitButton(String label) {
        if(label==null) {
            this.checkWidgets();
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
            submitButton.setLabel(label);
        }
    }

    /**
     * Sets usersShown so later window and component events follow this choice; the window is
     * repositioned only when it is being shown.
     */
    public void showUsers(boolean show) {
        usersWindow.setVisible(show);
        manager.focusOnMainFrame();
        usersShown = show;
        if(show)
            moveUsersWindow();
    }

    /**
     * Leaves usersShown unchanged, so a later deiconify or component event brings the window back.
     */
    public void hideUsers() {
        usersWindow.setVisible(false);
    }

    /**
     * The window is raised only when it is not already on screen; focus goes back to the main
     * frame in either case.
     */
    public void unhideUsers() {
        if(!usersWindow.isShowing()) {
            usersWindow.setVisible(true);
            usersWindow.toFront();
        }
        manager.focusOnMainFrame();
    }

    /**
     * The toggle's selected state after the click decides whether the window is shown or hidden.
     */
    private void toggleUsers( ActionEvent ae ) {
        AbstractButton ab = (AbstractButton)ae.getSource();
        this.showUsers(ab.isSelected());
    }

    public void componentHidden(ComponentEvent ce) {
    }

    /**
     * The window is repositioned even when it is hidden, so it appears in the right place when it
     * is shown again.
     */
    public void componentMoved(ComponentEvent ce) {
        moveUsersWindow();
        if(usersShown)
            unhideUsers();
    }

    public void componentResized(ComponentEvent ce) {
        moveUsersWindow();
        if(usersShown)
            unhideUsers();
    }

    public void componentShown(ComponentEvent ce) {
        moveUsersWindow();
        if(usersShown)
            unhideUsers();
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
        if(usersShown)
            unhideUsers();
    }

    public void windowIconified(WindowEvent e) {
        if(usersShown)
            hideUsers();
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Places the window to the right of the toggle with a 4-pixel gap and bottom edges aligned;
     * for example, a 60x20 toggle at (100,500) with a 120-pixel-high window puts the window at
     * (164,400).
     */
    public void moveUsersWindow() {
        if(usersButton.isVisible()) {
            Point p1 = usersButton.getLocationOnScreen();
            int x = p1.x + usersButton.getWidth() + 4;
            int y = p1.y + usersButton.getHeight() - usersWindow.getHeight();
            usersWindow.setLocation(x,y);
        }
    }

    public void enableUsersWidget(boolean enable) {
        usersButton.setVisible(enable);
    }

    /**
     * Submit appears in manual mode only when the server info is complete, and always in file
     * mode; the users toggle needs both announce and complete server info.
     */
    public void checkWidgets() {
        SubmitPrefsContainer pc = manager.getPrefsContainer();
        int i = pc.getSubmitHow();
        // 1 submits to the server (needs complete server info), 2 submits to a file
        submitButton.setVisible((i == SubmitPrefsContainer.SUBMIT_MANUAL &&
                                  manager.getPrefsContainer().serverInfoComplete()) ||
                                  i == SubmitPrefsContainer.SUBMIT_FILE);
        submitButtonActive    = (i == SubmitPrefsContainer.SUBMIT_MANUAL &&
                                  manager.getPrefsContainer().serverInfoComplete()) ||
                                  i == SubmitPrefsContainer.SUBMIT_FILE;
        submitButton.setLabel(buttonLabels[i]);
        this.enableUsersWidget(manager.getPrefsContainer().announce() &&
                               manager.getPrefsContainer().serverInfoComplete());
        // When the toggle is hidden or not selected, this hides the window and clears the
        // selection, so the toggle and the window state cannot disagree.
        if(!usersButton.isVisible() || !usersButton.isSelected()) {
            this.showUsers(false);
            usersButton.setSelected(false);
        }
    }

    /**
     * The results button stays visible until resultsFrameOpened clears it; resultsButtonActive
     * keeps that state across setVisible calls.
     */
    public void submitResponseReceived() {
        resultsButton.setVisible(true);
        resultsButtonActive = true;
    }

    public void resultsFrameOpened() {
        resultsButton.setVisible(false);
        resultsButtonActive = false;
    }

    /**
     * Does not change the panel's own visibility; it re-derives the flags through checkWidgets,
     * then shows each button only when its flag and visible are both true.
     */
    public void setVisible(boolean visible) {
        this.checkWidgets();
        submitButton.setVisible(submitButtonActive && visible);
        resultsButton.setVisible(resultsButtonActive && visible);
    }
 }
