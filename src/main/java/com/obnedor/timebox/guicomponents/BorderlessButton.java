/*
 * A JButton with a flat empty border that becomes etched while the mouse is over it, if the button
 * is enabled. The button listens to its own mouse events, and clicks still go through JButton's
 * usual action handling.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class BorderlessButton extends JButton implements MouseListener {

  protected ImageIcon greyIcon;
  protected JLabel iconLabel = new JLabel();
  private final EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
  private final EtchedBorder etchedBorder =
      new EtchedBorder(EtchedBorder.LOWERED);
  private boolean enabled = true;

  public BorderlessButton(Action action){
    super(action);
    init();
  }

  public BorderlessButton(){
    init();
  }

  private void init(){
    setBorder(emptyBorder);
    addMouseListener(this);
  }

  /**
   * Does nothing while disabled, leaving the current border in place.
   */
  protected void showHilite(boolean b){
    if (isEnabled()){
      if (b)
        setBorder(etchedBorder);
      else
        setBorder(emptyBorder);
    }
  }

  public void mouseEntered(MouseEvent e) {
    showHilite(true);
  }

  public void mouseExited(MouseEvent e) {
    showHilite(false);
  }

  /**
   * Left empty, because only enter and exit change the border.
   */
  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

}
