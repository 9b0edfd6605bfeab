/*
 * Configures a CorePeripheryNodeAlgorithm that it creates itself, using a method choice and a
 * thread count. toggleOptionItemsEnabled switches the thread count on or off according to the
 * chosen method, and setParameters hands both values to the algorithm.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.CorePeripheryNodeAlgorithm;
import de.caldenia.analysis.CorePeripheryNodeAlgorithm.Principle;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;

public class CorePeripheryNodeControl extends
    AbstractAnalysisControl<CorePeripheryNodeAlgorithm> {

  private DropdownOptionItem<Principle> principle;
  private DropdownOptionItem<Integer> parallelism;

  private static final String PRINCIPLE = "method";
  private static final String PARALLELISM = "number of threads";

  public CorePeripheryNodeControl(String title, Mediator mediator) {
    super(title, mediator, new CorePeripheryNodeAlgorithm());
  }

  @Override
  protected void initializePanel() {
    setTargetAttributeName("inCore");

    principle = new DropdownOptionItem<Principle>(Principle.values());
    addOptionItem(principle, PRINCIPLE);
    affectsOthers(principle);

    // Choices run from 1 to the processor count, e.g. {1, 2, 3, 4} on four processors; i - 1 maps
    // the one-based count onto the zero-based array.
    int proc = Runtime.getRuntime().availableProcessors();
    Integer[] parData = new Integer[proc];
    for (int i = 1; i <= proc; i++)
      parData[i - 1] = i;
    parallelism = new DropdownOptionItem<Integer>(parData);
    addOptionItem(parallelism, PARALLELISM);
    // Preselects with proc - 1, which is 3 on four processors.
    parallelism.setValue(proc - 1);
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    super.toggleOptionItemsEnabled();
    // Only SIMPLETRESH, TRESH and PEARSON enable the thread count; every other method disables it.
    switch (principle.getValue()) {
    case SIMPLETRESH:
    case TRESH:
    case PEARSON:
      parallelism.setEnabled(true);
      break;
    default:
      parallelism.setEnabled(false);
      break;
    }
  }

  @Override
  protected void setParameters(Network net) {
    getAlgo().setPrinciple(principle.getValue());
    getAlgo().setParallelism(parallelism.getValue());
  }

}
