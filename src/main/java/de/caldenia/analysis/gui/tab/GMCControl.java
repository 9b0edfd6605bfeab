/*
 * Collects the two settings of the geometric MST clustering algorithm, a clustering index and a
 * dimension, through option items built in initializePanel. setParameters hands their current
 * values to the algorithm, while the result attribute and group node options come from the base
 * class.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.GMCAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;

/**
 * control for geometric MST clustering
 */
public class GMCControl extends GroupClusteringControl<GMCAlgorithm> {

  private DropdownOptionItem<GMCAlgorithm.ClusteringIndex> indices;
  private IntegerOptionItem dimension;

  /**
   * @param name title
   * @param m {@link Mediator}
   * @param algo {@link GMCAlgorithm}
   */
  public GMCControl(final String name, final Mediator m, final GMCAlgorithm algo) {
    super(name, m, algo);
  }

  /*
   * (non-Javadoc)
   * @see de.caldenia.analysis.gui.tab.GroupClusteringControl#initializePanel()
   */
  @Override
  protected void initializePanel() {
    super.initializePanel();
    indices = new DropdownOptionItem<GMCAlgorithm.ClusteringIndex>(GMCAlgorithm.ClusteringIndex.values());
    addOptionItem(indices, "measure");

    dimension = new IntegerOptionItem(3, 3, 5);
    addOptionItem(dimension, "dimension");
  }

  @Override
  public void setParameters(final Network network) {
    // Both items are read at run time, so initializePanel must have run first or these fields are
    // still null; the base setParameters has an empty body, so not calling it changes nothing.
    getAlgo().setIndex(indices.getValue());
    getAlgo().setDimension(dimension.getValue());
  }
}
