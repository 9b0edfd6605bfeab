/*
 * Lets the user pick any node attribute and hands that attribute's data map to the homophily edges
 * algorithm when it runs.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.HomophilyEdges;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.NodeAttributeComboBox;

public class HomophilyEdgesCard extends AbstractAnalysisControl<HomophilyEdges> {

  NodeAttributeComboBox m_nodeAttComboBox;

  public HomophilyEdgesCard(String name, Mediator m, HomophilyEdges control) {
    super(name, m, control);
  }

  @Override
  protected void initializePanel() {
    m_nodeAttComboBox = new NodeAttributeComboBox(true, AttributeStructure.AttributeCategory.All);
    addOptionItem(m_nodeAttComboBox, "node atrribute");
  }

  @Override
  public void setParameters(Network n) {
    // The chosen entry is resolved against the given network, cast to AttributeInterface, and only
    // its data map is passed on.
    getAlgo().setNodeAttribute(
        ((AttributeInterface) m_nodeAttComboBox.getValue().getAttribute(n))
            .getDataMap());
  }
}
