/*
 * Option card for BipartiteToParallelCoordinates. It gathers a node attribute labelled as the
 * bipartition attribute, the partition to use, a numeric node attribute for the x axis, a numeric
 * edge attribute for the y axis, and names of node attributes to write, then copies them all into
 * the algorithm in setParameters. The partition selector depends on the partition attribute, which
 * is marked as affecting others, and toggleOptionItemsEnabled hands the selected attribute to it.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.AttributeValueOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.network.BipartiteToParallelCoordinates;

import org.calderio.graphml.h.Node;

public class BipartiteToParallelCoordinatesCard extends AbstractTransformationControl<BipartiteToParallelCoordinates> {

  private NodeAttributeComboBox m_partitionAttribute;
  private AttributeValueOptionItem<Node> m_selectedPartition;
  private NodeAttributeComboBox m_xAchsesAttribute;
  private EdgeAttributeComboBox m_yAchsesAttribute;
  private AttributeNameOptionItem m_yAttribute;
  private BooleanOptionItem m_normalizeY;
  private AttributeNameOptionItem m_yList;
  
  
  public BipartiteToParallelCoordinatesCard(String title, Mediator mediator, BipartiteToParallelCoordinates algo, boolean workOnCopyDefault) {
    super(title, mediator, algo, workOnCopyDefault);
  }
  
  /* (non-Javadoc)
   * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#setParameters(de.caldenia.base.Network)
   */
  protected void setParameters(Network network) {
    // Unlike the weight boxes of the other cards, the combo boxes' values are passed as they are,
    // without being resolved against the network.
    algo.setPartitionAttribute(m_partitionAttribute.getValue());
    algo.setSelectedPartition(m_selectedPartition.getValue());
    algo.setXAttribute(m_xAchsesAttribute.getValue());
    algo.setYAttribute( m_yAchsesAttribute.getValue());
    algo.setYNodeAttribute(m_yAttribute.getValue());
    algo.setNormalizeY(m_normalizeY.getValue());
    algo.setYList(m_yList.getValue());
  }

  /* (non-Javadoc)
   * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#initializePanel()
   */
  protected void initializePanel() {

    m_partitionAttribute = new NodeAttributeComboBox(false,AttributeCategory.All);
    addOptionItem(m_partitionAttribute, "bipartition attribute");
    // Created empty; its attribute is set from m_partitionAttribute in toggleOptionItemsEnabled.
    m_selectedPartition = new AttributeValueOptionItem<Node> ();
    addOptionItem(m_selectedPartition, "partition");
    affectsOthers(m_partitionAttribute);
    m_xAchsesAttribute = new NodeAttributeComboBox(false,AttributeCategory.Number);
    addOptionItem(m_xAchsesAttribute, "x-achses");
    m_yAchsesAttribute = new EdgeAttributeComboBox(false,AttributeCategory.Number);
    addOptionItem(m_yAchsesAttribute, "y-achses (edge)");
    // No default name is set for the y attribute, unlike m_yList, which starts as "list_y".
    m_yAttribute = new AttributeNameOptionItem(AttributeScope.NODE);
    addOptionItem(m_yAttribute, "y-attribute (node)");
    m_normalizeY = new BooleanOptionItem();
    m_normalizeY.setValue(true);
    addOptionItem(m_normalizeY, "normalize y");
    m_yList = new AttributeNameOptionItem(AttributeScope.NODE);
    m_yList.setValue("list_y");
    addOptionItem(m_yList, "list y-coord.");
    
  }
  
  /* (non-Javadoc)
   * @see de.caldenia.gui.tabs.AbstractAlgorithmTaskCard#toggleOptionItemsEnabled()
   */
  protected void toggleOptionItemsEnabled() {
    // The superclass toggle runs first, then the partition selector receives the currently chosen
    // partition attribute.
    super.toggleOptionItemsEnabled();
    m_selectedPartition.setAttribute(m_partitionAttribute.getValue());

  }
  
}
