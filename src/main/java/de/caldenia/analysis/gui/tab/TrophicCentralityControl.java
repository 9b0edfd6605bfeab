/*
 * Extends the centrality panel with one checkbox for ignoring loops, checked by default, and
 * forwards its state to the algorithm after the base parameters are set.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.TrophicCentrality;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * controls Trophic Centrality GUI
 */
public class TrophicCentralityControl extends CentralityControl<TrophicCentrality> {

  private BooleanOptionItem ignoreLoopsBox;

  /**
   * controls Trophic Centrality GUI
   */
  public TrophicCentralityControl(String name, Mediator m, TrophicCentrality algo) {
    super(name, m, algo);
  }

  @Override
  public void initializePanel() {
    super.initializePanel();
    ignoreLoopsBox = new BooleanOptionItem();
    ignoreLoopsBox.setValue(true);
    addOptionItem(ignoreLoopsBox, "ignore loops");
  }

  @Override
  public void setParameters(Network n) {
    super.setParameters(n);
    // The checkbox is read on every run, so a change takes effect the next time the analysis is
    // applied.
    getAlgo().setIgnoreLoops(ignoreLoopsBox.getValue());
  }

}
