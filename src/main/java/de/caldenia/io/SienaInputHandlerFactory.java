/*
 * Creates SienaInputHandler instances from settings held in this factory. The edge codes and the
 * directed flag can be edited through an OptionHandler, whose items copy each change back into the
 * fields through property-change listeners. Each getInputHandler call passes the current settings
 * to a new handler, so later option changes do not affect handlers already created. The IOOptions
 * given to the dialog only supplies that option handler and a dialog ID; its other methods do
 * nothing.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.M.OptionHandler;

public class SienaInputHandlerFactory implements InputHandlerFactory {

  public SienaInputHandlerFactory() {

    // Field initializers run before this constructor body, so the items start with "1" and true.
    optionHandler = new OptionHandler(getFileFormatDescription() + " Options");
    OptionItem edgeTokenItem = optionHandler.addStringItem("Edge codes", edgeTokens);
    OptionItem directedItem = optionHandler.addBooleanItem("Directed", directed);
    
    edgeTokenItem.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // The new value goes straight into the field and is used by the next getInputHandler call.
        edgeTokens = (String) evt.getNewValue();
      }
    });
    
    directedItem.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        directed= (Boolean) evt.getNewValue();
      }
    });


    inputOptions = new IOOptions() {
      @Override
      public void storeConfiguration(Configuration c) {
      }

      @Override
      public void retrieveConfiguration(Configuration c) {
      }

      @Override
      public OptionHandler getOptionHandler() {
        return optionHandler;
      }

      @Override
      public String getDialogID() {
        return "io.siena";
      }

      @Override
      public void doApply(Object[] report) {
      }

      @Override
      public void doReset() {
      }

      @Override
      public void setFile(File f) {
      }

      @Override
      public void setNetwork(Network network) {
      }
    };
  }

  public InputHandler getInputHandler() {
    // nodeCount and missingEdgeTokens come only from the setters; the options dialog has no items
    // for them.
    return new SienaInputHandler(edgeTokens, directed, nodeCount, missingEdgeTokens);
  }

  public IOOptions getInputOptions() {
    return inputOptions;
  }

  public boolean isInputOptionsEnabled() {
    return true;
  }

  @Override
  public String getFileFormatDescription() {
    return "Siena files";
  }

  @Override
  public String getFileFormatID() {
    return "fileType.siena";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"dat"};
  }

  @Override
  public boolean isLayoutEnabled() {
    return false;
  }
  
  public void setEdgeTokens(String eT){
    edgeTokens = eT;
  }
  
  public void setMissingEdgeTokens(String mT){
    missingEdgeTokens = mT;
  }
  
  public void setDirected(boolean dir){
    directed = dir;
  }
  
  public void setNodeCount(int count){
    nodeCount = count;
  }

  private String edgeTokens = new String("1");
  private boolean directed = true;
  private final IOOptions inputOptions;
  private int nodeCount = Integer.MAX_VALUE;
  private String missingEdgeTokens = new String("9");
  private final OptionHandler optionHandler;
}
