package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.TBUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Non-modal progress dialog: a label above a progress bar, with an optional
 * cancel button that notifies a ProgressListener.
 */
public class ProgressFrame extends JDialog {
  /**
   * Orientation 0 is SwingConstants.HORIZONTAL.
   */
  private JProgressBar progressBar = new JProgressBar(0);

  private JLabel progressLabel = new JLabel("Readying search...           ");  // Pad the end for later length allocation

  private JPanel contentPanel  = new JPanel();

  private ProgressListener manager;
        
  /**
   * Creates new ProgressFrame
   */
  public ProgressFrame(ProgressListener listener, JFrame masterFrame) {
    super(masterFrame, "Searching...",false);  // Not modal
    manager = listener;
    initComponents();
    setLocationRelativeTo(masterFrame);
  }
  public ProgressFrame(ProgressListener listener, JDialog masterFrame) {
    super(masterFrame, "Searching...",false);  // Not modal
    manager = listener;
    initComponents();
    setLocationRelativeTo(masterFrame);
  }

  private void initComponents() {
    TBUtils.makeStandardLabelConform(progressLabel);
    progressLabel.setBorder(new EmptyBorder(5,5,5,5));      // Give the panel space

    contentPanel.setLayout(new RowLayout(5,false));
    contentPanel.setBorder(new EmptyBorder(4,4,4,4));
    contentPanel.add(progressLabel);
    contentPanel.add(progressBar);
    getContentPane().add(contentPanel, BorderLayout.CENTER);

    // With no listener there is no Cancel button. Since the close box is disabled below, only
    // calls to closeMe or cancelSearch can close the dialog.
    if (manager != null) {                  // Add in the cancel button
      JButton cancelButton = new JButton("Cancel");
      JPanel buttonPanel = new JPanel();
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelSearch();
        }
      });
    buttonPanel.add(cancelButton);
      TBUtils.makeStandardButtonConform(cancelButton);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH); // Add the bottom panel to the display
    }

    // Deactivate the close box
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setResizable(false);
                                            
    // Packed after all content is added, so the dialog fits the padded label text.
    pack();
  }

  /**
   * Sets the number of increments the progress bar spans.
   */
  public void setNumberOfIncrements(int incs) {
    // Negative counts are ignored and the previous range is kept.
    if (incs >= 0) {
      progressBar.setMinimum(0);          // Minimum always at 0
      progressBar.setMaximum(incs);
    }
  }

  /**
   * Displays the progress frame at the given increment.
   */
  public void setCurrentIncrement(int currIncr) {
    // Example: with a maximum of 10, an increment of 12 shows as 10.
    if (currIncr > progressBar.getMaximum()) // Keep within range
    currIncr = progressBar.getMaximum();

    progressBar.setValue(currIncr);
    repaint();
  }
  
	/**
	 * Cancels the progress: tells the manager, if any, and closes this window.
	 */
  public void cancelSearch() {
  	setLabel("Cancelling...");
  	// The manager is told to stop before the dialog is disposed.
  	if (manager != null) manager.cancelProgress();  // Tells our manager to stop what it is doing
  	closeMe();
  }
  
  /**
   * Puts some plain old text on the label.
   */
  public void setLabel(String s) {
  	progressLabel.setText(s);
  	repaint();
  }
  
  /**
   * Allows cueing that we are now searching a given file.
   */
  public void announceFile(String s) {
 	setLabel("searching " + s + "...");
  }
  
  /**
   * Makes the window visible.
   */
  public void showMe() {
    setVisible(true);
  }

  /**
   * Hides the window from view.
   */
  public void closeMe() {
    // Releases the dialog's native resources. showMe can display it again afterwards.
    dispose();
    setVisible(false);
  }
  
  /**
   * Changes only the label's font, not the dialog's.
   */
  public void setFont(Font f) {
  	progressLabel.setFont(f);
  }
  public void setFontColor(Color c) {
  	progressLabel.setForeground(c);
  }
}
