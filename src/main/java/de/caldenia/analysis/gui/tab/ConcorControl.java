/*
 * Adds a split-depth integer option after the centrality options and forwards it to Concor.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.Concor;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.IntegerOptionItem;

public class ConcorControl extends CentralityControl<Concor> {

  IntegerOptionItem splits;

  public ConcorControl(String title, Mediator mediator, Concor algo) {
    super(title, mediator, algo);
  }

  @Override
  public void initializePanel() {
    // Runs first so the inherited options are added before the split depth.
    super.initializePanel();
    splits = new IntegerOptionItem(1, 1, 10);
    addOptionItem(splits, "max split depth");
  }

  @Override
  public void setParameters(Network net) {
    // Sets the inherited parameters before the split depth.
    super.setParameters(net);
    getAlgo().setSplit(splits.getValue());
  }

}
