/*
 * Modal-or-not dialog asking the user to register, with a Register Now button and an OK button
 * that starts disabled. doIt starts a thread that runs run(), which sleeps waitMillis, then
 * enables OK and changes the message. Closing the window does nothing, so the dialog ends only
 * through OK or through Register Now, which opens a browser at the registration page and disposes
 * the dialog 3000 ms later from another thread. For a modal dialog, doIt has to be called before
 * setVisible(true), because that call blocks until the dialog closes.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.osspecific.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NagDialog extends JDialog implements Runnable {

    /**
     * The constructors without a font leave waitMillis at 0, so OK becomes usable as soon as
     * doIt's thread runs.
     */
    public NagDialog(Dialog owner, String title, String msg, int millis) {
      super(owner, title, true);
      initComponents(msg);
      setLocationRelativeTo(owner);
    }

    public NagDialog(Frame owner, String title, String msg, int millis) {
      super(owner, title, true);
      initComponents(msg);
      setLocationRelativeTo(owner);
    }

    /**
     * Constructors taking a font also set the delay before OK is enabled; the first four are
     * always modal, the last two take the modality as a parameter.
     */
    public  NagDialog(Dialog owner, String title, String msg, Font font, int millis) {
      super(owner, title, true);
      initComponents(msg);
      setLocationRelativeTo(owner);
      waitMillis = millis;
    }

    public  NagDialog(Frame owner, String title, String msg, Font font, int millis) {
      super(owner, title, true);
      initComponents(msg);
      setLocationRelativeTo(owner);
      waitMillis = millis;
    }

    public  NagDialog(Dialog owner, String title, String msg, Font font, int millis, boolean modal) {
      super(owner, title, modal);
      initComponents(msg);
      setLocationRelativeTo(owner);
      waitMillis = millis;
    }

    public  NagDialog(Frame owner, String title, String msg, Font font, int millis, boolean modal) {
      super(owner, title, modal);
      initComponents(msg);
      setLocationRelativeTo(owner);
      waitMillis = millis;
    }
    

    public void setButtonText(String text)
    {
        okButton.setText(text);
    }

    /**
     * Called from run(), on the thread started by doIt, once the wait has passed.
     */
    public void enableButton()
    {
        messageLabel.setText("Please register.");
        setButtonText("  OK  ");
        okButton.setEnabled(true);
    }

    public void run()
    {
      try
      {
        Thread.sleep(waitMillis);
      }
      catch (Exception e) {}
      enableButton();
    }

    public void doIt()
    {
      // Each call starts a new thread, so calling it twice enables the button twice.
      Thread t = new Thread(this);
      t.start();
    }

  private void initComponents(String msg) {

    JPanel bigPanel = new JPanel();
    bigPanel.setBorder(new EmptyBorder(11, 11, 11, 11));
    messageLabel = new JLabel(msg);

    if (labelFont != null)
    {
        messageLabel.setFont(labelFont);
    }


        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(7, 1, 1, 1));
        buttonPanel.setLayout(new FlowLayout());

        regNowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
               messageLabel.setText("<html><i>Launching web browser...</i></html>");
                new BrowserLauncher().displayURL(regUrl);
                // Keeps the launching message up for afterRegNowWaitMillis before closing the
                // dialog; an exception there leaves the dialog open.
                Thread t = new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(afterRegNowWaitMillis);
                            bye();
                        }
                        catch (Exception e)
                        {

                        }
                    }

                };
               t.start();

            }
        });
        buttonPanel.add(regNowButton);

    okButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent ae)
      {
        bye();
      }
    });

    // Stays disabled, showing " wait... ", until enableButton runs.
    okButton.setEnabled(false);
    buttonPanel.add(okButton);

    // Pressing Enter activates Register Now, not OK.
    getRootPane().setDefaultButton(regNowButton);
    
    bigPanel.setLayout(new BorderLayout());
    bigPanel.add(messageLabel, BorderLayout.CENTER);
    bigPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().add(bigPanel);
    // Window close is ignored, so the user cannot skip the wait by closing the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    pack();
    setResizable(false);

    
  }

  /**
   * Reached from the OK button on the event thread and from the Register Now timer thread.
   */
  private void bye()
  {
    dispose();
    setVisible(false);
  }


  private JButton okButton = new JButton(" wait... ");
  private JButton regNowButton = new JButton("Register Now");
  private JLabel messageLabel;
    private Font labelFont;
    /**
     * Milliseconds run() waits before enabling OK; 0 unless a constructor taking a font sets it.
     */
    private int waitMillis = 0;

    /**
     * Delay in milliseconds between launching the browser and closing the dialog.
     */
    private int afterRegNowWaitMillis = 3000;
    private final String regUrl = "http://www.vendor.example/timebox/register";
}
