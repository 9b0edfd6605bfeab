/*
 * Collects an edge direction and an input partition for role equivalence algorithms. Each item is
 * enabled only when the algorithm reports that it uses that input, and setParameters resolves the
 * chosen node attribute against the network being analysed at run time.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.role.GroupRoleEquivalenceAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.NodeAttributeComboBox;

public class GroupRoleControl extends AbstractAnalysisControl<GroupRoleEquivalenceAlgorithm> {

  private DropdownOptionItem<GroupRoleEquivalenceAlgorithm.EdgeDirection> edgeDirectionBox;
  private NodeAttributeComboBox inputAttributeBox;

  static final String FEATURE_ID = "analysis.control";

  
  public GroupRoleControl(String name, Mediator m, GroupRoleEquivalenceAlgorithm control) {
    super(name, m, control);
  }

  @Override
  public void setParameters(Network network) {
    GroupRoleEquivalenceAlgorithm algo = getAlgo();
    algo.setEdgeDirection(edgeDirectionBox.getValue());
    // The combo box entry is turned into the matching attribute of this network here, then cast to
    // AttributeInterface before it reaches the algorithm.
    algo.setInputPartition((AttributeInterface) inputAttributeBox.getValue()
        .getAttribute(network));
  }

  @Override
  protected void initializePanel() {
    edgeDirectionBox = new DropdownOptionItem<GroupRoleEquivalenceAlgorithm.EdgeDirection>(GroupRoleEquivalenceAlgorithm.EdgeDirection
        .values());
    // Only node attributes of the Simple category are offered.
    inputAttributeBox = new NodeAttributeComboBox(true,
        AttributeStructure.AttributeCategory.Simple);
    GroupRoleEquivalenceAlgorithm algo = getAlgo();
    edgeDirectionBox.setEnabled(algo.isEdgeDirectionEnabled());
    inputAttributeBox.setEnabled(algo.isInputPartitionEnabled());
    addOptionItem(edgeDirectionBox, "link direction");
    addOptionItem(inputAttributeBox, "input partition");
  }
}
