/*
 * Card for a GroupByAttribute transformation that asks for a node attribute to group by and a name
 * for a target attribute. setParameters resolves the chosen attribute in the network being
 * processed. cleanup first has the algorithm write the group node names into the named attribute,
 * then runs the superclass cleanup.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.nodeTransformation.GroupByAttribute;

import org.calderio.graphml.h.NodeMap;

public class GroupByAttributeControl<T extends GroupByAttribute> extends
    AbstractTransformationControl<T> {

  private static final String GROUP_ATTR = "attribute";

  private NodeAttributeComboBox m_nodeAttributeBox;

  private TextOptionItem m_groupAttributeName;


  public GroupByAttributeControl(String xmlName, Mediator mediator, T transformation,
      boolean createCopyForAlgorithm) {
    super(xmlName, mediator, transformation, createCopyForAlgorithm);
  }

  @Override
  protected void setParameters(Network network) {
    // The combo holds an attribute choice that is resolved per network, so the same selection
    // applies to each network the card processes.
    algo.setAttribute((AttributeInterface) m_nodeAttributeBox.getValue().getAttribute(network));
  }

  @Override
  protected void initializePanel() {
    // The combo lists only attributes of the category that the algorithm reports.
    m_nodeAttributeBox = new NodeAttributeComboBox(false, algo.getAttributeCategory());
    addOptionItem(m_nodeAttributeBox, GROUP_ATTR);
    m_groupAttributeName = new TextOptionItem();
    m_groupAttributeName.setValue("group name");
    addOptionItem(m_groupAttributeName, "to attribute");
  }

  @Override
  public void cleanup(Network network) {
    // Must run before super.cleanup so the attribute is written while the algorithm still holds
    // its grouping result.
    addGroupNodeNameAttribute(algo.getGroupNodeName(), network, m_groupAttributeName.getValue());
    super.cleanup(network);
  }

  /**
   * adds a new attribute to all grouped nodes, containing the name of the groupnode which holds
   * them
   */
  private void addGroupNodeNameAttribute(NodeMap map, Network network, String string) {
    algo.setToAttribute(string, network);
  }

}
