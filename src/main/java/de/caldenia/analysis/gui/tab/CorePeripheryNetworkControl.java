/*
 * Offers a choice of core-periphery method and passes it, along with the target name, to a
 * CorePeripheryNetworkAlgorithm that the control creates for itself.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.CorePeripheryNetworkAlgorithm;
import de.caldenia.analysis.CorePeripheryNetworkAlgorithm.Principle;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;

public class CorePeripheryNetworkControl extends
    AbstractAnalysisControl<CorePeripheryNetworkAlgorithm> {

  private DropdownOptionItem<Principle> principle;

  private static final String PRINCIPLE = "method";

  public CorePeripheryNetworkControl(String title, Mediator mediator) {
    super(title, mediator, new CorePeripheryNetworkAlgorithm());
  }

  @Override
  protected void initializePanel() {
    // Default result name, which the user can change.
    setTargetAttributeName("CoreDistance");

    // Every Principle constant is offered.
    principle = new DropdownOptionItem<Principle>(Principle.values());
    addOptionItem(principle, PRINCIPLE);
    affectsOthers(principle);
  }

  @Override
  protected void setParameters(Network net) {
    getAlgo().setPrinciple(principle.getValue());
    // The target name is passed as the network attribute name for the algorithm.
    getAlgo().setNetAttributeName(getTargetAttributeName());
  }

}
