/*
 * Small reusable frame that reports a check result: a label at the top, a read-only word-wrapped
 * text area in a scroll pane in the middle, and an OK button at the bottom that hides and disposes
 * the frame. The frame stays 90 pixels tall until setMessage receives non-blank text, then grows
 * to 210. clearUp returns it to the compact testing state.
 */
package com.obnedor.timebox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

class XmlTimeWindow extends JFrame {
    private final String TESTING = "testing...";
    private JScrollPane scrollPane = new JScrollPane();
    private JTextArea textArea = new JTextArea();
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton("  OK  ");
    private JLabel label = new JLabel(TESTING);
    private JPanel labelPanel = new JPanel();
    
    public XmlTimeWindow() {
        super("Testing");
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                killMe();
            }
        });
        
        textArea.setFont(ImageCan.monospaceFont);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        // Background taken from the current look and feel's DesktopIcon.background default.
        textArea.setBackground((Color) UIManager.getDefaults().get("DesktopIcon.background"));
        scrollPane.setViewportView(textArea);
        buttonPanel.add(okButton);
        label.setFont(ImageCan.standardFont);
        label.setForeground(ImageCan.darkGreyColor);
        labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(label);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(labelPanel, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        setIconImage(ImageCan.dayImage);
        setSize(370, 90);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Puts the frame's top-left corner 100 pixels up and left of screen centre, e.g. at (860,
        // 440) on a 1920 by 1080 screen.
        setLocation(screenSize.width / 2 - 100, screenSize.height / 2 - 100);
    }
    
    public void setMessage(String s) {
        textArea.setText(s);
        // A blank or whitespace-only message leaves the size unchanged; a null one throws on trim.
        if (!s.trim().equals("")) {
            setSize(370, 210);
            repaint();
        }
    }
    
    public void clearUp() {
        setMessage("");
        setLabel(TESTING);
        // setMessage("") does not shrink the frame, so the height is reset here explicitly.
        setSize(370, 90);
    }
    
    public void setLabel(String s) {
        label.setText(s);
    }
    
    public void killMe() {
        setVisible(false);
        dispose();
    }
}
