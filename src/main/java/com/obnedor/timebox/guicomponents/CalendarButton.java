/*
 * A calendar-icon button that opens and closes a CalendarPicker popup and receives the chosen date
 * as a CalendarListener. The status flag records whether a picker is open, and each buttonClicked
 * call flips it, either opening a picker near the button or hiding the current one. A picked date
 * resets that state through abandon and is passed on to the subclass's setDate(year, month, day).
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public abstract class CalendarButton extends JButton
                                     implements CalendarListener {

  private Date date;
  private boolean status = false;
  protected CalendarPicker picker = null;

  public CalendarButton(){
    this(new Date(TBUtils.getCurrentTime()));
  }

  public CalendarButton(Date d){
    super(new ImageIcon(ImageCan.calendarImage));
    date = d;
    setMargin(new Insets(1, 1, 1, 1));
    // init is abstract and runs inside this constructor, before any subclass field initializers.
    init();
  }

  public void buttonClicked(Frame f){
    buttonClicked(f, null);
  }

  public void buttonClicked(Dialog dg){
    buttonClicked(null, dg);
  }

  private void buttonClicked(Frame f, Dialog dg){
    if (f == null && dg == null)
      throw new NullPointerException("Cannot launch CalendarPicker with " +
          "null Frame or Dialog");
    CalendarListener cl = this;
    status = !status;
    if (status) {
      // The button must be showing on screen here, or getLocationOnScreen throws. The picker's x
      // is shifted right by the button's height: a button at (100, 200) with height 20 places the
      // picker at (120, 200).
      Point p = getLocationOnScreen();
      double x = p.getX();
      double y = p.getY();
      int h = getHeight();
      if (f == null)
        picker = new CalendarPicker(dg, cl, (int)x+h, (int)y, date);
      else
        picker = new CalendarPicker(f, cl, (int)x+h, (int)y, date);
      picker.setVisible(true);
    } else {
      if (picker != null) {
        picker.setVisible(false);
        picker = null;
      }
    }
  }

  public void setDate(Date d){
    date = d;
  }

  /**
   * Lets the picker report that it closed, so the next click opens a new picker instead of hiding
   * one.
   */
  public void abandon() {
    picker = null;
    status = false;
  }

  public void datePicked(int year, int month, int day) {
    abandon();
    setDate(year, month, day);
  }

  public abstract void setDate(int year, int month, int day);

  public abstract void init();

}
