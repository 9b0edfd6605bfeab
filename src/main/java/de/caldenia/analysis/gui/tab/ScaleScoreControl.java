/*
 * Card for the scale score, where the user picks a numeric edge weight, a damping factor and an
 * iteration limit. setParameters copies all three into the algorithm given at construction. The
 * damping field is passed to affectsOthers, and toggleOptionItemsEnabled keeps it within 0 to 1.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.ScaleScore;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;

public class ScaleScoreControl extends AbstractAnalysisControl<ScaleScore> {

  protected EdgeAttributeComboBox inWeight;
  private DoubleOptionItem damp;
  private IntegerOptionItem limit;

  public ScaleScoreControl(String name, Mediator mediator, ScaleScore algorithm) {
    super(name, mediator, algorithm);
  }

  @Override
  protected void initializePanel() {
    inWeight = new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
    addOptionItem(inWeight, "weights");

    damp = new DoubleOptionItem(1.0, 0.1);
    affectsOthers(damp);
    addOptionItem(damp, "damping factor");

    limit = new IntegerOptionItem(70, 50, 100);
    addOptionItem(limit, "maximal iteration");
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // A damping value out of range snaps back to 1.0, e.g. 1.3 or -0.2 both become 1.0, while
    // values from 0.0 to 1.0 inclusive are kept.
    if (damp.getValue() > 1.0 || damp.getValue() < 0.0)
      damp.setValue(1.0);
  }

  @Override
  protected void setParameters(Network network) {
    (getAlgo()).setWeight((AttributeInterface) this.inWeight.getValue().getAttribute(network));
    getAlgo().setDamp(damp.getValue());
    getAlgo().setLimit(limit.getValue());

  }
}
