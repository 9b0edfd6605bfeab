/*
 * Deprecated control for the plain Girvan Newman clustering that offers a directed flag and a
 * cut-off-by-highest-modularity flag. Both are forwarded in setParameters after the base class's
 * empty parameter step.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.GirvanNewmanClustering;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * 
 * control for the Girvan Newman Clustering
 * 
 */
@Deprecated
public class GirvanNewmanClusteringControl extends GroupClusteringControl<GirvanNewmanClustering> {

  private final BooleanOptionItem directed = new BooleanOptionItem();
  private final BooleanOptionItem modularity = new BooleanOptionItem();

  public GirvanNewmanClusteringControl(final String name, final Mediator m, final GirvanNewmanClustering gnc) {
    super(name, m, gnc);
  }

  @Override
  public void setParameters(final Network network) {
    super.setParameters(network);
    getAlgo().setIsDirected(directed.getValue());
    getAlgo().setCutOffByHighestModularity(modularity.getValue());
  }

  @Override
  protected void initializePanel() {
    super.initializePanel();
    // The modularity cut-off is switched on once the panel is built, while directed keeps the
    // option item's own default.
    modularity.setValue(true);
    addOptionItem(directed, "directed");
    addOptionItem(modularity, "modularity");
  }
}
