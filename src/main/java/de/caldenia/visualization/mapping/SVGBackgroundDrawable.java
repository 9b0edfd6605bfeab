package de.caldenia.visualization.mapping;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;

/**
 * Represents SVG image data as background drawable.
 */
public class SVGBackgroundDrawable extends BackgroundDrawable {

  private static Logger logger = Logger.getLogger(SVGBackgroundDrawable.class);

  private final PrintTranscoder transcoder;
  private final PageFormat pageFormat;

  /**
   * Create an SVG-based <code>BackgroundDrawable</code>.
   * 
   * @param drawingArea The area covered by the drawable
   * @param svgString The SVG image data.
   * @param name The svg name
   * @param z The z-order
   * @param layoutSpecific flag set if it is layout specific
   */
  public SVGBackgroundDrawable(final Rectangle drawingArea, final String svgString,
      final String name,
      final int z, final boolean layoutSpecific) {
    super(name, drawingArea);

    transcoder = new PrintTranscoder();
    pageFormat = new PageFormat();

    setZ(z);
    setLayoutSpecific(layoutSpecific);
    initDrawingArea(0, 0, 0, 0);

    final TranscoderInput input = new TranscoderInput(new StringReader(svgString));
    // The area of interest starts at the origin and takes the drawing area's size. The drawing
    // area's position is not used here.
    final Rectangle rect = new Rectangle(0, 0, drawingArea.width, drawingArea.height);
    transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_AOI, rect);
    // A null output only hands the document to the transcoder. This must happen before paint,
    // which prints from it.
    transcoder.transcode(input, null);

    final Paper paper = new Paper();
    // The imageable area matches the area of interest, so page 0 covers the whole image.
    paper.setImageableArea(0d, 0d, rect.width, rect.height);
    pageFormat.setPaper(paper);
  }

  /**
   * Paint SVG background drawable
   * 
   * @param g The graphics context
   */
  @Override
  public void paint(final Graphics2D g) {
    // Always page index 0, since a single document is printed.
    transcoder.print(g, pageFormat, 0);
  }

  /**
   * Gets the viewbox of the SVG.
   * 
   * @param svg The SVG image data.
   * @return A rectangle with the x, y, width and height of the viewBox, or null if it cannot be
   *         read.
   */
  public static Rectangle getViewBox(final String svg) {
    Rectangle viewBox = null;
    try {
      final String parser = XMLResourceDescriptor.getXMLParserClassName();
      final SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
      // The URI only names the document for the parser. The content comes from the string reader.
      final String uri = "http://www.example.org/diagram.svg";
      final SVGDocument doc = f.createSVGDocument(uri, new StringReader(svg));
      final String viewBoxString = doc.getRootElement().getAttribute("viewBox");
      int x = 0, y = 0, width = 0, height = 0;

      // Tokens are split on whitespace and commas. x and y must be integers, or a NumberFormatException makes
      // the result null. Width and height are rounded up, so "0 0 99.2 50" gives 0, 0, 100, 50.
      if (!viewBoxString.isEmpty()) {
        final StringTokenizer st = new StringTokenizer(viewBoxString, " \t\n\r\f,");
        final ArrayList<String> viewBoxList = new ArrayList<String>();

        while (st.hasMoreTokens()) {
          viewBoxList.add(st.nextToken());
        }

        if (viewBoxList.size() < 4) {
          logger.warn("the viewBox attribute of the BackgroundDrawable SVG has fewer than four values");
          return null;
        }

        x = Integer.valueOf(viewBoxList.get(0));
        y = Integer.valueOf(viewBoxList.get(1));
        width = (int) Math.ceil(Double.valueOf(viewBoxList.get(2)));
        height = (int) Math.ceil(Double.valueOf(viewBoxList.get(3)));
      } else {
        // Without a viewBox the origin is 0, 0. Width values with units such as "100px" fail to
        // parse and yield null.
        final String widthString = doc.getRootElement().getAttribute("width");
        final String heightString = doc.getRootElement().getAttribute("height");

        width = (int) Math.ceil(Double.valueOf(widthString));
        height = (int) Math.ceil(Double.valueOf(heightString));
      }

      viewBox = new Rectangle(x, y, width, height);
    } catch (final NumberFormatException e) {
      logger.warn("cannot read width and height or viewBox attributes from BackgroundDrawable SVG", e);
    } catch (final IOException e) {
      logger.warn("the stored background drawable is not a valid SVG", e);
    }

    // Returns null when the attributes cannot be parsed or the SVG cannot be read.
    return viewBox;
  }

}
