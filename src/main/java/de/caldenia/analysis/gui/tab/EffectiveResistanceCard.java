/*
 * Configures the effective resistance algorithm with one optional numeric edge length and declares
 * that it runs without a selection.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.EffectiveResistanceAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.EdgeAttributeComboBox;

import org.calderio.graphml.h.Edge;

public class EffectiveResistanceCard extends
    AbstractAnalysisControl<EffectiveResistanceAlgorithm> {

  private EdgeAttributeComboBox lengthSelection;

  public EffectiveResistanceCard(String title, Mediator mediator,
      EffectiveResistanceAlgorithm algo) {
    super(title, mediator, algo);
  }

  @Override
  protected void initializePanel() {
    lengthSelection = new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
    addOptionItem(lengthSelection, "link length");
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void setParameters(Network net) {
    // A uniform choice passes null, so no attribute is resolved from the network.
    if (lengthSelection.isValueUniform())
      getAlgo().setEdgeLength(null);
    else
      getAlgo().setEdgeLength(
          lengthSelection.getValue().getAttribute(net));  
  }

  @Override
  public boolean requiresSelection() {
    // Always false, whatever the card's state.
    return false;
  }

  @Override
  public String getURL() {
    return "Effective_Resistance";
  }

}
