/*
 * Exposes a BarycenterLayouter as a layout card with one iteration-count option: initializePanel
 * creates the field, and setParameters copies its current value into the layouter before a run.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.IterationsOptionItem;
import de.caldenia.visualization.layout.stress.BarycenterLayouter;

public class BarycenterCard extends AbstractLayoutAlgorithmCard<BarycenterLayouter> {

  private static final String NUMBER_OF_ITERATIONS = "number of iterations";
  private static final int DEFAULT_NUMBER_OF_ITERATIONS = 250;

  private IterationsOptionItem numberOfIterationsField;

  public BarycenterCard(String name, Mediator m) {
    super(name, m, new BarycenterLayouter());
  }

  @Override
  protected void setParameters(Network n) {
    algorithm.setNumberOfIterations(numberOfIterationsField.getValue());
  }

  @Override
  protected void initializePanel() {
    numberOfIterationsField = new IterationsOptionItem(DEFAULT_NUMBER_OF_ITERATIONS);
    addOptionItem(numberOfIterationsField, NUMBER_OF_ITERATIONS);
  }

  @Override
  public boolean requiresSelection() {
    return true;
  }

}
