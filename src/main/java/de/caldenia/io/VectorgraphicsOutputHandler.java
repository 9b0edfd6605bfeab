package de.caldenia.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFrame;

import org.calderio.graphml.serialization.IOHandler;
import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsio.swf.SWFGraphics2D;
import org.calderio.graphml.P.AntiAliasing;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

/**
 * This class handles the export of the graph in vector graphics format. Currently, EPS, SWF and EMF output is
 * supported.
 */
public class VectorgraphicsOutputHandler extends IOHandler {

  private final ImageOutputHandlerFactory.FileFormat fileFormat;
  private boolean alias;
  JFrame frame;
  private final boolean showExportView = false;
  private final boolean retainExport = false;

  public VectorgraphicsOutputHandler(ImageOutputHandlerFactory.FileFormat fileFormat) {
    this.fileFormat = fileFormat;
    // Antialiasing is on until setAntialiasingEnabled(false) is called.
    alias = true;
  }

  public boolean isAntialiasingEnabled() {
    return this.alias;
  }

  public void setAntialiasingEnabled(boolean alias) {
    this.alias = alias;
  }

  /**
   * Get a string representation of the encoded format, e.g. "EPS Documents"
   * 
   * @return format name
   */
  @Override
  public String getFileFormatString() {
    // An unlisted format yields an empty name rather than an exception.
    switch (this.fileFormat) {
    case EPS:
      return "EPS Documents";
    case EMF:
      return "EMF Images";
    case PDF:
      return "PDF Documents";
    case SVG:
      return "SVG Images";
    case SWF:
      return "SWF Images";
    default:
      return "";
    }
  }

  /**
   * Get a preferred filename extension for this encoding, e.g. "emf"
   * 
   * @return encoding extension
   */
  @Override
  public String getFileNameExtension() {
    // Every branch returns a one-element array, so index 0 always exists; an unlisted format gives
    // "".
    return getFileNameExtensions()[0];
  }

  /**
   * Get preferred filename extensions for this encoding, e.g. "emf"
   * 
   * @return encoding extensions
   */
  public String[] getFileNameExtensions() {
    switch (this.fileFormat) {
    case EPS:
      return new String[] { "eps" };
    case EMF:
      return new String[] { "emf" };
    case PDF:
      return new String[] { "pdf" };
    case SVG:
      return new String[] { "svg" };
    case SWF:
      return new String[] { "swf" };
    default:
      return new String[] { "" };
    }
  }

  /**
   * Reading graphs of specific encodings is not supported by this implementation.
   */
  @Override
  public boolean canRead() {
    return false;
  }

  /**
   * Writing graphs is supported by this implementation.
   */
  @Override
  public boolean canWrite() {
    return true;
  }

  /**
   * This operation is not supported by this implementation.
   * 
   * @throws UnsupportedOperationException
   */
  @Override
  public void read(Graph2D graph, InputStream in) {
    throw new UnsupportedOperationException("Operation not supported.");
  }

  /**
   * This operation does not take a graph parameter in Vector Graphics format. Instead just the current view of the
   * graph will be exported.
   */
  @Override
  public void write(Graph2D graph, OutputStream out) {
    // The current view must be an "as"; any other view type makes this cast throw
    // ClassCastException.
    write(graph.getCurrentView(), out);
  }

  /**
   * This operations writes the view to <tt>out</tt>'s <tt>OutputStream</tt>.
   */
  public void write(Graph2DView view, OutputStream out) {
    exportView(out, view);
  }

  private void exportView(OutputStream out, Graph2DView view) {
    // get VectorGraphics instance according to the file format
    VectorGraphics g = getVectorGraphics(out, view);
    // The alias choice is applied to g before startExport, so it is already in place when view.a
    // paints.
    if (this.alias)
      AntiAliasing.enable(g);
    else
      AntiAliasing.disable(g);
    // Painting must sit between startExport and endExport; these bracket the document that is
    // written to out.
    g.startExport();
    view.paintVisibleContent(g);
    g.endExport();
  }

  /*
   * Auxiliary method that returns the vector Graphics object
   * related to the current file format. The VectorGraphics object can then 
   * be used to print to the graph to a file. For all currently supported
   *  file formats (EPS, SWF and EMF) this is achieved by using the FreeHep
   *  library. See the FreeHep documentation for more information.
   */
  private VectorGraphics getVectorGraphics(OutputStream out, Graph2DView view) {
    // Any format other than EPS or SWF is written through EMFGraphics2D. All three use the view's
    // size as the drawing size.
    VectorGraphics vectorGraphics;
    switch (this.fileFormat) {
    case EPS: {
      EPSGraphics2D psGraphics2D = new EPSGraphics2D(out, view.getSize());
      Properties props = new Properties();
      // EPS output gets an A5 page size in addition to the view-sized drawing area.
      props.setProperty("PageSize", "A5");
      psGraphics2D.setProperties(props);
      vectorGraphics = psGraphics2D;
      break;
    }
    case SWF:
      vectorGraphics = new SWFGraphics2D(out, view.getSize());
      break;
    default:
      vectorGraphics = new EMFGraphics2D(out, view.getSize());
      break;
    }
    return vectorGraphics;
  }
}
