package org.calderio.graphml.svg;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Y.SVGIOHandler;

/**
 * Writer which creates an svgz file, i.e. a gzip-compressed svg document.
 */
public class SVGZWriter extends SVGIOHandler {
  /**
   * Used to retrieve simple name for this writer.
   */
  public String getFileFormatString() {
    return "SVGZ Format";
  }
    
  /**
   * Used to get the extension used on svgz files.
   */
  public String getFileNameExtension() {
    return "svgz";
  }

  /**
   * Saves the given <code>graph</code> to the
   * <code>ouputStream</code>. This method delegates to the
   * write method of its super class, which creates an svg document.
   * This document is then compressed to the give output stream.
   */
  public void write( Graph2D graph, OutputStream ouputStream ) throws IOException {
    // Only the gzip stream is created here. The caller's stream is not closed and remains the
    // caller's to close.
    GZIPOutputStream gzout = new GZIPOutputStream( ouputStream );
    super.write( graph, gzout );
    // finish writes the remaining compressed data and the gzip trailer without closing the
    // underlying stream. Without it, the output is truncated.
    gzout.finish();
  }
}
