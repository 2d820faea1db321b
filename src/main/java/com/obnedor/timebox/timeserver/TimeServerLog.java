/*
 * Window that collects server log lines of one severity. The constructor fixes the type and the
 * title. TimeServerManager registers it as a ServerLogListener, so log messages arrive through
 * logMessageReceived, which keeps only those of the matching type and trims the text to a bounded
 * length. Clear empties the text, and Close or the window close box hides and disposes the window,
 * while showMe brings it back. The manager reuses one instance, so the text survives closing.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.httpserver.ServerLogListener;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TimeServerLog extends JFrame implements ServerLogListener, WindowUtils.Cancelable {

  private JButton clearButton = new JButton("Clear Message");
  private JPanel clearPanel = new JPanel();

  private JButton closeButton = new JButton("Close Window");
  private JPanel closePanel = new JPanel();

  private JTextArea messageArea = new JTextArea();
  private JScrollPane messageScroller = new JScrollPane(messageArea,
    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

  /**
   * Compared with the type passed to logMessageReceived. It is meant to be one of the LOG_
   * constants below, but any other value is accepted and just gets the plain "Log" title.
   */
  private int logType;

  /**
   * Character limit on the text kept in the message area.
   */
  private int maxSize = 10000;

  public static final int LOG_MESSAGE = 0;
  public static final int LOG_WARNING = 1;
  public static final int LOG_ERROR = 2;

  public TimeServerLog(int type) {

    logType = type;

    clearPanel.add(clearButton);
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        messageArea.setText("");
      }
    });

    closePanel.add(closeButton);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeMe();
      }
    });

    // Long messages wrap at word boundaries within the 60-column area.
    messageArea.setEditable(false);
    messageArea.setWrapStyleWord(true);
    messageArea.setLineWrap(true);
    messageArea.setRows(12);
    messageArea.setColumns(60);
    messageArea.setFont(ImageCan.monospaceFont);

    clearButton.setMnemonic(KeyEvent.VK_M);
    closeButton.setMnemonic(KeyEvent.VK_W);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1,2));

    TBUtils.makeStandardButtonConform(clearButton);
    TBUtils.makeStandardButtonConform(closeButton);

    buttonPanel.add(clearPanel);
    buttonPanel.add(closePanel);

    getContentPane().add(messageScroller, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeMe();
      }
    });

    switch (type) {
      case LOG_MESSAGE:
        setTitle("Message Log");
        break;
      case LOG_WARNING:
        setTitle("Warning Log");
        break;
      case LOG_ERROR:
        setTitle("Error Log");
        break;
      default:
        setTitle("Log");
        break;
    }

    setLocationRelativeTo(TimeTracker.getInstance().getMasterFrame());
    this.setIconImage(ImageCan.serverLogImage);
    pack();

    // Makes the Enter key trigger Close Window.
    getRootPane().setDefaultButton(closeButton);

    WindowUtils.addCloseListeners(this);

  }

  public void showMe() {
    setVisible(true);
    this.toFront();
  }

  public void closeMe() {
    setVisible(false);
    this.dispose();
  }

  /**
   * Only matching messages are appended, but the length check runs on every call. For example,
   * with 10,050 characters present, the first 50 are dropped and a truncated marker line is put in
   * front, so the area then holds the marker plus the last 10,000 characters.
   */
  public void logMessageReceived(int type, String msg, Date date) {
    if (logType == type) {
      messageArea.append("> "+date+": "+msg+TimeWriter.lineSep);
    }
    String allMsg = messageArea.getText();
    int currLen = allMsg.length();

    // keep only the most recent maxSize characters
    if (currLen > maxSize) {
      allMsg = allMsg.substring(currLen-maxSize, currLen);
      messageArea.setText("...<truncated>..."+TimeWriter.lineSep+allMsg);
    }
  }

  public void cancel() {
    closeMe();
  }

}
