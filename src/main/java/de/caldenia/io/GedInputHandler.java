/*
 * Read-only handler for Gedcom files. It passes the whole Network to a GedcomHandler built around
 * a GraphML handler, and offers no options. Layout is enabled, but it is not run automatically
 * after loading.
 */
package de.caldenia.io;

import de.caldenia.base.Network;
import de.caldenia.io.genealogy.GedcomHandler;
import de.caldenia.io.graphml.GraphMLIOHandler;

import java.io.IOException;
import java.io.InputStream;

public class GedInputHandler implements InputHandler, InputHandlerFactory {

  /**
   * The GedcomHandler is constructed with its own GraphMLIOHandler.
   */
  private final GedcomHandler handler = new GedcomHandler(new GraphMLIOHandler());

  @Override
  public final boolean canRead() {
    return handler.canRead();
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
  public void read(InputStream stream, Network network) throws IOException {
    // The whole network is passed here, not only its Graph2D.
    handler.read(network, stream);
  }

  @Override
  public String getFileFormatDescription() {
    return "Gedcom files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.ged";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] { "ged" };
  }

  @Override
  public boolean isLayoutEnabled() {
    return true;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }

  @Override
  public InputHandler getInputHandler() {
    return this;
  }

}
