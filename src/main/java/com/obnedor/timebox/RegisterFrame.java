/*
 * Modal dialog that asks for a name and a registration code and, on success, records them in the
 * program's prefs. The constructor builds and sizes the dialog but does not show it. Each key
 * release in either field re-runs checkForReadiness, which enables OK only when both fields hold
 * text and checkCode accepts the code. OK shows a thank-you message, writes the prefs and notifies
 * TimeTracker. Both OK and Cancel end in closeMe, which disposes the dialog and passes it to the
 * FrameManager's nullMe.
 */
package com.obnedor.timebox;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * a dialog for registering the program with a name and a registration code
 */
public class RegisterFrame extends JDialog
{
  private JTextField
    nameField = new JTextField() ,
    codeField = new JTextField();
  private JLabel
    nameLabel = new JLabel( " Your name:" ) ,
    codeLabel = new JLabel( " Registration code:" );
  private JButton
    cancelButton = new JButton( "Cancel" ) ,
    okButton = new JButton( "  OK  " );
  private JPanel
    cancelPanel = new JPanel() ,
    okPanel = new JPanel() ,
    contentPanel = new JPanel() ,
    buttonPanel = new JPanel() ,
    mainPanel = new JPanel();
  private JTextArea instructionsArea = new JTextArea( 5, 30 );
  /**
   * The FrameManager that receives this dialog through nullMe when it closes.
   */
  private FrameManager manager;


/**
 * the constructor - create the frame and components
 */
public RegisterFrame( FrameManager manager )
  { super( TimeTracker.getInstance().getMasterFrame() );
    this.manager = manager;
    initComponents();
    setTitle( "Register TimeBox" );
    // pack sizes the dialog from its components' preferred sizes, so it must run after
    // initComponents has added them; setResizable(false) then keeps that size.
    pack();
    setModal( true );
    setResizable( false );
  } // end constructor


/**
 * kick off the construction of the gui
 */
private void initComponents()
  {
    // A grid of two rows by two columns fills left to right, row by row, so each label must be
    // added just before its field.
    contentPanel.setLayout( new GridLayout( 2, 2 ) );
    TBUtils.makeStandardLabelConform( nameLabel );
    TBUtils.makeStandardLabelConform( codeLabel );
    TBUtils.makeStandardTextConform( nameField );
    TBUtils.makeStandardTextConform( codeField );
    TBUtils.makeStandardButtonConform( cancelButton );
    TBUtils.makeStandardButtonConform( okButton );
    // The listener uses keyReleased, so the typed character is already in the field's text when
    // checkForReadiness reads it.
    nameField.addKeyListener
      ( new KeyAdapter()
          { public void keyReleased( KeyEvent evt )
              { nameFieldKeyReleased( evt ); }
          } );
    codeField.addKeyListener
      ( new KeyAdapter()
          { public void keyReleased( KeyEvent evt )
              { codeFieldKeyReleased( evt ); }
          } );
    // set up the content panel
    contentPanel.add( nameLabel );
    contentPanel.add( nameField );
    contentPanel.add( codeLabel );
    contentPanel.add( codeField );
    instructionsArea.setFont( ImageCan.standardFont );
    instructionsArea.setForeground( ImageCan.standardWordsColor );
    instructionsArea.setOpaque( false );
    instructionsArea.setEditable( false );
    instructionsArea.setText
      ( "To register TimeBox, enter your name in the first field below, and "
        + "enter the code that you were given in the second field. "
        + "For more registration information, see the help menu or visit "
        + "www.vendor.example/timebox" );
    instructionsArea.setLineWrap( true );
    instructionsArea.setWrapStyleWord( true );
    contentPanel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ) );
    cancelButton.addActionListener
      ( new ActionListener()
          { public void actionPerformed( ActionEvent e )
              { cancelButtonActionPerformed(); }
        } );
    okButton.addActionListener
      ( new ActionListener()
          { public void actionPerformed( ActionEvent e )
              { okButtonActionPerformed(); }
        } );
    // OK starts disabled and Cancel is the default button, so pressing Enter in a fresh dialog
    // cancels; checkForReadiness changes both as the fields are edited.
    okButton.setEnabled( false );
    cancelPanel.add( cancelButton );
    okPanel.add( okButton );
    buttonPanel.setLayout( new GridLayout( 1, 2 ) );
    buttonPanel.add( cancelPanel );
    buttonPanel.add( okPanel );
    
    
    mainPanel.setLayout( new BorderLayout() );
    mainPanel.setBorder(new EmptyBorder(4,4,4,4));
    mainPanel.add( contentPanel, BorderLayout.CENTER );
    mainPanel.add( instructionsArea, BorderLayout.NORTH );
    mainPanel.add( buttonPanel, BorderLayout.SOUTH );
    getContentPane().add( mainPanel, BorderLayout.CENTER );
    getRootPane().setDefaultButton( cancelButton );
  } // end initComponents


private void cancelButtonActionPerformed()
  {
    closeMe();
  } // end cancelButtonActionPerformed


private void okButtonActionPerformed()
  {
    JOptionPane pn = new JOptionPane
      ( "Thank you for registering!"  );
    pn.setFont( ImageCan.standardBoldFont );
    JDialog dial = pn.createDialog
      ( TimeTracker.getInstance().getMasterFrame() , "Thank you" );
    TBUtils.makeStandardLabelConform( dial );
    // show on the modal option-pane dialog blocks until the message is dismissed, so the prefs
    // below are written only after that.
    dial.show();
    // The registered flag, name and code are stored before handleProgramIsRegistered is called.
    PrefsManager.prefs.setProgramIsRegistered( true );
    PrefsManager.prefs.setRegisteredName( nameField.getText() );
    PrefsManager.prefs.setRegisteredCode( codeField.getText() );
    TimeTracker.getInstance().handleProgramIsRegistered();
    closeMe();
  } // end okButtonActionPerformed


private void nameFieldKeyReleased( KeyEvent e )
  {
    checkForReadiness();
  } // end nameFieldKeyReleased


private void codeFieldKeyReleased( KeyEvent e )
  {
    checkForReadiness();
  } // end codeFieldKeyReleased


/**
 * enable the OK button only when both fields are filled and the code is valid
 */
private void checkForReadiness()
  {
    String name = nameField.getText();
    String code = codeField.getText();
    if ((name == null) || (code == null))
      { return;
      } // end if
    // Both fields must hold something besides whitespace. For example, a name of three spaces
    // trims to length 0, so OK is disabled and Cancel becomes the default again. The code itself
    // is passed to checkCode untrimmed, so "abc " passes this length test but is compared with its
    // trailing space.
    if ((name.trim().length() > 0) && (code.trim().length() > 0))
      { okButton.setEnabled( checkCode( code ) );
        // OK becomes the default button whenever both fields have text, whether or not checkCode
        // accepted the code.
        getRootPane().setDefaultButton( okButton );
      } // end if
    else
      { okButton.setEnabled( false );
        getRootPane().setDefaultButton( cancelButton );
      } // end else
  } // end checkForReadiness
  
  
private boolean checkCode( String code )
  {
    // The expected code is the encoder's output for a fixed seed string and is recomputed on each
    // check. The comparison is exact and case-sensitive.
    Base64Encoder enc = new Base64Encoder( "rx470-2-1" );
    String correct = enc.processString();
    if ( code.equals( correct ))
      { return true;
      } // end if
    else
      { return false;
      } // end else
  } // end checkCode
  
  
private void closeMe()
  {
    setVisible( false );
    dispose();
    manager.nullMe( this );
  } // end closeMe


} // end class
