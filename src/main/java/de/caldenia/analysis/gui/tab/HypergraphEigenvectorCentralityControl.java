/*
 * Adds a node weight choice to the centrality options for hypergraph eigenvector centrality and
 * limits the control to networks that carry a 'Hypergraph Object Type' node attribute.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.HypergraphEigenvectorCentrality;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.NodeAttributeComboBox;

public class HypergraphEigenvectorCentralityControl extends CentralityControl<HypergraphEigenvectorCentrality> {

  private NodeAttributeComboBox edgeWeight;

  public HypergraphEigenvectorCentralityControl(String name, Mediator m, HypergraphEigenvectorCentrality control) {
    super(name, m, control);
  }

  @Override
  public void initializePanel() {
    // The weight combo box is added before super.initializePanel, so it comes ahead of the
    // inherited centrality items.
    edgeWeight = CollectionComboBoxFactory.getNodeWeightComboBox();
    addOptionItem(edgeWeight, "link strength");
    affectsOthers(edgeWeight);
    super.initializePanel();
  }

  @Override
  public void setParameters(Network network) {
    // The weight is set before the base parameters, resolved against the network being analysed.
    getAlgo().setEdgeWeight((AttributeInterface) edgeWeight.getValue().getAttribute(network));
    super.setParameters(network);
  }

  @Override
  public boolean acceptNetwork( Network network ) {
    // Networks without the type attribute are rejected before the base checks run.
    if ( !network.getNodeAttributeManager().isAttribute( "Hypergraph Object Type" ) )
          return false;
    return super.acceptNetwork( network );
  }
}
