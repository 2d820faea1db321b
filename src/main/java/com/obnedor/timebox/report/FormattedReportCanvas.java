/*
 * Lays out and paints a time report, held as XML text, onto fixed pages of 612 by 792 pixels
 * inside a Swing panel. Each render runs a SAX parse of the whole report through the inner
 * handler. The handler moves a shared vertical cursor element by element and draws headings, day
 * and week summaries and grand totals, while keeping running totals in time matrices. Every page
 * is laid out on each render, but text is drawn only while the flag for the selected page is on,
 * and checkPagination decides page breaks and flips that flag. With image caching the selected
 * page is painted into an off-screen image and breaks are counted; without it, the first render
 * records the element at which each page starts so later renders can skip to it, and the first
 * complete parse reports the page count to the report handler.
 */
package com.obnedor.timebox.report;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.TimeMatrix;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.ActivityManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All layout state lives in fields that the SAX callbacks share during one parse, so two renders
 * of one canvas cannot run at the same time without mixing their positions and totals.
 */
public class FormattedReportCanvas extends JPanel {

   private Report report;
   private String heading;
   /**
    * Selects the summary layout: 0 lists project totals, 1 lists task totals, and any other value
    * lists each project with its total and then its tasks.
    */
   private int reportOn;
   /**
    * Collects character data of the open DayTotal, or of Notes when notes are included; it is null
    * between those elements so other text is ignored.
    */
   private StringBuffer buffer;
   /**
    * Project and task attributes of the open DayTotal; either may be null when the attribute is
    * absent.
    */
   private String currProject;
   private String currTask;
   /**
    * Text of the last Notes element, used and cleared when its Day ends.
    */
   private String currNotes;
   /**
    * Totals for the current Day only, replaced at each Day start.
    */
   private TimeMatrix timeMatrix;
   private ReportHandler reportHandler;

   /**
    * Running totals across one week, added to at each DayTotal and cleared at each week's end when
    * totals are on.
    */
   private TimeMatrix weekTotals = new TimeMatrix();
   /**
    * Totals across the whole report, cleared at the start of each parse.
    */
   private TimeMatrix grandTotals = new TimeMatrix();

   private boolean doWeekTotal = false;
   private boolean doGrandTotal = false;
   private boolean doNotes = false;

   /**
    * Current drawing target; during the first render it is swapped for a fresh page image at each
    * page break.
    */
   private Graphics2D g;
   /**
    * The graphics passed to the current render, which belong to the caller.
    */
   private Graphics renderGraphics;
   /**
    * Smallest left and top margins; setPrintMargins can only raise the margins above these.
    */
   private final int nonPrintXStart = 20;
   private final int nonPrintYStart = 16;
   /**
    * Vertical spacing in pixels: megaGap before a week banner and the closing rules, bigGap after
    * headings, and lilGap after each block of lines.
    */
   private final int megaGap = 10;
   private final int bigGap = 4;
   private final int lilGap = 1;
   private int xStart = nonPrintXStart;
   private int yStart = nonPrintYStart;
   /**
    * Height the report heading takes, so each page after a break starts its cursor below the same
    * space the heading uses on the first page.
    */
   private int headingGap = 0;
   /**
    * Page size in pixels; all layout, the blank fill and the cached image use it.
    */
   private int entireWidth = 612;
   private int entireHeight = 792;
   private Dimension preferredSize = new Dimension(entireWidth, entireHeight);
   /**
    * Width text may take before splitLines wraps it: with the default margin of 20, 612 - 40 =
    * 572.
    */
   private int maxStringWidth = entireWidth - xStart * 2;
   /**
    * Zero-based page to draw, set through setSelectedPage.
    */
   private int selectedPage = 0;
   /**
    * Page the layout has reached in cached mode, counted up at each break.
    */
   private int currentPage = 0;
   /**
    * Uncached mode: elementCount counts checkPagination calls in this render, and
    * selectedElementCount is the call at which the selected page starts.
    */
   private int elementCount = 0;
   /**
    * Pages found in cached mode; starts at 1 and grows at each break of the first render.
    */
   private int pageCount = 1;
   private int selectedElementCount = 1;
   /**
    * Space kept free above the bottom margin before a break is forced.
    */
   private int pageBottomBarrier = 20;
   /**
    * True only while layout is on the selected page; when false, positions still advance but
    * nothing is drawn.
    */
   private boolean doDraw = true;
   /**
    * Uncached mode: the element count at which each page begins, indexed by page; page 0 starts at
    * element 1.
    */
   private List pageList = new ArrayList();
   /**
    * Set once the first full parse has reported its page count, after which breaks no longer
    * record pages or create images.
    */
   private boolean haveRecordedPages = false;

   /**
    * Off-screen image of the selected page in cached mode; null means the page must be laid out
    * again.
    */
   private Image currentImage;
   private boolean cacheImages = true;

   private Font heading1Font = new Font("SansSerif", Font.BOLD, 14);
   private Font heading2Font = new Font("SansSerif", Font.BOLD, 13);
   private Font heading3Font = new Font("SansSerif", Font.BOLD, 11);
   private Font textFont = new Font("Serif", Font.PLAIN, 11);
   private Font totalFont = new Font("Serif", Font.ITALIC, 11);

   /**
    * Drawing cursor; currY is the baseline of the last line placed, and currX stays at the left
    * margin except briefly while a project total is drawn beside its name.
    */
   private int currX = 0;
   private int currY = 0;

   /**
    * Constructs a new <code>FormattedReportCanvas</code>.
    *
    * @param 	report The report to display.
    * @param	rh The handler of the report, which is updated with the number
    *         of pages.
    * */

   public FormattedReportCanvas(Report report, ReportHandler rh) {
      // Caching page images is the default.
      this(report, rh, true);
   }

   /**
    * Constructs a new <code>FormattedReportCanvas</code>.
    *
    * @param 	report The report to display.
    * @param	rh The handler of the report, which is updated with the number
    *         of pages.
    * @param   doCache Whether to cache the images for the pages.
    * */

   public FormattedReportCanvas(Report report, ReportHandler rh, boolean doCache) {
      super();
      setReport(report);
      reportHandler = rh;
      cacheImages = doCache;
   }

   /**
    * Sets a new report into the Canvas.
    *
    * @param newReport The report to display.
    * */

   public void setReport(Report newReport) {
      report = newReport;
      heading = newReport.getReportHeading();
      reportOn = newReport.getReportOn();
      // Week and grand totals both follow the report's single totals flag; pagination records and
      // the cached image are left as they are.
      doWeekTotal = newReport.includeTotals();
      doGrandTotal = newReport.includeTotals();
      doNotes = newReport.includeNotes();
   }

   /**
    * Used to get the page count.
    *
    * @return The number of pages.
    * */

   public int getPageCount() {
      // Both counts start at one page and grow by one per break recorded on the first render, so
      // they agree once that render is done; before it ends they give the pages found so far.
      if (cacheImages) {
         return pageCount;
      } else {
         return pageList.size();
      }
   }

   /**
    * Sets the non-printable margins for the page.
    *
    * @param x The non-printable horizontal margin.
    * @param y The non-printable vertical margin.
    * */

   public void setPrintMargins(double x, double y) {
      // Casting drops fractions, so 36.7 becomes 36, and a margin only replaces the current one
      // when larger, so margins never shrink; with x = 36 the text width becomes 612 - 72 = 540.
      int newX = (int) x;
      int newY = (int) y;

      if (newX > xStart) {
         xStart = newX;
      }

      if (newY > yStart) {
         yStart = newY;
      }
      maxStringWidth = entireWidth - xStart * 2;
   }

   /**
    * Actually displays a speficied page.
    *
    * @param pageNumber The page to display.
    * */

   public void showPage(int pageNumber) {
      // Pages here are numbered from 1, so page 3 selects index 2; the panel is repainted at once
      // rather than waiting for Swing.
      setSelectedPage(pageNumber - 1);
      // getGraphics returns null when the panel is not displayable, which is why disposal is
      // guarded.
      Graphics componentGraphics = getGraphics();
      paintComponent(componentGraphics);
      if (componentGraphics != null) {
         componentGraphics.dispose();
      }
   }

   /**
    * Prepares the image to paint a certain page.
    *
    * @param pageIndex The page index to display (0-based).
    * */

   public void setSelectedPage(int pageIndex) {
      selectedPage = pageIndex;
      // Dropping the image makes the next paint lay the report out again for the new page.
      currentImage = null;
   }

   /**
    * Gets the preferred size (will be image size of report).
    *
    * @return The preferred size.
    * */

   public Dimension getPreferredSize() {
      // Fixed page size, independent of the report's length.
      return preferredSize;
   }

   /**
    * Handles painting of the current page.
    *
    * @param graphics Graphics of the <code>Component</code>.
    * */

   public void paintComponent(Graphics graphics) {

      // Uncached mode draws straight onto the component graphics on each paint.
      if (!cacheImages) {
         render(graphics);
      } else {
         if (currentImage == null) {
            // The page counter restarts at 0 because each render lays out the report from its
            // first page.
            currentPage = 0;
            // The report is laid out only when no image exists; later paints just copy the image.
            currentImage = createImage(entireWidth, entireHeight);
            Graphics imageGraphics = currentImage.getGraphics();
            render(imageGraphics);
            imageGraphics.dispose();
            // The component is cleared to white before the image is drawn over it.
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, entireWidth, entireHeight);
            graphics.setColor(Color.black);
         }

         // Each paint copies the cached image, so showing another page needs setSelectedPage to
         // clear it first.
         graphics.drawImage(currentImage, 0, 0, this);
      }
   }

   /**
    * Handles painting of the current page.
    *
    * @param graphics A <code>Graphics</code> tied to a Component or Image.
    * */

   public void render(Graphics graphics) {

      try {
         // The given graphics must be a Graphics2D; it is also kept as renderGraphics so neither
         // this method nor checkPagination disposes it.
         g = (Graphics2D) graphics;
         renderGraphics = graphics;
         setUpGraphics(g);
         // Drawing starts on only when the first page is the selected one.
         doDraw = currentPage == selectedPage;

         // A fresh parser is built for each render.
         SAXParserFactory parserFactory = SAXParserFactory.newInstance();
         parserFactory.setValidating(false);
         // Namespace awareness is needed because the handler matches elements by local name, which
         // is empty without namespace processing.
         parserFactory.setNamespaceAware(true);
         // External entities are turned off so the parse reads only the report text.
         parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

         SAXParser saxParser = parserFactory.newSAXParser();

         // Relative references in the document resolve against the working directory, given as a
         // file URL system id.
         String prop = System.getProperty("user.dir");
         String sysId = new File(prop).toURL().toExternalForm();

         // The report text is read as characters, so no charset is involved.
         InputSource source = new InputSource(new StringReader(report.getReport()));
         source.setSystemId(sysId);
         // All drawing happens inside the parse callbacks, so an error stops the parse and leaves
         // the page partly drawn.
         saxParser.parse(source, new InnerSAXParser());
      } catch (IOException ioe) {
         // Failures are shown to the user instead of being thrown, so a paint call never
         // propagates them.
         ExceptionManager.showException("There was an error displaying this report.", ioe);
      } catch (SAXException se) {
         ExceptionManager.showException("There was an error displaying this report.", se);
         se.printStackTrace();
      } catch (Exception e) {
         ExceptionManager.showException("There was an error displaying this report.", e);
      } finally {
         // Disposes the page image graphics that checkPagination swapped in, while the caller's
         // graphics stays open.
         if (g != graphics) {
            g.dispose();
         }
      }
   }


   /**
    * Controls handling of the various tags of the XML file, setting proper fonts
    * and position, and calls methods to check for pagination, etc.
    *
    * */

   private class InnerSAXParser extends DefaultHandler {

      public InnerSAXParser() {
      }


      /**
       * Locations are not kept; parse errors take their line from the exception.
       */
      public void setDocumentLocator(Locator locator) {
      }

      /**
       * Writes the info from the top of the page (the title).
       *
       * @throws SAXException Any SAX exception, possibly wrapping another exception.
       * @see org.xml.sax.ContentHandler#startDocument()
       */
      public void startDocument() throws SAXException {
         // Grand totals restart each parse, while week totals depend on being cleared at the end
         // of each week.
         grandTotals.clearAll();
         currX = xStart;
         currY = yStart;
         // In uncached mode the element count restarts, and the first render adds the start of
         // page 0 before any break adds later pages.
         if (!cacheImages) {
            elementCount = 0;
            if (!haveRecordedPages) {
               pageList.add(new Integer(1));
            }
            // Each later render looks up where the selected page begins; drawing stays off until
            // checkPagination reaches that element.
            selectedElementCount = ((Integer) pageList.get(selectedPage)).intValue();

            // For any page but the first, the heading space is reset and nothing is drawn until
            // that page's first element; the heading block below sets the space again when the
            // report has a heading.
            if (selectedPage != 0) {
               doDraw = false;
               headingGap = 0;
            }
         }

         // A null or blank heading is skipped and leaves headingGap as it was.
         if (heading != null && !"".equals(heading.trim())) {
            g.setFont(heading1Font);
            FontMetrics fm = g.getFontMetrics();

            int incOffset = fm.getHeight();
            int textWidth = fm.stringWidth(heading);
            // Centres the heading on the page: a heading 200 pixels wide starts at 306 - 100 =
            // 206.
            int headingX = entireWidth / 2 - textWidth / 2;

            // currY moves to the baseline before drawing, since drawString places text by its
            // baseline.
            currY += incOffset;
            if (doDraw) {
               g.drawString(heading, headingX, currY);
            }

            currY += bigGap;
            // Later pages begin their cursor this far below the top margin.
            headingGap = incOffset + bigGap;
         }
      }

      public void processingInstruction(String target, String data)
              throws SAXException {
      }

      public void startPrefixMapping(String prefix, String uri)
              throws SAXException {
      }

      public void endPrefixMapping(String prefix)
              throws SAXException {
      }

      /**
       * Writes a time file week to the page.
       *
       * @param namespaceURI The Namespace URI, or the empty string if the
       *                     element has no Namespace URI or if Namespace
       *                     processing is not being performed.
       * @param localName    The local name (without prefix), or the empty
       *                     string if Namespace processing is not being
       *                     performed.
       * @param rawName      The qualified name (with prefix), or the
       *                     empty string if qualified names are not available.
       * @param atts         The attributes attached to the element.  If
       *                     there are no attributes, it shall be an empty
       *                     Attributes object.
       * @throws SAXException Any SAX exception, possibly wrapping another exception.
       * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
       */
      public void startElement(
              String namespaceURI,
              String localName,
              String rawName,
              Attributes atts)
              throws SAXException {

         // Every element start counts as one layout step, so page starts recorded in uncached mode
         // line up with the same step on every render.
         checkPagination();

         if (localName.equals("WeekOf")) {

            currY += megaGap;

            // For loop isn't necessary here, but is good practice...

            for (int i = 0; i < atts.getLength(); i++) {
               // Only a date attribute produces the banner; a WeekOf without one adds just the
               // gap.
               if (atts.getLocalName(i).equalsIgnoreCase("date")) {
                  String thisDate = atts.getValue(i);

                  g.setFont(heading2Font);
                  String weekText = "Week of " + thisDate;
                  FontMetrics fm = g.getFontMetrics();

                  // Height without descent gives a tighter banner around the text.
                  int incOffset = fm.getHeight() - fm.getDescent();
                  int textWidth = fm.stringWidth(weekText);

                  // Checked again because the gap above may have moved the cursor past the page
                  // bottom.
                  checkPagination();

                  if (doDraw) {
                     // Draws a black box 2 pixels larger than the text with a rule under it across
                     // the printable width; the text then goes on the box in white, and black is
                     // restored for later drawing.
                     g.fillRect(currX, currY, textWidth + 2, incOffset + 2);
                     g.drawLine(currX, currY + incOffset + 2, currX + entireWidth - xStart * 2, currY + incOffset + 2);
                  }
                  currY += incOffset + 1;
                  if (doDraw) {
                     g.setColor(Color.white);
                     g.drawString(weekText, currX + 1, currY);
                     g.setColor(Color.black);
                  }

                  currY += lilGap + bigGap;
               }
            }
         }
         //-----------------------------------

         else if (localName.equals("Day")) {
            for (int i = 0; i < atts.getLength(); i++) {
               // Each date attribute draws an indented date line in the bold level-three font.
               if (atts.getLocalName(i).equalsIgnoreCase("date")) {

                  String thisDate = atts.getValue(i);

                  g.setFont(heading3Font);
                  FontMetrics fm = g.getFontMetrics();

                  int incOffset = fm.getHeight();
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("    " + thisDate, currX, currY);
                  }
                  currY += lilGap;
               }
            }

            // A new matrix per Day keeps that day's summary apart from the week and grand totals.
            timeMatrix = new TimeMatrix();
         } else if (localName.equals("DayTotal")) {
            // A fresh buffer starts collecting the time text, and project and task are reset so
            // attributes of an earlier DayTotal do not carry over.
            buffer = new StringBuffer();
            currProject = null;
            currTask = null;

            for (int i = 0; i < atts.getLength(); i++) {
               if (atts.getLocalName(i).equalsIgnoreCase("project")) {
                  currProject = atts.getValue(i);
               } else if (atts.getLocalName(i).equalsIgnoreCase("task")) {
                  currTask = atts.getValue(i);
               }
            }
         } else if (localName.equals("Notes")) {
            // When notes are excluded the buffer stays null, so note text is dropped and the Notes
            // end yields no note.
            if (doNotes) {
               buffer = new StringBuffer();
            }
         }
      }


      public void characters(char[] ch, int start, int end)
              throws SAXException {
         // SAX may deliver text in several chunks, so each is appended; the third argument is a
         // count, matching the length argument of StringBuffer.append.
         if (buffer != null) {
            buffer.append(ch, start, end);
         }
      }


      /**
       * Writes the stuff after the day block (e.g. the count for that
       * day's tasks and projects) and week totals.
       *
       * @param namespaceURI The Namespace URI, or the empty string if the
       *                     element has no Namespace URI or if Namespace
       *                     processing is not being performed.
       * @param localName    The local name (without prefix), or the empty
       *                     string if Namespace processing is not being
       *                     performed.
       * @param rawName      The qualified name (with prefix), or the
       *                     empty string if qualified names are not available.
       * @throws SAXException Any SAX exception, possibly wrapping another exception.
       * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
       */
      public void endElement(
              String namespaceURI,
              String localName,
              String rawName)
              throws SAXException {

         //----------------------------------
         // ---- WeekOf: ----
         //----------------------------------

         if (localName.equals("WeekOf")) {
            // Closing a week prints a Week Totals heading followed by a summary shaped by
            // reportOn.
            g.setFont(heading3Font);
            FontMetrics fm = g.getFontMetrics();
            int incOffset = fm.getHeight();
            checkPagination();
            currY += incOffset;
            if (doDraw) {
               g.drawString("    Week Totals", currX, currY);
            }

            currY += lilGap;
            g.setFont(textFont);
            fm = g.getFontMetrics();
            incOffset = fm.getHeight();

            // Mode 0 joins each project's name and total into one comma-separated list.
            if (reportOn == 0) {
               StringBuffer textBuf = new StringBuffer();
               List projs = weekTotals.getAllTypes();
               Iterator iter = projs.iterator();
               int count = 0;

               // Names and times are always gathered, so the summary takes the same lines whether
               // or not this page is being drawn.
               while (iter.hasNext()) {
                  String thisProj = (String) iter.next();
                  // A comma goes before every entry but the first.
                  if (count++ != 0) {
                     textBuf.append(", ");
                  }
                  textBuf.append(ActivityManager.getActivityTypeNickNameForKey(thisProj));
                  textBuf.append(" = ");
                  String timeText = TimeTracker.makeDisplayTime(weekTotals.getTypeMinutes(thisProj).floatValue());
                  textBuf.append(timeText);
               }

               String projsStr = textBuf.toString();
               // splitLines returns null when the text fits, so the else branch draws one line
               // with its indent, while wrapped lines already carry the indent.
               String[] projLines = splitLines(projsStr, "        ", fm);

               if (projLines != null) {
                  int len = projLines.length;
                  for (int i = 0; i < len; i++) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString(projLines[i], currX, currY);
                     }
                  }
                  currY += lilGap;
               } else {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("        " + projsStr, currX, currY);
                  }
                  currY += lilGap;
               }
            } else if (reportOn != 1) {
               List projs = weekTotals.getAllTypes();
               Iterator iter = projs.iterator();
               int projCount = 0;

               while (iter.hasNext()) {
                  String projKey = (String) iter.next();
                  String projNN = ActivityManager.getActivityTypeNickNameForKey(projKey);

                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("        " + projNN + ":", currX, currY);
                     // The total starts just past the label's width and is drawn in italics; font
                     // and cursor x are then restored so following lines start at the margin.
                     int textWidth = fm.stringWidth("        " + projNN + ": ");
                     currX += textWidth;
                     g.setFont(totalFont);
                     g.drawString(TimeTracker.makeDisplayTime(weekTotals.getTypeMinutes(projKey).floatValue()), currX, currY);
                     g.setFont(textFont);
                     currX = xStart;
                  }
                  currY += lilGap;
                  //------------------------------

                  List tasks = weekTotals.getAllTasks();
                  // The breakdown lists every task in the week totals, each with its minutes under
                  // this project as read from getTypeTaskMinutes.
                  Iterator iter2 = tasks.iterator();
                  int count = 0;
                  StringBuffer textBuf = new StringBuffer();

                  while (iter2.hasNext()) {
                     String taskKey = (String) iter2.next();
                     String taskNN = ActivityManager.getTaskNickNameForKey(taskKey);
                     if (count++ != 0) {
                        textBuf.append(", ");
                     }
                     textBuf.append(taskNN);
                     textBuf.append(" = ");
                     float f = weekTotals.getTypeTaskMinutes(projKey, taskKey);
                     // Times under 600 minutes, that is ten hours, get one extra space before
                     // them.
                     if (f < 600) {
                        textBuf.append(" ");
                     }
                     String timeText = TimeTracker.makeDisplayTime(f);
                     textBuf.append(timeText);
                  }

                  String tasksStr = textBuf.toString();
                  String[] taskLines = splitLines(tasksStr, "            ", fm);

                  if (taskLines == null) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString("            " + tasksStr, currX, currY);
                     }
                     currY += lilGap;
                  } else {
                     int len = taskLines.length;
                     for (int i = 0; i < len; i++) {
                        checkPagination();
                        currY += incOffset;
                        if (doDraw) {
                           g.drawString(taskLines[i], currX, currY);
                        }
                     }
                     currY += lilGap;
                  }
               }
            } else {
               // Mode 1 lists each task with its total from getTaskMinutes, without grouping by
               // project.
               StringBuffer textBuf = new StringBuffer();
               List tasks = weekTotals.getAllTasks();
               Iterator iter = tasks.iterator();
               int count = 0;

               while (iter.hasNext()) {
                  String thisTask = (String) iter.next();
                  if (count++ != 0) {
                     textBuf.append(", ");
                  }
                  textBuf.append(ActivityManager.getTaskNickNameForKey(thisTask));
                  textBuf.append(" = ");
                  String timeText = TimeTracker.makeDisplayTime(weekTotals.getTaskMinutes(thisTask).floatValue());
                  textBuf.append(timeText);
               }

               String tasksStr = textBuf.toString();
               String[] taskLines = splitLines(tasksStr, "        ", fm);

               if (taskLines != null) {
                  int len = taskLines.length;
                  for (int i = 0; i < len; i++) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString(taskLines[i], currX, currY);
                     }
                  }
                  currY += lilGap;
               } else {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("        " + tasksStr, currX, currY);
                  }
                  currY += lilGap;
               }
            }
            // Week totals are only filled when totals are on, so clearing them is needed only
            // then.
            if (doWeekTotal) {
               weekTotals.clearAll(); // Clear between weeks.
            }
         }

         //----------------------------------
         // ---- DayTotal: ----
         //----------------------------------

         else if (localName.equals("DayTotal")) {
            // The collected text must be in hours:minutes form; makeFloatFromTotal turns it into
            // minutes.
            String total = buffer.toString();
            Float flt = makeFloatFromTotal(total);

            // A missing project is filed under the empty key and a missing task under Not
            // specified; when both are missing this first branch wins and the task key stays null.
            if (currProject == null) {
               timeMatrix.put("", currTask, flt);
               // Week and grand totals add the new minutes to what they already hold for the pair,
               // while the day matrix takes the value as given.
               if (doWeekTotal) {
                  float f = weekTotals.getTypeTaskMinutes("", currTask);
                  weekTotals.put("", currTask, new Float(flt.floatValue() + f));
               }
               if (doGrandTotal) {
                  float f = grandTotals.getTypeTaskMinutes("", currTask);
                  grandTotals.put("", currTask, new Float(flt.floatValue() + f));
               }

            } else if (currTask == null) {
               timeMatrix.put(currProject, "Not specified", flt);
               if (doWeekTotal) {
                  float f = weekTotals.getTypeTaskMinutes(currProject, "Not specified");
                  weekTotals.put(currProject, "Not specified", new Float(flt.floatValue() + f));
               }
               if (doGrandTotal) {
                  float f = grandTotals.getTypeTaskMinutes(currProject, "Not specified");
                  grandTotals.put(currProject, "Not specified", new Float(flt.floatValue() + f));
               }
            } else {
               timeMatrix.put(currProject, currTask, flt);
               if (doWeekTotal) {
                  float f = weekTotals.getTypeTaskMinutes(currProject, currTask);
                  weekTotals.put(currProject, currTask, new Float(flt.floatValue() + f));
               }
               if (doGrandTotal) {
                  float f = grandTotals.getTypeTaskMinutes(currProject, currTask);
                  grandTotals.put(currProject, currTask, new Float(flt.floatValue() + f));
               }
            }
            // Clearing the buffer stops text between elements from being collected.
            buffer = null;
         }

         //----------------------------------
         // ---- Day: ----
         //----------------------------------

         else if (localName.equals("Day")) {

            g.setFont(textFont);

            FontMetrics fm = g.getFontMetrics();
            int incOffset = fm.getHeight();

            // Mode 0 writes the day's project totals on a single line that is never wrapped.
            if (reportOn == 0) {
               StringBuffer textBuf = new StringBuffer("        ");
               List projs = timeMatrix.getAllTypes();
               Iterator iter = projs.iterator();
               int count = 0;

               // The text is built only while drawing; since this summary is always exactly one
               // line, skipping it on undrawn pages leaves the layout unchanged.
               while (iter.hasNext() && doDraw) {
                  String thisProj = (String) iter.next();
                  if (count++ != 0) {
                     textBuf.append(", ");
                  }
                  textBuf.append(ActivityManager.getActivityTypeNickNameForKey(thisProj));
                  textBuf.append(" = ");
                  String timeText = TimeTracker.makeDisplayTime(timeMatrix.getTypeMinutes(thisProj).floatValue());
                  textBuf.append(timeText);
               }

               checkPagination();
               currY += incOffset;
               if (doDraw) {
                  g.drawString(textBuf.toString(), currX, currY);
               }
               currY += lilGap;

            } else if (reportOn != 1) {
               List projs = timeMatrix.getAllTypes();
               Iterator iter = projs.iterator();
               int projCount = 0;

               while (iter.hasNext()) {
                  String projKey = (String) iter.next();
                  String projNN = ActivityManager.getActivityTypeNickNameForKey(projKey);

                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("        " + projNN + ":", currX, currY);
                     int textWidth = fm.stringWidth("        " + projNN + ": ");
                     currX += textWidth;
                     g.setFont(totalFont);
                     g.drawString(TimeTracker.makeDisplayTime(timeMatrix.getTypeMinutes(projKey).floatValue()), currX, currY);
                     g.setFont(textFont);
                     currX = xStart;
                  }
                  currY += lilGap;
                  //------------------------------

                  List tasks = timeMatrix.getAllTasks();
                  Iterator iter2 = tasks.iterator();
                  int count = 0;
                  StringBuffer textBuf = new StringBuffer();

                  while (iter2.hasNext()) {
                     String taskKey = (String) iter2.next();
                     String taskNN = ActivityManager.getTaskNickNameForKey(taskKey);
                     if (count++ != 0) {
                        textBuf.append(", ");
                     }
                     textBuf.append(taskNN);
                     textBuf.append(" = ");
                     float f = timeMatrix.getTypeTaskMinutes(projKey, taskKey);
                     if (f < 600) {
                        textBuf.append(" ");
                     }
                     String timeText = TimeTracker.makeDisplayTime(f);
                     textBuf.append(timeText);
                  }

                  String tasksStr = textBuf.toString();
                  String[] taskLines = splitLines(tasksStr, "            ", fm);

                  if (taskLines == null) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString("            " + tasksStr, currX, currY);
                     }
                     currY += lilGap;
                  } else {
                     int len = taskLines.length;
                     for (int i = 0; i < len; i++) {
                        checkPagination();
                        currY += incOffset;
                        if (doDraw) {
                           g.drawString(taskLines[i], currX, currY);
                        }
                     }
                     currY += lilGap;
                  }
               }
            } else {
               StringBuffer textBuf = new StringBuffer();
               List tasks = timeMatrix.getAllTasks();
               Iterator iter = tasks.iterator();
               int count = 0;

               while (iter.hasNext()) {
                  String thisTask = (String) iter.next();
                  if (count++ != 0) {
                     textBuf.append(", ");
                  }
                  textBuf.append(ActivityManager.getTaskNickNameForKey(thisTask));
                  textBuf.append(" = ");
                  String timeText = TimeTracker.makeDisplayTime(timeMatrix.getTaskMinutes(thisTask).floatValue());
                  textBuf.append(timeText);
               }

               String tasksStr = textBuf.toString();
               String[] taskLines = splitLines(tasksStr, "        ", fm);

               if (taskLines != null) {
                  int len = taskLines.length;
                  for (int i = 0; i < len; i++) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString(taskLines[i], currX, currY);
                     }
                  }
                  currY += lilGap;
               } else {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("        " + tasksStr, currX, currY);
                  }
                  currY += lilGap;
               }
            }

            // A Notes label is placed after every day, even when there is no note or notes are
            // excluded.
            g.setFont(textFont);
            checkPagination();
            fm = g.getFontMetrics();
            incOffset = fm.getHeight();
            currY += incOffset;
            if (doDraw) {
               g.drawString("        Notes:", currX, currY);
            }
            currY += lilGap;

            // Blank notes leave only the label; notes too wide for the line are wrapped with a
            // deeper indent.
            if (currNotes != null && !currNotes.trim().equals("")) {
               String[] noteLines = splitLines(currNotes, "            ", fm);

               if (noteLines != null) {
                  int len = noteLines.length;
                  for (int i = 0; i < len; i++) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString(noteLines[i], currX, currY);
                     }
                  }
               } else {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("            " + currNotes, currX, currY);
                  }
                  // Only the single-line case adds lilGap here, while wrapped notes go straight to
                  // the closing gap.
                  currY += lilGap;
               }
            }
            currY += lilGap;
            // Cleared so a day without a Notes element does not reuse the previous day's note.
            currNotes = null;
         } else if (localName.equals("Notes")) {
            // The buffer only exists when notes are included in the report.
            currNotes = buffer != null ? buffer.toString() : null;
            buffer = null;
         }
      }

      /**
       * Ignorable whitespace is dropped, so it never reaches the buffers.
       */
      public void ignorableWhitespace(char[] ch, int start, int end)
              throws SAXException {
      }

      public void skippedEntity(String name)
              throws SAXException {
      }

      /**
       * Draws some lines at the end of the report, and then the grand total
       * info.
       *
       * @throws SAXException Any SAX exception, possibly wrapping another exception.
       * @see org.xml.sax.ContentHandler#endDocument()
       */

      public void endDocument()
              throws SAXException {
         checkPagination();
         currY += megaGap;

         if (doDraw) {
            g.drawLine(currX, currY, currX + entireWidth - xStart * 2, currY);
         }

         currY += 2;

         if (doDraw) {
            g.drawLine(currX, currY, currX + entireWidth - xStart * 2, currY);
         }

         currY += bigGap;

         //----------------------------------
         // GrandTotals for DayTotals!
         // ---------------------------------

         g.setFont(heading3Font);
         FontMetrics fm = g.getFontMetrics();

         int incOffset = fm.getHeight();
         checkPagination();
         currY += incOffset;

         if (doDraw) {
            g.drawString("Grand Totals", currX, currY);
         }

         currY += lilGap;
         g.setFont(textFont);
         fm = g.getFontMetrics();
         incOffset = fm.getHeight();

         if (reportOn == 0) {
            StringBuffer textBuf = new StringBuffer();
            List projs = grandTotals.getAllTypes();
            Iterator iter = projs.iterator();
            int count = 0;

            while (iter.hasNext()) {
               String thisProj = (String) iter.next();
               if (count++ != 0) {
                  textBuf.append(", ");
               }
               textBuf.append(ActivityManager.getActivityTypeNickNameForKey(thisProj));
               textBuf.append(" = ");
               String timeText = TimeTracker.makeDisplayTime(grandTotals.getTypeMinutes(thisProj).floatValue());
               textBuf.append(timeText);
            }

            String projsStr = textBuf.toString();
            String[] projLines = splitLines(projsStr, "        ", fm);

            if (projLines != null) {
               int len = projLines.length;
               for (int i = 0; i < len; i++) {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString(projLines[i], currX, currY);
                  }
               }
               currY += lilGap;
            } else {
               checkPagination();
               currY += incOffset;
               if (doDraw) {
                  g.drawString("        " + projsStr, currX, currY);
               }
               currY += lilGap;
            }
         } else if (reportOn != 1) {
            List projs = grandTotals.getAllTypes();
            Iterator iter = projs.iterator();
            int projCount = 0;

            while (iter.hasNext()) {
               String projKey = (String) iter.next();
               String projNN = ActivityManager.getActivityTypeNickNameForKey(projKey);

               checkPagination();
               currY += incOffset;
               if (doDraw) {
                  g.drawString("        " + projNN + ":", currX, currY);
                  int textWidth = fm.stringWidth("        " + projNN + ": ");
                  currX += textWidth;
                  g.setFont(totalFont);
                  g.drawString(TimeTracker.makeDisplayTime(grandTotals.getTypeMinutes(projKey).floatValue()), currX, currY);
                  g.setFont(textFont);
                  currX = xStart;
               }
               currY += lilGap;

               //------------------------------

               List tasks = grandTotals.getAllTasks();
               Iterator iter2 = tasks.iterator();
               int count = 0;
               StringBuffer textBuf = new StringBuffer();

               while (iter2.hasNext()) {
                  String taskKey = (String) iter2.next();
                  String taskNN = ActivityManager.getTaskNickNameForKey(taskKey);
                  if (count++ != 0) {
                     textBuf.append(", ");
                  }
                  textBuf.append(taskNN);
                  textBuf.append(" = ");
                  float f = grandTotals.getTypeTaskMinutes(projKey, taskKey);
                  if (f < 600) {
                     textBuf.append(" ");
                  }
                  String timeText = TimeTracker.makeDisplayTime(f);
                  textBuf.append(timeText);
               }

               String tasksStr = textBuf.toString();
               String[] taskLines = splitLines(tasksStr, "            ", fm);

               if (taskLines == null) {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString("            " + tasksStr, currX, currY);
                  }
                  currY += lilGap;
               } else {
                  int len = taskLines.length;
                  for (int i = 0; i < len; i++) {
                     checkPagination();
                     currY += incOffset;
                     if (doDraw) {
                        g.drawString(taskLines[i], currX, currY);
                     }
                  }
                  currY += lilGap;
               }
            }
         } else {
            StringBuffer textBuf = new StringBuffer();
            List tasks = grandTotals.getAllTasks();
            Iterator iter = tasks.iterator();
            int count = 0;

            while (iter.hasNext()) {
               String thisTask = (String) iter.next();
               if (count++ != 0) {
                  textBuf.append(", ");
               }
               textBuf.append(ActivityManager.getTaskNickNameForKey(thisTask));
               textBuf.append(" = ");
               String timeText = TimeTracker.makeDisplayTime(grandTotals.getTaskMinutes(thisTask).floatValue());
               textBuf.append(timeText);
            }

            String tasksStr = textBuf.toString();
            String[] taskLines = splitLines(tasksStr, "        ", fm);

            if (taskLines != null) {
               int len = taskLines.length;
               for (int i = 0; i < len; i++) {
                  checkPagination();
                  currY += incOffset;
                  if (doDraw) {
                     g.drawString(taskLines[i], currX, currY);
                  }
               }
               currY += lilGap;
            } else {
               checkPagination();
               currY += incOffset;
               if (doDraw) {
                  g.drawString("        " + tasksStr, currX, currY);
               }
               currY += lilGap;
            }
         }

         // Only the first complete parse reports the page count; from then on breaks no longer
         // extend the page records.
         if (!haveRecordedPages) {
            reportHandler.setPageCount(getPageCount());
            haveRecordedPages = true;
         }

      }

      /**
       * Warnings are handled like errors: each ends the parse with a SAXException carrying the
       * line number, which render then reports.
       */
      public void warning(SAXParseException ex) throws SAXException {
         throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
      }

      public void error(SAXParseException ex) throws SAXException {
         throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
      }

      public void fatalError(SAXParseException ex) throws SAXException {
         throw new SAXException("Error parsing the XML file on line " + ex.getLineNumber() + ": " + ex.getMessage());
      }
   }

   /**
    * Checks for pagination, based on the current Y value, and records page
    * breaks. Also increments current element count.
    *
    * */

   private void checkPagination() {
      // In uncached mode each call is one step; reaching the step where the selected page begins
      // turns drawing on and moves the cursor to that page's top.
      if (!cacheImages) {
         elementCount++;
         if (elementCount == selectedElementCount) {
            doDraw = true;
            currY = yStart + headingGap;
         }
      }

      // The test runs before the caller advances currY, so with default margins the next line goes
      // to a new page once the cursor reaches 792 - 16 - 20 = 756.
      if (currY >= (entireHeight - yStart - pageBottomBarrier)) {

         if (!cacheImages) {
            if (!haveRecordedPages) {
               // On the first render the breaking step becomes the start of the next page; drawing
               // stops because only the step caught above can start the selected page.
               pageList.add(new Integer(elementCount));
            }
            doDraw = false;
         } else {
            // In cached mode the page counter alone decides whether the new page is the selected
            // one.
            currentPage++;
            doDraw = currentPage == selectedPage;
         }

         // During the first render each break moves drawing to a fresh blank page image, keeping
         // the current font and colour, and disposes the old target unless it is the caller's
         // graphics.
         if (!haveRecordedPages) {
            Font f = g.getFont();
            Color c = g.getColor();

            Image thisImg = createImage(entireWidth, entireHeight);
            pageCount++;
            if (g != renderGraphics) {
               g.dispose();
            }
            g = (Graphics2D) thisImg.getGraphics();
            setUpGraphics(g);
            g.setColor(c);
            g.setFont(f);
         }

         // Every new page starts below the heading space.
         currY = yStart + headingGap;
      }
   }

   /**
    * Sets up a <code>Graphics2D</code> so that it may be used for rendering.
    *
    * @param graphics The <code>Graphics</code> to set up.
    * */

   private void setUpGraphics(Graphics2D graphics) {
      // Antialiasing is turned on and the whole page painted white, so each target starts blank
      // with black as the drawing colour.
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(Color.white);
      graphics.fillRect(0, 0, entireWidth, entireHeight);
      graphics.setColor(Color.black);
   }

   /**
    * Converts a <code>String</code> form of the time in the time entry to a
    * <code>Float</code> for recording and keeping totals.
    *
    * @param total The <code>String</code> form of the time.
    * @return A <code>Float</code> containing the same time in absolute,
    * or minutes form.
    * */

   private Float makeFloatFromTotal(String total) {
      // Converts hours:minutes to minutes, so 2:30 gives 2 * 60 + 30 = 150; text without a colon
      // or with non-numeric parts throws, and render reports the failure.
      int colonLoc = total.indexOf(":");
      int hour = Integer.parseInt(total.substring(0, colonLoc)) * 60;
      int min = Integer.parseInt(total.substring(colonLoc + 1));
      float totalFlt = hour + min;

      return new Float(totalFlt);
   }

   /**
    * Normally, returns null, but if the text is too long at the specified
    * indentation, returns an array of lines.
    *
    * @param text   Text to be split.
    * @param indent Indentation value to be calculated for each line.
    * @param fm     FontMetrics for the string.
    * @return An array of lines, or null (no split required).
    * */

   private String[] splitLines(String text, String indent, FontMetrics fm) {
      // The whole text is measured with its indent; if it fits, callers draw it as one line.
      int stringWidth = fm.stringWidth(indent + text);
      if (stringWidth > maxStringWidth) {
         // get each word... // build up a stringBuffer until the line's too long
         // this is a crude method...


         StringBuffer chunkBuf = new StringBuffer(indent);
         StringBuffer lineBuf = new StringBuffer(indent);

         // Words are split on spaces, so runs of spaces collapse, and a single word wider than the
         // line is not broken.
         String[] words = split(text, " ");
         int len = words.length;

         // Each word but the last is added, and a line break follows it when the line so far plus
         // the next word would reach maxStringWidth; the next line then starts with the same
         // indent.
         for (int i = 0; i < len - 1; i++) {
            chunkBuf.append(words[i]);
            chunkBuf.append(" ");

            lineBuf.append(words[i]);
            lineBuf.append(" ");

            if ((fm.stringWidth(lineBuf.toString()) + fm.stringWidth(words[i + 1])) >= maxStringWidth) {
               chunkBuf.append(TimeWriter.lineSep);
               chunkBuf.append(indent);
               lineBuf.replace(0, lineBuf.length(), indent);
            }
         }

         chunkBuf.append(words[len - 1]);
         // Splitting on the line separator gives the lines, each already starting with the indent.
         return split(chunkBuf.toString(), TimeWriter.lineSep);

      } else {
         return null;
      }
   }

   /**
    * Splits a <code>String</code> into tokens using a StringTokenizer.
    *
    * @param text  The <code>String</code> to be parsed.
    * @param delim The list of delimiters to use, since StringTokenizer is used
    *              to parse the <code>String</code>.
    * @return The parsed <code>String</code>.
    * */

   private String[] split(String text, String delim) {
      // StringTokenizer treats each character of delim as a separator and drops empty tokens, so
      // the array holds only non-empty pieces.
      StringTokenizer tok = new StringTokenizer(text, delim);
      String[] retVal = new String[tok.countTokens()];
      int count = 0;
      while (tok.hasMoreTokens()) {
         retVal[count++] = tok.nextToken();
      }
      return retVal;
   }

   /**
    * Nulls out some stuff so it is ready for gc.
    *
    * */

   public void destroy() {
      // After this the canvas must not be painted or rendered again, since layout reads these
      // fields.
      report = null;
      heading = null;
      buffer = null;
      currProject = null;
      currTask = null;
      currNotes = null;
      timeMatrix = null;
      reportHandler = null;
      weekTotals = null;
      grandTotals = null;
      g = null;
      renderGraphics = null;
      pageList = null;
      preferredSize = null;
      currentImage = null;
   }
}
