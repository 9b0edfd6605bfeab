package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

/**
 * Card with no options. The algorithm runs with its own settings.
 */
public class SimpleAnalysisControl<T extends AnalysisAlgorithm> extends AbstractAnalysisControl<T> {

  /**
   * @param name
   * @param mediator
   * @param algorithm
   */
  public SimpleAnalysisControl(String name, Mediator mediator, T algorithm) {
    super(name, mediator, algorithm);
  }

  @Override
  protected void initializePanel() {
    // nothing to do.

  }

  @Override
  protected void setParameters(Network network) {
    // nothing to do.

  }

}
