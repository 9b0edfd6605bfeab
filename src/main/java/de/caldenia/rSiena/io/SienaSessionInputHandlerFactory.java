/*
 * Offers RSiena session files for import under four extensions and keeps one options object for
 * all loads. Each call to getInputHandler copies that object's current file and project name into
 * a new handler.
 */
package de.caldenia.rSiena.io;

import de.caldenia.io.IOOptions;
import de.caldenia.io.InputHandler;
import de.caldenia.io.InputHandlerFactory;

/**
 * inputfactory that should be triggered when rSienaSession files are imported
 * 
 *
 */
public class SienaSessionInputHandlerFactory implements InputHandlerFactory {

  /**
   * Built during field initialization with this factory; the options read only the format
   * description from it, which is a constant.
   */
  SienaSessionIOOptions m_inputOptions = new SienaSessionIOOptions(this);

  public IOOptions getInputOptions() {
    return m_inputOptions;
  }

  public boolean isInputOptionsEnabled() {
    return true;
  }

  public String getFileFormatDescription() {
    return "RSiena session files";
  }

  public String getFileFormatID() {
    return "fileType.rSienaSession";
  }

  public String[] getFileNameExtensions() {
    return new String[] { "csv", "txt", "dat", "prn" };
  }

  public boolean isLayoutEnabled() {
    return true;
  }

  public boolean doLayoutAfterLoading() {
    return false;
  }
  

  public InputHandler getInputHandler() {
    return new SienaSessionInputHandler(m_inputOptions.getFile(), m_inputOptions.getProjectName());
  }
  

}
