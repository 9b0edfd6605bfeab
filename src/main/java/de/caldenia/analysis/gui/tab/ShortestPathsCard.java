package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.ShortestPathsAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * Card for the shortest paths card.
 */
public class ShortestPathsCard
    extends
    CentralityControl<ShortestPathsAlgorithm> {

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
  public ShortestPathsCard(String name, Mediator mediator, ShortestPathsAlgorithm components) {
    super(name, mediator, components);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initializePanel() {
    // Inherited centrality options come first, and the direction checkbox is added after them.
    super.initializePanel();
    considerDirection = new BooleanOptionItem();
    considerDirection.setValue(true);
    addOptionItem(considerDirection, "directed");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameters(Network network) {
    // The inherited centrality parameters are set first, then the direction flag.
    super.setParameters(network);
    getAlgo().setDirected(considerDirection.getValue());
  }

}
