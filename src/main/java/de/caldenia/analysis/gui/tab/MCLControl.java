package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.MarkovClusteringAlgorithm;
import de.caldenia.base.Mediator;

/**
 * control card for markov clustering algorithm
 */
public class MCLControl extends GroupClusteringControl<MarkovClusteringAlgorithm> {

  /**
   * @param name
   * @param mediator
   * @param algorithm
   */
  public MCLControl(String name, final Mediator mediator, final MarkovClusteringAlgorithm algorithm) {
    super(name, mediator, algorithm);
  }

  @Override
  protected void initializePanel() {
    super.initializePanel();
    // Adds only the edge weight selection to the group clustering options.
    addWeightComboBox();
  }

}
