/*
 * Offers the transitive reduction transformation with no options, since both the panel setup and
 * the parameter step are empty.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.transformation.edgeTransformation.TransitiveReduction;

/**
 * class TransitiveReductionControl.
 *
 */
public class TransitiveReductionControl extends AbstractTransformationControl<TransitiveReduction> {
  
  
public TransitiveReductionControl(String name, Mediator mediator,
      TransitiveReduction algo) {
  super(name, mediator, algo, false);
}

  /**
   * Sets nothing, so the algorithm runs in its constructed state.
   */
  @Override
  protected void setParameters(Network net) {
    
  }

  @Override
  protected void initializePanel() {
    
  }

  @Override
  public String getURL() {
    return "Transitive_Reduction";
  }

}
