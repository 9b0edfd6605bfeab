/*
 * Saves and loads a Network as a single Java-serialized SolneDex object, converting through
 * SolneDexConnector with "id" in both directions. One instance acts as its own factory, input
 * handler and output handler. It keeps no state between calls and offers no options.
 */
package de.caldenia.io;

import de.caldenia.base.Network;
import de.caldenia.ext.SolneDexConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import solnedex.SolneDex;

public class SolneDexIOHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

  @Override
  public String getFileFormatDescription() {
    return "serialized SolneDex's";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.serializedSolneDex";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"solnedex"};
  }

  @Override
  public boolean isLayoutEnabled() {
    return false;
  }

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public boolean canWrite() {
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
    // Asks for a layout to run after a network is loaded.
    return true;
  }

  @Override
  public InputHandler getInputHandler() {
    return this;
  }

  @Override
  public OutputHandler getOutputHandler() {
    return this;
  }

  @Override
  public void prepareWriteOnEDT(Network network) {
  }

  @Override
  public void performWrite(OutputStream outstream, Network network) throws IOException {
    // Closing oout in the finally block also closes outstream, even when conversion or
    // serialization fails.
    ObjectOutputStream oout = new ObjectOutputStream(outstream);
    try {
      // The network is converted to a SolneDex before serialization, using the same "id" argument
      // that read passes.
      oout.writeObject(SolneDexConnector.createSolneDex(network, "id"));
    } finally {
      oout.close();
    }
  }

  @Override
  public void cleanupWriteOnEDT(Network network) {
  }

  @Override
  public void read(InputStream inStream, Network network) throws IOException {
    ObjectInputStream oin = new ObjectInputStream(inStream);
    // Only classes in the solnedex and java packages and their subpackages may be
    // deserialized; every other class is rejected.
    oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("solnedex.**;java.**;!*"));
    try {
      // A class rejected by the filter makes readObject throw InvalidClassException, which reaches
      // the caller as an IOException.
      SolneDexConnector.createNetwork((SolneDex) oin.readObject(), "id", network);
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    } finally {
      oin.close();
    }
  }}
