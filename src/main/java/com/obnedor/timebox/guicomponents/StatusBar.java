/*
 * Shows one line of status text in a lowered, bevelled panel capped at 220 by 20 pixels; callers
 * replace or blank the text through its two public methods.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class StatusBar extends JPanel
{
	private JLabel leftStatusLabel;
	private Font font;
	
	public StatusBar(Font font)
	{
		super();
		setMaximumSize(new Dimension(220, 20));
		this.font = font;
		initComponents();
	}//end constructor
	
	private void initComponents()
	{
		leftStatusLabel = new JLabel();
		setLayout(new GridLayout(1, 1));
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		setMaximumSize(new Dimension(220, 20));
		// clearStatusText writes this same single space, so a cleared bar matches a new one.
		leftStatusLabel.setText(" ");
		leftStatusLabel.setForeground(Color.darkGray);
		// A null font leaves the label's default font in place.
		if (font != null)
			leftStatusLabel.setFont(font);
		add(leftStatusLabel);
	}//end method initComponents
	
	public void setStatusText(String s)
	{
		leftStatusLabel.setText(s);
		leftStatusLabel.repaint();
	}//end method setStatusText
	
	public void clearStatusText()
	{
		setStatusText(" ");
	}//end method clearStatusText
}//end class StatusBar
