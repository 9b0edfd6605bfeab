/*
 * The contract for format-specific option dialogs: build an OptionHandler, receive the file and
 * network, apply or reset the chosen values, and store or restore them through a Configuration.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.File;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.OptionHandler;

public interface IOOptions {

  public OptionHandler getOptionHandler();

  public void setFile(File file);

  public void doApply(Object[] options);

  public void doReset();

  public String getDialogID();

  public void setNetwork(Network network);

  public void storeConfiguration(Configuration config);

  public void retrieveConfiguration(Configuration config);

}
