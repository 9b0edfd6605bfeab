/*
 * Supplies an OutputHandler together with its optional output options.
 */
package de.caldenia.io;

public interface OutputHandlerFactory extends IOHandlerInterface {

  IOOptions getOutputOptions();

  boolean isOutputOptionsEnabled();

  OutputHandler getOutputHandler();

}
