/*
 * Two hooks that take the same Configuration object, one to write settings into it and one to read
 * them back.
 */
package de.caldenia.util;

import org.apache.commons.configuration2.Configuration;

/**
 * A part of the program that keeps settings in the configuration: it reads them on start and
 * writes them back on exit.
 */
public interface ConfigurationHolder {

  void storeConfiguration(Configuration config);

  void retrieveConfiguration(Configuration config);

}
