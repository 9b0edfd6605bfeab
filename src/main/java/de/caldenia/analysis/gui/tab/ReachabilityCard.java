package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.connectedness.ReachabilityAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * Card for the connectedness component algorithm.
 */
public class ReachabilityCard
    extends
    AbstractAnalysisControl<ReachabilityAlgorithm> {

  /**
   * Whether edge direction is respected. It is on by default.
   */
  BooleanOptionItem considerDirection;

  /**
   * Constructor.
   * 
   * @param name
   *          name of this analysis card
   * @param mediator
   *          base mediator
   * @param components
   *          The algorithm we control.
   */
  public ReachabilityCard(String name, Mediator mediator, ReachabilityAlgorithm components) {
    super(name, mediator, components);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initializePanel() {

    considerDirection = new BooleanOptionItem();
    considerDirection.setValue(true);
    addOptionItem(considerDirection, "directed");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameters(Network network) {
    // Only the direction flag is passed. The network is not set here.
    getAlgo().setDirected(considerDirection.getValue());
  }

}
