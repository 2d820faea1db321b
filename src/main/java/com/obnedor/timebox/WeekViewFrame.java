package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.StatusBar;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

/**
 * This is the "Weekly Summaries" frame.  It shows data for
 * one week at a time.  <P>
 */
public class WeekViewFrame extends JFrame implements javax.swing.event.TableModelListener  {

   /** This is the control class that this frame works with */
   private WeekManager manager;

   /** This is a static copy of the instance */
   private static WeekViewFrame wvfInstance;

   /** Where the JList and JTable are divided*/
   private static final int dividerLoc = 120;

   /** This row of boolean values keeps track of whether a detail window has been opened or not. */
   private boolean[][] weekDetailsOpen;

   /** UI Components */
   private javax.swing.JSplitPane centerPanel;
   private javax.swing.JPanel bottomPanel;
   private javax.swing.JList weekList;
   private javax.swing.JTable wholeWeekTable;
   private javax.swing.JPanel wholeWeekPanel;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JScrollPane listScrollPane;
   private javax.swing.JComboBox projectTaskCombo;
   private javax.swing.JButton showDetailsButton;
   private javax.swing.DefaultListModel listModel;
   private WeekAbstractTableModel tableModel;
   private StatusBar statusBar;

   /**
    * Creates new form
    *
    * @param wm The WeekManager managing this form
    */
   public WeekViewFrame( WeekManager wm ) {
      // This runs before manager is assigned. It is reached through setTableColumns(2) and
      // listSelectionChanged(true), which only touch manager when a week is selected, and the list
      // is still empty here.
      initComponents();

      manager = wm;
      setSize(460, 370);
      setIconImage( com.obnedor.timebox.ImageCan.weekImage );
      setLocation( 210, 140 );
      setResizable( true );
      setTitle( "Weekly Summaries" );
   }

   /**
    *  Initialize frame components
    */
   private void initComponents( ) {
      listModel = new DefaultListModel();
      centerPanel = new javax.swing.JSplitPane( JSplitPane.VERTICAL_SPLIT );
      weekList = new javax.swing.JList( listModel );
      weekList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      TBUtils.makeStandardListConform( weekList );
      weekList.setVisibleRowCount(4);
      listScrollPane = new javax.swing.JScrollPane( javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                         javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
      listScrollPane.setViewportView( weekList );
      jScrollPane1 = new javax.swing.JScrollPane( javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                       javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
      // Builds the initial table before the combo and status bar exist. Type 2 takes the default
      // branch and gives a WeekTableModel, which is why setTableColumns checks statusBar for null.
      setTableColumns( 2 );

      getContentPane().setLayout( new java.awt.BorderLayout() );

      addWindowListener( new java.awt.event.WindowAdapter() {
         public void windowClosing( java.awt.event.WindowEvent evt ) {
            exitForm();
         }
      } );

      weekList.addListSelectionListener( new javax.swing.event.ListSelectionListener() {
         
         public void valueChanged( javax.swing.event.ListSelectionEvent evt ) {
            // Passes false for a plain selection change; setTableColumns passes true so a newly
            // built model gets reloaded.
            listSelectionChanged( false );
         }
      } );
      centerPanel.setTopComponent( listScrollPane );
      centerPanel.setDividerLocation( dividerLoc );
      centerPanel.setDividerSize( 4 );

      javax.swing.JLabel instructions = new javax.swing.JLabel( "View the week containing Monday:" );
      TBUtils.makeStandardLabelConform( instructions );
      javax.swing.JPanel instructionsPanel = new javax.swing.JPanel();
      instructionsPanel.setBorder( new EmptyBorder( 2, 2, 2, 2 )  );
      instructionsPanel.add( instructions );
      getContentPane().add( instructionsPanel, java.awt.BorderLayout.NORTH );



      getContentPane().add( centerPanel, java.awt.BorderLayout.CENTER );
      bottomPanel = new javax.swing.JPanel();
      bottomPanel.setLayout( new GridLayout( 1, 3 ) );
      statusBar = new StatusBar( ImageCan.miniFont );
      bottomPanel.add( statusBar );
      projectTaskCombo = new javax.swing.JComboBox( ActivityDescriptor.descriptorLabelsPlural );
      projectTaskCombo.addItemListener( new java.awt.event.ItemListener() {
         
         public void itemStateChanged( java.awt.event.ItemEvent e ) {
            // The combo index picks the model in setTableColumns: 0 is project, 1 is task,
            // anything else is the whole-week model.
            setTableColumns( projectTaskCombo.getSelectedIndex() );
         }
      } );
      TBUtils.makeSmallListConform( projectTaskCombo );
      // Index 2 matches the WeekTableModel already installed at startup, so setTableColumns
      // returns at its type check.
      projectTaskCombo.setSelectedIndex( 2 );
      bottomPanel.add( projectTaskCombo );

      showDetailsButton = new javax.swing.JButton( "show details..." );
      showDetailsButton.setMnemonic( KeyEvent.VK_S );
      TBUtils.makeSmallButtonConform( showDetailsButton );
      showDetailsButton.addActionListener( new java.awt.event.ActionListener() {
         public void actionPerformed( java.awt.event.ActionEvent e ) {
            showDetails();
         }
      } );
      bottomPanel.add( showDetailsButton );

      getContentPane().add( bottomPanel, java.awt.BorderLayout.SOUTH );
   }


   /**
    * This gets called when the user selects a week in the JList at the top.
    */
   private void listSelectionChanged( boolean force ) {
      // This is null when nothing is selected, for example after listModel.clear() in
      // setDirectoryList, and then nothing is loaded.
      FileInfo fi = ( FileInfo )weekList.getSelectedValue();
      if ( fi != null ) {
         repaint();
         manager.setChoosenWeek( fi.getPath(), force );
         // A new week invalidates the current row selection, so details stay disabled until a row
         // is picked again.
         canShowSelectedDetails( false );
      }
   }


   /**
    * This handles the enabling and the disabling of the "show details" button.
    * I don't let them do the details when the footer is showing.  <P>
    *
    * @param b Whether the show details button (for the selected table row) can be shown.
    */
   private void canShowSelectedDetails( boolean b ) {
      showDetailsButton.setEnabled( b );
   }


   /**
    * If the table was double clicked, the details will be shown.
    */
   private void createWholeWeekTable( ) {
      wholeWeekTable = new javax.swing.JTable( );
      wholeWeekTable.setRowSelectionAllowed( true );
      TBUtils.makeStandardLabelConform( wholeWeekTable );

      // Need to allow user to look at details, too...
      MouseListener detailsListener = new MouseListener() {
         public void mouseClicked( MouseEvent e ) {
            // Reads whichever table the scroll pane currently shows rather than the wholeWeekTable
            // field.
            JTable table = ( JTable )jScrollPane1.getViewport().getView();
            int selRow = table.getSelectedRow();
            // The last row is the footer, so only rows 0 to rowCount-2 may open details. With 5
            // rows, rows 0 to 3 are allowed.
            boolean okay = ( ( selRow > -1 ) && ( selRow < table.getRowCount() - 1 ) );
            canShowSelectedDetails( okay );
            if ( e.getClickCount() >= 2 ) {  // only double or more count
               showDetails();
            }

         }

         public void mouseEntered( MouseEvent e ) { }

         public void mouseExited( MouseEvent e ) { }

         // Also runs on press, so the button state follows the selection before the click
         // completes.
         public void mousePressed( MouseEvent e ) {
            JTable table = ( JTable )jScrollPane1.getViewport().getView();
            int selRow = table.getSelectedRow();
            boolean okay = ( ( selRow > -1 ) && ( selRow < table.getRowCount() - 1 ) );
            canShowSelectedDetails( okay );
         }

         public void mouseReleased( MouseEvent e ) { }

      };
      wholeWeekTable.addMouseListener( detailsListener );

      // don't want auto resize mode
      wholeWeekTable.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_OFF );
      TBUtils.makeStandardHeaderLabelConform( wholeWeekTable.getTableHeader() );
   }


   public void refreshTableColumns() {
      setTableColumns( projectTaskCombo.getSelectedIndex() );
   }

   /**
    * This determines which table to show.  If one already exists.  <P>
    *
    * @param type The type of table to show.
    */
   public void setTableColumns( int type ) {

      // A new table is built only when the type changes; calls that return early keep the current one.
      WeekAbstractTableModel oldModel = tableModel;

      switch ( type ) {
         case 0
                 :
            if ( ( tableModel instanceof WeekTableModelProject ) ) {
               return;
            }
            else {
               tableModel = new WeekTableModelProject();
            }
            break;
         case 1
                 :
            if ( ( tableModel instanceof WeekTableModelTask ) ) {
               return;
            }
            else {
               tableModel = new WeekTableModelTask();
            }
            break;
         default
                 :
            if ( ( tableModel instanceof WeekTableModel ) ) {
               return;
            }
            else {
               tableModel = new WeekTableModel();
            }
            break;
      }
      createWholeWeekTable();

      // remove the listener from the previous model here, since
      // there is now a new table.
      if ( oldModel != null ) {
         oldModel.removeTableModelListener( this );
      }

      // The model is attached to the new table only when its type changed.
      wholeWeekTable.setModel( tableModel );
      tableModel.addTableModelListener( this );

      jScrollPane1.setViewportView( wholeWeekTable );
      centerPanel.setBottomComponent( jScrollPane1 );
      // Replacing the bottom component can move the divider, so the fixed location is applied
      // again.
      centerPanel.setDividerLocation( dividerLoc );

      // recalculate and resize
      wholeWeekTable.repaint();

      if ( statusBar != null ) {
         statusBar.clearStatusText();
      }

      // Forces a reload of the selected week so the new model receives its DayEntity data.
      listSelectionChanged( true );
   }


   /**
    * Show the details of the day and task pair.  This method also keeps track of the number
    * of open windows for this day in a week.  All checks are done here. <P>
    *
    * It is interesting to note that there is a distinction between the row and the week
    * that need to be made.  The "row" refers to the task on a given day.  The "week" refers
    * to which week in the whole data set is the selected week to view.  The table always holds
    * a new view of 7 days, so the week is therefore an index of each week view. <P>
    *
    */
   private void showDetails() {
      javax.swing.JTable table = ( javax.swing.JTable )jScrollPane1.getViewport().getView();
      int selRow = table.getSelectedRow();
      if ( selRow == -1 ) {
         return;
      }

      if ( selRow == table.getRowCount() - 1 ) {
         return;
      } // id = footer

      int selWeek = weekList.getSelectedIndex();
      if ( selWeek == -1 ) {
         return;
      }

      // weekDetailsOpen has one row per listed week and 7 slots each, so selRow must be below 7. A
      // pair already marked open does not get a second viewer.
      if ( ( weekDetailsOpen[ selWeek ].length != 0 ) &&
              ( weekDetailsOpen[ selWeek ][ selRow ] == false ) ) {
         // values of the columns
         DetailsViewer nv = new DetailsViewer( this,
                 selWeek, selRow,
                 ( String )tableModel.getValueAt( selRow, 0 ),
                 ( String )tableModel.getValueAt( selRow, tableModel.getColumnCount() ) );
         nv.setLocationRelativeTo( this );

         nv.setVisible( true );
         // Marks the week/row pair as open; removeShowWeek clears it again.
         addShowWeek( selWeek, selRow );
      }
   }


   /**
    * Close this frame
    */
   void exitForm() {
      // Hides first, then lets the manager react to the close, then releases the window resources.
      setVisible( false );
      manager.frameClosed();
      dispose();
   }


   /**
    * This gets called whenever the frame can be used again and the cursor should be reset.   <P>
    */
   public void readyToShow() {
      setCursor( Cursor.DEFAULT_CURSOR );
      statusBar.clearStatusText();

      canShowSelectedDetails( false );

   }

   /**
    * This method is the critical method that the pass-through sends down to change the
    * files and data that this View Window might be displaying. <P>
    *
    * This will set up the list and the details arrays.  <P>
    *
    * @param dirs The new list of file names that this class cares about.
    */
   public void setDirectoryList( String[] dirs ) {
      // The list is cleared even when dirs is null. In that case weekDetailsOpen keeps its
      // previous contents.
      listModel.clear();

      if ( dirs == null ) {
         return;
      }

      // this automatically inits the array to false, since that is default
      weekDetailsOpen = new boolean[ dirs.length ][ 7 ];

      for ( int i = 0 ; i < dirs.length ; i++ ) {
         listModel.addElement( new FileInfo( dirs[i] ) );

         weekDetailsOpen[ i ][ 0 ] = false;
         weekDetailsOpen[ i ][ 1 ] = false;
         weekDetailsOpen[ i ][ 2 ] = false;
         weekDetailsOpen[ i ][ 3 ] = false;
         weekDetailsOpen[ i ][ 4 ] = false;
         weekDetailsOpen[ i ][ 5 ] = false;
         weekDetailsOpen[ i ][ 6 ] = false;
      }
   }


   /**
    * Add the detail window to mark this day open as true. <P>
    *
    * @param selWeek The week that this window is for
    * @param selRow  The day or row of the week showing.
    */
   public void addShowWeek( int selWeek, int selRow ) {
      weekDetailsOpen[ selWeek ][ selRow ] = true;
   }

   /**
    * Remove the detail window to mark this day open as false. <P>
    *
    * @param selWeek The week that this window is for
    * @param selRow  The day or row of the week showing.
    */
   public void removeShowWeek( int selWeek, int selRow ) {
      weekDetailsOpen[ selWeek ][ selRow ] = false;
   }

   /**
    * Determines if the week detail frame for a given week and userDay is open.   <P>
    *
    * @param week The index of the data array to the week that cares to be asked about.
    * @param row  The row of the week that cares to be asked about.
    */
   public boolean weekIsShowing( int week, int row ) {
      return weekDetailsOpen[ week ][ row ];
   }


   /**
    * This is helper function for the Pass Through.  It just sends some formatted data down to the table.  <P>
    *
    * @param de The DayEntity[] array of the week to show.
    */
   public void displayDays( DayEntity[] de ) {
      tableModel.setDayEntities( de );
      // The status text uses the FileInfo's string form of the selected week.
      setStatusText( "Loaded week of " + ( weekList.getSelectedValue() ) );
      setCursor( Cursor.DEFAULT_CURSOR );
      JTable table = ( javax.swing.JTable )jScrollPane1.getViewport().getView();
      // Widens columns after the new data arrives, because headers may have changed.
      adjustTableSize( table );
      repaint();
   }


   /**
    * This is a horrible hack, to resize columns so the names aren't cut off.
    * Why is there no API for this?
    */
   private void adjustTableSize( JTable table ) {
      int charlen = 0;
      int valLen = 0;
      int colSize = 0;

      table.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_OFF );
      int colLen = table.getColumnCount();

      for ( int i = 0 ; i < colLen ; i++ ) {
         TableColumnModel model = table.getColumnModel();
         javax.swing.table.TableColumn thisCol = model.getColumn( i );

         colSize = thisCol.getWidth();
         String colVal = thisCol.getHeaderValue().toString();
         charlen = colVal.length();
         // Estimates header width as 7 pixels per character; a 12-character header needs 84
         // pixels. Columns are only widened, never narrowed.
         valLen = 7 * charlen;
         if ( valLen > colSize ) {
            if ( i == 0 ) {
               // The first column is set to a fixed 66 pixels instead of the estimate.
               thisCol.setPreferredWidth( 66 );
            }
            else {
               thisCol.setPreferredWidth( valLen );
            }
         }
         thisCol.setResizable( true );
      }
   }


   /**
    * Set the text in the status bar. <P>
    *
    * @param s The new status text to show
    */
   public void setStatusText( String s ) {
      statusBar.setStatusText( s );
   }


   /**
    * Whenever data in the table changes, this will be called. <P>
    *
    * @param e The TableModelEvent to handle
    */
   public void tableChanged( javax.swing.event.TableModelEvent e ) {
      // Any model change only triggers a repaint; the columns are not rebuilt.
      wholeWeekTable.repaint();
   }
}
