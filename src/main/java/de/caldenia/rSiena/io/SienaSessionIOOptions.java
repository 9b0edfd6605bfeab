/*
 * Holds the options for loading an RSiena session: the chosen file and a project name edited
 * through one string item of the option handler. The name starts as "sienaProject", follows each
 * edit through a listener on the item, is re-read from the item in doApply and is set back to that
 * default in doReset. The factory reads the file and the name when it builds an input handler.
 */
package de.caldenia.rSiena.io;

import de.caldenia.base.Network;
import de.caldenia.io.IOOptions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.editor.OptionItem;

/**
 * options for loading an RSiena session file
 * 
 */
public class SienaSessionIOOptions implements IOOptions {

  /**
   * Stays null until setFile is called.
   */
  private File m_file;
  private final OptionHandler m_optionHandler;
  private String m_projectName;
  
  public SienaSessionIOOptions(SienaSessionInputHandlerFactory f) {
    m_optionHandler = new OptionHandler(f.getFileFormatDescription()
        + " Options");


    OptionItem oi;

    // name of the siena project to be loaded
    oi = m_optionHandler.addStringItem("project name", "sienaProject");
    this.m_projectName = "sienaProject";
    oi.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // Copies each edit into the field, so getProjectName sees the new name even before doApply
        // runs; the cast expects the item to carry a String.
        m_projectName = (String) e.getNewValue();
      }
    });
  }
  
  public String getProjectName() {
    return m_projectName;
  }


  /**
   * {@inheritDoc}
   */
  public String getDialogID() {
    return "io.sienaSession.in";
  }

  /**
   * {@inheritDoc}
   */
  public OptionHandler getOptionHandler() {
    return m_optionHandler;
  }

  /**
   * {@inheritDoc}
   */
  public void setFile(File f) {
    this.m_file = f;
  }
  
  public File getFile(){
    return this.m_file;
  }

  /**
   * {@inheritDoc}
   */
  public void doApply(Object[] res) {
    // Looks the item up by its label, which must match the label given to addStringItem in the
    // constructor.
    m_projectName = m_optionHandler.getItem("project name").getStringValue();
  }

  /**
   * {@inheritDoc}
   */
  public void doReset() {
    // Changes only the field; the option item keeps the text it currently shows.
    m_projectName = "sienaProject";
  }

  /**
   * {@inheritDoc}
   */
  public void setNetwork(Network visualization) {
    
  }

  /**
   * {@inheritDoc}
   */
  public void retrieveConfiguration(Configuration config) {
  }

  /**
   * {@inheritDoc}
   */
  public void storeConfiguration(Configuration config) {
  }


}
