/*
 * Loads an RSiena session into R and fills the Siena card from it. read ignores its stream and
 * network and queues the work on the Swing event thread. There it sets R's working directory to
 * the session file's folder, creates the R object "<cleaned name>.sienaData" with
 * sienaDataCreateFromSession, loads the project through ProjectLoader and passes the result to the
 * node, dyad and missing-value fill steps in that order. If either R call fails, it shows an error
 * dialog, logs the failure and skips every later step.
 */
package de.caldenia.rSiena.io;

import de.caldenia.base.Network;
import de.caldenia.io.InputHandler;
import de.caldenia.rSiena.ProjectLoader;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rconsole.RConnectionHandler;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REngine;

/**
 * the inputhandler
 * 
 */
public class SienaSessionInputHandler implements InputHandler {
  private static final Logger logger = Logger.getLogger(SienaSessionInputHandler.class);
  
  private final File sessionFile;
  private final String projectName;
    
  public SienaSessionInputHandler(File sessionFile, String projectName) {
    this.sessionFile = sessionFile;
    this.projectName = projectName;
  }

  @Override
  public boolean canRead() {
    // Always reports that it can read.
    return true;
  }

  @Override
  public void read(InputStream is, Network dataHolder) {
    // read returns before the load has run, and the dialogs and card updates happen on the event
    // thread.
    SwingUtilities.invokeLater(() -> {
    SienaConnector sienaConnector = SienaConnector.getInstance();
    if(sienaConnector != null){
      
      //first of set working directory in R:
      REngine engine = RConnectionHandler.getRConnection();
      // Backslashes become forward slashes so Windows paths work in R, e.g. a file in C:\data gets
      // the folder "C:/data".
      String workingDir = sessionFile.getParent().replace('\\','/');
      try{
        engine.parseAndEval("setwd('"+escapeRString(workingDir)+"')");
      } catch(Exception e){
        JOptionPane.showMessageDialog(null, "Could not set working directory in R.\n"+workingDir, "R error", JOptionPane.ERROR_MESSAGE);
        logger.error("can not set R working directory to "+workingDir +": "+e.getMessage(),e);
        return;
      }
      
      // Set before the R variable name is built from getCleanedProjectName on the next R call.
      sienaConnector.setProjectName(projectName);
      String sienaFileName = sessionFile.getAbsolutePath().replace('\\','/');
      
      try{
        // The cleaned name goes in unescaped as part of an R variable name, while the file and
        // model names are escaped as single-quoted string literals.
        engine.parseAndEval(sienaConnector.getCleanedProjectName() + ".sienaData <- sienaDataCreateFromSession(filename='"+ escapeRString(sienaFileName) +"',modelName = '"+escapeRString(projectName)+"')");
      }catch(Exception e){
        
        JOptionPane.showMessageDialog(null,
            "RSiena could not create siena data object. Check whether session file format is correct.",
            "R Error", JOptionPane.ERROR_MESSAGE);
        logger.error("can not create siena data object from session file in R: "+e.getMessage(),e);
        return;
      } 
      
      
      ProjectLoader loader = new ProjectLoader(engine);
      HashMap map = loader.loadProject(projectName);
      sienaConnector.getSienaCard().fillNodeAttributes(map);
      sienaConnector.getSienaCard().fillDyadAttributes(map);
      sienaConnector.getSienaCard().fillMissings(map);
    }
    });
  }

  // escapes a value for use inside a single-quoted R string literal
  private static String escapeRString(String value) {
    // Backslashes are doubled first so the backslashes added before quotes are not doubled again;
    // a\b becomes a\\b and it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }

}
