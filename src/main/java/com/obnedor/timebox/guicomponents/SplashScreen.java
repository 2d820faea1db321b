/*
 * Shows a borderless startup window with an optional image, a version line, a status line that
 * say() rewrites, and optionally a scrolling block of fixed legal text. The constructor builds,
 * packs and places the window but does not show it. A mouse press either flashes random titles
 * through say() on a background thread, or closes the window through sayGoodbye(), which also
 * tells any manager set by setManager so it can drop this window; cancel() takes the same close
 * path.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.FrameTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * A simple splash screen for displaying status when starting up.
 * Displays an image and status string. Clicking over it causes
 * it to disappear.
 */
public class SplashScreen extends JWindow implements WindowUtils.Cancelable {
  JLabel titleLabel;  // Displays the splash image
  JLabel versionLabel = new JLabel("  "); // Displays the version info
  JLabel statusLabel = new JLabel("   ");  // Displays our messages using say()
  JPanel mainPanel = new JPanel();    // Holds the status and small info labels.
  JTextArea legalArea = new JTextArea();  //displays legal info (like copyright)
  JScrollPane legalScroller = new JScrollPane(legalArea); //scroller for it

  /**
   * Null until setManager is called; sayGoodbye only notifies it when set.
   */
  FrameManager manager;
  
  /**
   * Creates new SplashScreen
   */
  public SplashScreen(Image splashImage, String copyright, String version, Font font, int xMin, int xMax, int yMin, int yMax, boolean legal)  {
    // A single 1x1 grid cell makes mainPanel fill the whole content pane.
    getContentPane().setLayout(new GridLayout(1,1));
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
    ImageIcon titleIcon = null;
    if (splashImage != null) {
        titleIcon = new ImageIcon(splashImage);
    }
    // With a null image the icon stays null and the label is simply empty, so the window still
    // builds.
    titleLabel = new JLabel("",titleIcon,SwingConstants.CENTER);
    if (font != null)
        versionLabel.setFont(font);
    versionLabel.setForeground(new Color(0x333333));
    if (version != null)
        versionLabel.setText(version);
    statusLabel.setFont(font);
    statusLabel.setForeground(new Color(0x666666));

    // Need a panel to relate the small info labels
    JPanel bottomPanel = new JPanel();
    // Two rows: the version label on top, the status label below it.
    bottomPanel.setLayout(new GridLayout(2,1));
    bottomPanel.setBackground(Color.white);
    mainPanel.setBackground(Color.white);         // Behind everything
    getContentPane().setBackground(Color.white);

    // The text area is filled here, and its scroller added further down, only when legal is true;
    // otherwise legalScroller is created but never placed in the window.
    if (legal) {
        // Post any legal text (viewable from scrollbar)
        legalArea.setFont(font);
        legalArea.setRows(4);
        legalArea.setColumns(40);
        legalArea.setEditable(false);
        legalArea.setText(LEGAL_TEXT);
        legalArea.setLineWrap(true);
        legalArea.setWrapStyleWord(true);
        // Caret at 0 makes the scroller open at the top of the text.
        legalArea.setCaretPosition(0);
    }


    bottomPanel.add(versionLabel);
    bottomPanel.add(statusLabel);

    mainPanel.add(titleLabel,BorderLayout.NORTH);
    mainPanel.add(bottomPanel,BorderLayout.CENTER);
    if (legal)
        mainPanel.add(legalScroller,BorderLayout.SOUTH);

    getContentPane().add(mainPanel);

    

    // Packing first gives the window its size before it is positioned.
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Fixed offsets from the screen center, not the packed size, set the corner: on a 1920x1080
    // screen it lands at (760, 426).
    setLocation(((screenSize.width/2)-(200)), ((screenSize.height/2)-(114)));
    // Shift-click inside the given area shows quotes; any other click closes the window
    addMouseListener(new MouseAdapter(){
        // Bounds are exclusive; the four-argument constructor passes -1 for all of them, and no
        // coordinate is both greater and less than -1, so there every press closes the window. The
        // modifier test is an exact match, so a shift-click with any other modifier held also
        // closes it.
        public void mousePressed(MouseEvent e) {
            if ((e.getX() > xMin) && (e.getX() < xMax))
                if ((e.getY() > yMin) && (e.getY() < yMax))
                    if (e.getModifiers() == (e.BUTTON1_MASK + e.SHIFT_MASK))
                        sayQuote();
                    else
                        sayGoodbye();
                else
                    sayGoodbye();
            else
                sayGoodbye();
        }
    });
      
  }
  
  /**
   * Passes -1 bounds and legal=false, so any click closes the window and no legal text is shown.
   */
  public SplashScreen(Image splashImage, String copyright, String version, Font font)  {
      this(splashImage, copyright, version, font, -1, -1, -1, -1, false);
  }
  
  /**
   * Takes a FrameTracker, which the assignment requires to be a FrameManager.
   */
  public void setManager(FrameTracker tracker) {
      manager = tracker;
  }

  /**
   * Lets us change the main status label in the window.
   */
  public void say(String s) {
    // Replaces the whole status line; the thread started by sayQuote calls this repeatedly.
    statusLabel.setText(s);
  }
  
  /**
   * Causes us to exit and release us from open frames if necessary.
   */
  public void sayGoodbye() {
    // Hiding comes first, then nullMe lets the manager drop this window, and dispose releases the
    // window's native resources.
    setVisible(false);
    if (manager != null)  
      manager.nullMe(this);
    dispose();
  }

  /**
   * Flashes a series of randomly picked song titles in the status label.
   */
  private void sayQuote() {
    // The thread only calls say() in a loop and ends on its own; no reference to it is kept.
    Thread t = new Thread() {
        String quotes[] = {"Too Much Time on My Hands", "Time and Time Again", "This Time",
        "Only Time Will Tell", "Closing Time", "Somewhere in Time", "I've Had the Time of My Life",
        "If I Could Save Time in a Bottle", "Another Time, Another Place", "The Next Time I Fall in Love",
        "Life in a Dangerous Time", "Take the Time", "Time Warp", "Let the Good Times Roll",
        "Good Times, Bad Times", "In the Meantime", "Time the Avenger", "Big Time",
        "Time Stand Still", "Baby One More Time", "Three Times a Lady", "A Minute of Your Time",
        "No Time","Time For Me to Fly", "All This Time", "Old Time Rock 'n Roll",
        "Times, They Are A-Changin'", "Party All the Time", "Another Second Time Around",
        "Back in Time", "Where Have All the Good Times Gone!", "Lucky This Time",
        "As Time Goes By", "The First Time Ever I Saw Your Face", "Back In Love Again (Every Time I Turn Around)",
        "Sign of the Times", "Feels Like the First Time", "Best of Times", "Do That to Me One More Time",
        "Time (Clock of the Heart)", "Luminous Times", "Perfect Time of Day"};
        
        public void run() {
            // Gives 25 to 74 updates: Math.random() is below 1, so the product truncates to 0..49
            // before 25 is added.
            int ran = (int) (Math.random() * 50) + 25;
            for (int i = 0; i < ran; i++) {
                // Index runs from 0 to quotes.length - 1, and the same title may come up more than
                // once.
                int pick = (int) (Math.random() * quotes.length);
                say(quotes[pick]);
                // A 10 ms pause per title makes the flash last about 250 to 740 ms in all; an
                // interrupt only skips that pause.
                try { sleep(10); } catch (InterruptedException e) {}
            }
        }
    };
    // Lowest priority lets other threads run ahead of the flashing.
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
  }
  
    /**
     * An instance field initializer, so although declared after the constructor it is assigned
     * before the constructor body runs and setText there sees it.
     */
    private final String LEGAL_TEXT = "Copyright (c) 2001 - 2008 Sample Developer. All rights reserved.\n" +
    "\n" + 
    "This software is provided \"as is.\" The developer and distributor of this software makes no " +
    "expressed or implied warranties of the merchantability or fitness of this software for any particular purpose. The " +
    "developer and distributor of this software shall not be liable for any damages suffered by the user arising in " +
    "any way out of the use of this software.\n" +
    "\n" + 
    "Contact the developer/distributor at http://www.developer.example/timebox\n" +
    "\n" + 
    "This product includes software developed by the Apache Software Foundation " +
    "(http://www.apache.org/). The following pertains to that software:\n" +
    "\n" + 
    "A portion of this software consists of voluntary contributions made " +
    "by many individuals on behalf of the Apache Software Foundation and " +
    "was originally based on software copyright (c) 1999, International " +
    "Business Machines, Inc., http://www.ibm.com.  For more " +
    "information on the Apache Software Foundation, please see " +
    "<http://www.apache.org/>.\n" +
    "\n" + 
    "Copyright (c) 1999-2000 The Apache Software Foundation.  All rights " +
    "reserved.\n" +
    "\n" + 
    "THIS SOFTWARE IS PROVIDED ``AS IS'' AND ANY EXPRESSED OR IMPLIED " +
    "WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES " +
    "OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE " +
    "DISCLAIMED.  IN NO EVENT SHALL THE APACHE SOFTWARE FOUNDATION OR " +
    "ITS CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, " +
    "SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT " +
    "LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF " +
    "USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND " +
    "ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, " +
    "OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT " +
    "OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF " +
    "SUCH DAMAGE.";

    /**
     * Meets WindowUtils.Cancelable by taking the same close path as a click outside the quote
     * area.
     */
    public void cancel() {
        sayGoodbye();
    }
}
