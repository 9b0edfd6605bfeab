/*
 * Uses the inherited centrality options unchanged for the DAG longest path algorithm and adds only
 * its help page key.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.DAGLongestPath;
import de.caldenia.base.Mediator;

import org.apache.log4j.Logger;

public class DAGLongestPathCard extends CentralityControl<DAGLongestPath> {

  @SuppressWarnings("unused")
  private static final String GRAPH_NOT_ACYCLIC = "the given graph is not acyclic";
  @SuppressWarnings("unused")
  private static Logger logger = Logger.getLogger(DAGLongestPathCard.class);

  public DAGLongestPathCard(String title, Mediator mediator, DAGLongestPath algo) {
    super(title, mediator, algo);
  }

  @Override
  public String getURL() {
    // Page key returned to callers of getURL.
    return "DAG_Longest_Path";
  }

}
