/*
 * Deprecated card with no options that runs a wrapped analysis directly.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;

@Deprecated
public final class EmptyControl<T extends AnalysisAlgorithm> extends
    AbstractAlgorithmTaskCard {
  private final T algo;

  @Deprecated
  public EmptyControl(String title, Mediator mediator, T algo) {
    super(title,mediator);
    this.algo = algo;
  }

  @Override
  protected void initializePanel() {
    //nothing to see here
  }

  public T getAlgo() {
    return algo;
  }

  @Override
  protected void setParameters(Network network) {
    //nothing to do
  }

  @Override
  public void runAlgorithm(Network net) {
    // The network is bound before the analysis, and maps are disposed only after setToAttribute
    // has written the results.
    algo.setNetwork(net);
    algo.doAnalysis();
    algo.setToAttribute(null);
    algo.disposeMaps();
  }

}
