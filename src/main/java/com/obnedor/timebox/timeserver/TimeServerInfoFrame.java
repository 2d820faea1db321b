/*
 * Small window that reports whether the embedded web server is running and, if so, the local IP
 * address and port a browser can use. TimeServerManager creates it in showInfoFrame and keeps it
 * until bye calls back nullMe. On each start or stop the manager pushes the port with setPort and
 * then the state with serverIsRunning. Closing the window from its close box or through the
 * Cancelable hook ends in bye.
 */
package com.obnedor.timebox.timeserver;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TimeServerInfoFrame extends JFrame implements WindowUtils.Cancelable {

  private static final String noRunMessage = "Server is not running.";
  private static final String yesRunMessage = "Server is running.";

  private JTextArea textArea = new JTextArea(noRunMessage);
  private JScrollPane scroller = new JScrollPane(textArea);

  private JPanel mainPanel = new JPanel();

  /**
   * Shown only in the running text, so a new value from setPort takes effect at the next
   * serverIsRunning call.
   */
  private int port;
  private TimeServerManager manager;

  public TimeServerInfoFrame(TimeServerManager tsm, int port) {

    this.port = port;
    manager = tsm;
    initComponents();
    this.setIconImage(ImageCan.serverInfoImage);

    WindowUtils.addCloseListeners(this);

  }

  public void initComponents() {

    textArea.setEditable(false);
    textArea.setFont(ImageCan.monospaceFont);
    textArea.setForeground(ImageCan.standardWordsColor);
    textArea.setOpaque(false);
    textArea.setColumns(50);
    textArea.setRows(6);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setBorder(null);
    scroller.setOpaque(false);

    mainPanel.setBorder(WindowUtils.makeFancyBorder("Current Server Status"));
    mainPanel.add(scroller);
    mainPanel.setOpaque(false);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    setTitle("Server Info");

    setLocationRelativeTo(TimeTracker.getInstance().getMasterFrame());

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        bye();
      }
    });

    pack();

  }

  public void showSelf() {

    setResizable(false);
    setVisible(true);
    toFront();

  }

  public void setPort(int newPort) {
    port = newPort;
  }

  public void serverIsRunning(boolean running) {
    if (running) {
      textArea.setText("");
      textArea.append(yesRunMessage+TimeWriter.lineSep);

      // Any exception from the host lookup is caught and reported in the text area, below the
      // running line already written.
      InetAddress inAddr = null;
      String ipAddr = null;
      try {
        inAddr = InetAddress.getLocalHost();
        ipAddr = inAddr.getHostAddress();
        if (ipAddr.equals("127.0.0.1")) {
          textArea.append("Sorry, unable to determine Internet address."+
            TimeWriter.lineSep+"Check your computer's network settings.");
        } else {
          textArea.append("IP Address: "+ipAddr+TimeWriter.lineSep);
          textArea.append("Port number: "+port+TimeWriter.lineSep);
          textArea.append("Server can be accessed by invoking:"+TimeWriter.lineSep);
          textArea.append("\thttp://"+ipAddr+":"+port+"/");
        }
      } catch (Exception e) {
        textArea.append("An error has occurred; can't get IP Address "+e);
      }
    } else {
      textArea.setText("");
      textArea.append(noRunMessage);
    }
  }

  /**
   * Hides and disposes the frame, then asks the manager to forget it so that showInfoFrame builds
   * a fresh one next time. The manager reference is dropped last.
   */
  public void bye() {
    super.setVisible(false);
    this.dispose();
    manager.nullMe(this);
    manager = null;
  }

  public void cancel() {
    bye();
  }

}
