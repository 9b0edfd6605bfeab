/*
 * Wraps the graph library's GraphWin-format IOHandler and reads and writes the network's Graph2D
 * directly, with no options and no layout after loading. The factory methods return fresh
 * instances rather than this one.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.calderio.graphml.serialization.IOHandler;

public class GWIOHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

  /**
   * The fully qualified name is needed because the library class has the same simple name as this
   * one.
   */
  private final IOHandler handler = new de.teltadex.algo.io.GWIOHandler();

  @Override
  public boolean canRead() {
    // Read and write capability come from the wrapped handler.
    return handler.canRead();
  }

  @Override
  public boolean canWrite() {
    return handler.canWrite();
  }

  @Override
  public String getFileFormatDescription() {
    return "LEDA GraphWin files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.gw";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] { "gw" };
  }

  @Override
  public void performWrite(OutputStream stream, Network network) throws IOException {
    handler.write(network.getGraph2D(), stream);
  }

  @Override
  public void read(InputStream stream, Network network) throws IOException {
    handler.read(network.getGraph2D(), stream);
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
    // Each call creates a new instance, each with its own inner handler.
    return new GWIOHandler();
  }

  @Override
  public OutputHandler getOutputHandler() {
    return new GWIOHandler();
  }

  @Override
  public void prepareWriteOnEDT(Network network) {
  }

  @Override
  public void cleanupWriteOnEDT(Network network) {
  }

}
