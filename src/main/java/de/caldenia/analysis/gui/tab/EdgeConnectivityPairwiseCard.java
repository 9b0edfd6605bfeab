/*
 * Offers one numeric edge attribute and passes it, resolved against the network, to the pairwise
 * edge connectivity algorithm as its edge length.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.EdgeConnectivityPairwise;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.EdgeAttributeComboBox;

import org.calderio.graphml.h.Edge;

public class EdgeConnectivityPairwiseCard extends
    AbstractAnalysisControl<EdgeConnectivityPairwise> {

  private EdgeAttributeComboBox lengthSelection;

  public EdgeConnectivityPairwiseCard(String title, Mediator mediator,
      EdgeConnectivityPairwise algo) {
    super(title, mediator, algo);
  }

  @Override
  protected void initializePanel() {
    lengthSelection = new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
    // The caption reuses the shared link-strength label from CentralityControl.
    addOptionItem(lengthSelection, CentralityControl.LINK_STRENGTH);
  }

  @Override
  protected void setParameters(Network net) {
      getAlgo().setEdgeLength(
          lengthSelection.getValue().getAttribute(net));
  }

  @Override
  public String getURL() {
    // Help page key for this card.
    return "Edge_Connectivity";
  }

}
