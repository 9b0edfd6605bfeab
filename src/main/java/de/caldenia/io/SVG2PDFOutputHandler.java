/*
 * Converts a Graph2DView to PDF by streaming it through SVG. A daemon helper thread writes the SVG
 * into a pipe, while the calling thread reads the other end and transcodes it with the Apache FOP
 * PDFTranscoder. The pipe lets both steps run at once without holding the whole SVG in memory. The
 * helper stores any IOException instead of throwing it, and write rethrows it once conversion
 * ends.
 */
package de.caldenia.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.fop.configuration.ConfigurationException;
import org.apache.fop.configuration.DefaultConfiguration;
import org.apache.fop.svg.PDFTranscoder;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.Y.SVGIOHandler;


public class SVG2PDFOutputHandler {
  /**
   * setGraphView and setPOS must be called before the thread starts. The caller reads exception
   * after the transcoder has finished.
   */
  private class SVGIOHandlerThread implements Runnable {
    SVGIOHandler svgIOHandler;
    Graph2DView graphView;
    PipedOutputStream pos;
    IOException exception;

    public SVGIOHandlerThread() {
      this.svgIOHandler = new SVGIOHandler();
    }

    @Override
    public void run() {
      // The piped stream is closed when run ends, even on failure, so the reading side sees the
      // end of the SVG data.
      try {
        try (PipedOutputStream pipedOutputStream = pos;
            BufferedOutputStream bufferedOutputStream =
                new BufferedOutputStream(pipedOutputStream);) {

          write(graphView, bufferedOutputStream);
        }
      } catch (IOException e) {
        this.exception = e;
      }
    }

    public void write(Graph2DView gw, OutputStream out) throws IOException {
      svgIOHandler.prepare(gw);
      svgIOHandler.write((gw.getGraph2D()), out);
    }

    public void setGraphView(Graph2DView gw) {
      this.graphView = gw;
    }

    public void setPOS(PipedOutputStream pos) {
      this.pos = pos;
    }

    public IOException getException() {
      return exception;
    }
  }

  public void write(Graph2DView gw, OutputStream out) throws IOException {

    // a helper thread writes the SVG into a pipe, which is read and
    // converted to PDF here

    SVGIOHandlerThread svgIOHandlerThread = new SVGIOHandlerThread();
    PipedOutputStream pos = new PipedOutputStream();

    svgIOHandlerThread.setGraphView(gw);
    svgIOHandlerThread.setPOS(pos);

    Thread th =
        new Thread(svgIOHandlerThread, "SVG2PDF conversion helper daemon");
    // As a daemon thread, the helper does not keep the JVM running if it never finishes.
    th.setDaemon(true);

    // The pipe buffers 8 KiB; once that buffer is full, the helper blocks until the transcoder
    // reads more.
    try (PipedInputStream pis = new PipedInputStream(8 * 1024);
        BufferedInputStream bis = new BufferedInputStream(pis);) {

      // The pipe is connected before the helper starts, because writing to an unconnected
      // PipedOutputStream throws an IOException.
      pis.connect(pos);

      th.start();

      try {
        convertSVG2PDF(bis, out);
      } catch (TranscoderException e) {
        throw new IOException(e);
      } finally {
        // An exception thrown from this finally block replaces any TranscoderException wrapped
        // above, so a helper write error is the one reported.
        if (svgIOHandlerThread.getException() != null) {
          throw new IOException(svgIOHandlerThread.getException());
        }
        // The helper is interrupted if it is still running after the transcoder has returned.
        if (th.isAlive()) {
          th.interrupt();
        }
      }
    }
  }

  private static void convertSVG2PDF(InputStream in, OutputStream out) throws IOException,
      TranscoderException {
    PDFTranscoder t = new PDFTranscoder();

    // let the transcoder detect the available fonts
    DefaultConfiguration cfg = new DefaultConfiguration("cfg");
    DefaultConfiguration fontList = new DefaultConfiguration("fonts");
    DefaultConfiguration renewDefaultFonts =
        new DefaultConfiguration("auto-detect");

    // The tree is nested as cfg, fonts, auto-detect before configure reads it.
    fontList.addChild(renewDefaultFonts);
    cfg.addChild(fontList);
    try {
      // A configuration that FOP rejects is reported as IOException, in line with the other
      // failures of write.
      t.configure(cfg);
    } catch (ConfigurationException e) {
      throw new IOException(e);
    }
    TranscoderInput input = new TranscoderInput(in);

    t.transcode(input, new TranscoderOutput(out));
  }

  /**
   * Only the writing direction is supported.
   */
  public boolean canRead() {
    return false;
  }

  public boolean canWrite() {
    return true;
  }

  public String getFileFormatString() {
    return "Portable Document Format";
  }

  public String getFileNameExtension() {
    return "pdf";
  }

}
