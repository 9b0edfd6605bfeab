/*
 * Declares a write in three calls, prepare, perform and cleanup, each given the same Network, with
 * only performWrite touching the stream.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputHandler {

  boolean canWrite();

  void prepareWriteOnEDT(Network network);

  void performWrite(OutputStream outstream, Network network) throws IOException;

  void cleanupWriteOnEDT(Network network);

}
