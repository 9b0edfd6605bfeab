/*
 * Reads and writes VSN files by delegating to a GWIOHandler, plugging in a VSNParameterParser or
 * VSNParameterEncoder built for the given network. After a read, the node and edge label
 * attributes are set from configuration entries. The class also holds a fixed palette of 18
 * colors, with one lookup from index to color and one from any color to the nearest palette index.
 * The factory methods return a new VSNIOHandler on each call.
 */
package de.caldenia.io;

import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VSNIOHandler implements InputHandler, InputHandlerFactory, OutputHandler,
    OutputHandlerFactory {
  /**
   * A color's palette index is its position in this array, so 0 is white and 1 is black.
   */
  private static final Color[] CALDENIA_COLORS = new Color[] {Color.white, Color.black, Color.red,
      Color.green, Color.blue, Color.yellow, new Color(255, 0, 255), Color.cyan,
      new Color(160, 0, 0), new Color(0, 160, 0), new Color(160, 160, 0), new Color(160, 0, 160),
      new Color(0, 160, 160), new Color(0x60, 0x90, 0xf0), new Color(0xdc, 0xdc, 0xdc),
      new Color(0xaf, 0xaf, 0xaf), new Color(0x80, 0x80, 0x80), new Color(0xff, 0xff, 0xe6)};

  public static Color parseCaldeniaColor(int colorIndex) {
    // Indices outside the palette, including negative ones, fall back to black; for example, 18
    // returns Color.BLACK.
    if (0 <= colorIndex && colorIndex < CALDENIA_COLORS.length) {
      return CALDENIA_COLORS[colorIndex];
    }
    return Color.BLACK;
  }

  /**
   * Uses Euclidean distance over red, green and blue and ignores alpha. The strict comparison
   * keeps the lower index on ties. For example, (250,250,250) is about 8.66 from white and about
   * 21.2 from the last entry, so it returns 0.
   */
  public static int getNearestColorIndex(Color color) {
    int minDistIndex = 0;
    double minDist = Double.MAX_VALUE;
    for (int i = 0; i < CALDENIA_COLORS.length; i++) {
      Color currColor = parseCaldeniaColor(i);
      double dist =
          Math.sqrt(Math.pow(color.getRed() - currColor.getRed(), 2)
              + Math.pow(color.getGreen() - currColor.getGreen(), 2)
              + Math.pow(color.getBlue() - currColor.getBlue(), 2));
      if (dist < minDist) {
        minDist = dist;
        minDistIndex = i;
      }
    }
    return minDistIndex;
  }

  /**
   * Each instance owns one GWIOHandler and sets its parser or encoder right before each read or
   * write, so the network-specific helper always matches the current call.
   */
  private final de.teltadex.algo.io.GWIOHandler handler = new de.teltadex.algo.io.GWIOHandler();

  @Override
  public boolean canRead() {
    return handler.canRead();
  }

  @Override
  public boolean canWrite() {
    return handler.canWrite();
  }

  @Override
  public String getFileFormatDescription() {
    return "caldenia 1.0 files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.vsn";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"vsn"};
  }

  @Override
  public void performWrite(OutputStream outstream, Network network) throws IOException {
    // The encoder is bound to this network before the graph is written.
    handler.setParameterEncoder(new VSNParameterEncoder(network));
    handler.write(network.getGraph2D(), outstream);
  }

  @Override
  public void read(InputStream inStream, Network network) throws IOException {
    handler.setParameterParser(new VSNParameterParser(network));
    handler.read(network.getGraph2D(), inStream);
    // Labels are assigned only after the graph and its attributes have been read.
    network.getNodeAttributeManager().setLabelAttribute(
        ConfigurationManager.getString("attributes.vsnLabel"));
    network.getEdgeAttributeManager().setLabelAttribute(
        ConfigurationManager.getString("attributes.vsnValue"));
  }

  @Override
  public boolean isLayoutEnabled() {
    return true;
  }

  @Override
  public IOOptions getOutputOptions() {
    return null;
  }

  @Override
  public boolean isOutputOptionsEnabled() {
    return false;
  }

  @Override
  public IOOptions getInputOptions() {
    return null;
  }

  @Override
  public boolean isInputOptionsEnabled() {
    return false;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }

  @Override
  public InputHandler getInputHandler() {
    // A new handler per request gives each read its own GWIOHandler and parser.
    return new VSNIOHandler();
  }

  @Override
  public OutputHandler getOutputHandler() {
    // A new handler per request gives each write its own GWIOHandler and encoder.
    return new VSNIOHandler();
  }

  @Override
  public void prepareWriteOnEDT(Network network) {}

  @Override
  public void cleanupWriteOnEDT(Network network) {}

}
