package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.CatijAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * Adds a "directed" checkbox, checked by default, to the centrality card. Its value goes to the
 * CatijAlgorithm through setDirected after the parent's parameters are set.
 */
public class CatijCard extends CentralityControl<CatijAlgorithm>{
  
  BooleanOptionItem considerDirection;

  public CatijCard(String title, Mediator mediator, CatijAlgorithm algo) {
    super(title, mediator, algo);
  }
  
  @Override
  public void initializePanel(){
    super.initializePanel();
    this.considerDirection = new BooleanOptionItem();
    considerDirection.setValue(true);
    
    this.addOptionItem(considerDirection,"directed");
  }

  @Override
  public void setParameters(Network workingNetwork) {
    super.setParameters(workingNetwork);
    getAlgo().setDirected(considerDirection.getValue());
  }
}
