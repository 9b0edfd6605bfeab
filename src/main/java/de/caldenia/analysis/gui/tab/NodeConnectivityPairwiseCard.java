/*
 * Card for pairwise node connectivity with no options of its own: initializePanel adds nothing and
 * setParameters passes nothing, so the algorithm given to the constructor runs with whatever
 * settings it already holds, and getURL returns a fixed identifier.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.NodeConnectivityPairwise;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

public class NodeConnectivityPairwiseCard extends AbstractAnalysisControl<NodeConnectivityPairwise> {

  /**
   * Constructor.
   * 
   * @param name
   *          name of card
   * @param mediator
   * @param pairwise
   */
  public NodeConnectivityPairwiseCard(String name, Mediator mediator, NodeConnectivityPairwise pairwise) {

    super(name, mediator, pairwise);
  }

  @Override
  protected void initializePanel() {
  }

  @Override
  protected void setParameters(Network network) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getURL() {
    return "Node_Connectivity";
  }


}
