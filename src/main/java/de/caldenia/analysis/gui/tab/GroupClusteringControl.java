/*
 * Base for clustering controls whose result can be written to a node attribute and turned into
 * group nodes. The constructor creates the result attribute checkbox, the group node checkbox and
 * the group name field, and insertToAttribute places them on the panel. Around a run, prepare
 * deletes existing group nodes and cleanup builds new ones from the algorithm's node result, both
 * only when the group node checkbox is ticked. initializePanel and setParameters have empty
 * bodies, so a subclass's super call adds nothing.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.GroupClusteringAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.transformation.nodeTransformation.GroupByAttribute;
import de.caldenia.transformation.nodeTransformation.GroupByAttributeFlat;
import de.caldenia.transformation.nodeTransformation.GroupByAttributeHierarchical;

/**
 * 
 * base class for clustering algorithms, allowing to specify creation of group nodes
 * 
 * @param <T>
 *          an algorithm subclassing {@link GroupClusteringAlgorithm}
 */
public abstract class GroupClusteringControl<T extends GroupClusteringAlgorithm> extends AbstractAnalysisControl<T> {

  private BooleanOptionItem createGroupNodeCheckBox;

  private EdgeAttributeComboBox strengthSelection;

  /** textfield for group node name */
  protected TextOptionItem groupAttributeName;

  /** should the result attribute be created */
  protected final BooleanOptionItem createResultAttribute = new BooleanOptionItem();

  /**
   * @param name
   *          title
   * @param m
   *          {@link Mediator}
   * @param control
   *          an algorithm subclassing {@link GroupClusteringAlgorithm}
   */
  public GroupClusteringControl(final String name, final Mediator m, final T control) {
    super(name, m, control);
    createResultAttribute.setValue(Boolean.valueOf(true));
    // Only unchecking reaches toggleOptionCreateAttribute, which then disables the inherited
    // resultAttribute item; a true value returns at once.
    createResultAttribute.addValueChangeListener(new ValueChangeListener() {

      @Override
      public void valueChanged(final boolean value) {
        if (value) {
          return;
        }
        GroupClusteringControl.this.toggleOptionCreateAttribute();
      }
    });
    // Order matters: the text field reads the group node checkbox's value to set its enabled
    // state, so the checkbox must exist first.
    addCreateGroupNodeCheckBox();
    addGroupNodeAttributeTextField();
  }

  @Override
  public String getTargetAttributeName() {
    // When 'to attribute' is unchecked this returns null instead of the inherited target name.
    if (createResultAttribute.getValue()) {
      return super.getTargetAttributeName();
    }
    return null;
  }

  public void toggleOptionCreateAttribute() {
    resultAttribute.setEnabled(createResultAttribute.getValue());
  }

  /**
   * adds a {@link EdgeAttributeComboBox} to the panel{@link #initializePanel()} can be called
   * after this method to position combobox int the desired position on panel
   */
  protected void addWeightComboBox() {
    // The combo box is kept in strengthSelection and added with the label 'strength'.
    strengthSelection = CollectionComboBoxFactory.getEdgeWeightComboBox();
    addOptionItem(strengthSelection, "strength");
  }

  private void addCreateGroupNodeCheckBox() {
    createGroupNodeCheckBox = new BooleanOptionItem();
    createGroupNodeCheckBox.setValue(Boolean.valueOf(false));
  }

  private void addGroupNodeAttributeTextField() {
    groupAttributeName = new TextOptionItem();
    groupAttributeName.setValue("group name");
    groupAttributeName.setEnabled(createGroupNodeCheckBox.getValue());
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    groupAttributeName.setEnabled(createGroupNodeCheckBox.getValue());
  }

  @Override
  protected void insertToAttribute() {
    // The result attribute checkbox goes before the inherited attribute items, and the group node
    // items follow them.
    addOptionItem(createResultAttribute, "to attribute");
    super.insertToAttribute();
    if (createGroupNodeCheckBox != null) {
      addOptionItem(createGroupNodeCheckBox, "<html>create group nodes</html>");
    }
    if (groupAttributeName != null) {
      addOptionItem(groupAttributeName, "<html>group node name</html>");
      // Marks the group node checkbox as affecting other items; toggleOptionItemsEnabled is where
      // its value enables the name field.
      affectsOthers(createGroupNodeCheckBox);
    }
  }

  @Override
  protected void initializePanel() {

  }

  /**
   * creates group nodes representing partitions
   */
  protected void createGroupNodes(final Network network) {
    GroupByAttribute gb;
    // A flat grouping is used when the algorithm reports a partition, a hierarchical one
    // otherwise; the group name attribute is written only after the group nodes exist.
    if (getAlgo().isPartitionGroup()) {
      gb = new GroupByAttributeFlat();
    } else {
      gb = new GroupByAttributeHierarchical();
    }
    gb.doCreateGroupNodes(getAlgo().getNodeResult(), network);
    gb.setToAttribute(groupAttributeName.getValue(), network);
  }

  @Override
  public void prepare(final Network network) {
    super.prepare(network);
    if (createGroupNodeCheckBox.getValue()) {
      // Old group nodes are removed before the run, so cleanup's newly built ones do not sit
      // beside them.
      network.deleteAllGroupNodes();
    }
  }

  @Override
  public void cleanup(final Network network) {
    if (createGroupNodeCheckBox.getValue()) {
      // Group nodes are built before the base cleanup, from the node result this run produced.
      createGroupNodes(network);
    }
    super.cleanup(network);
  }

  @Override
  protected void setParameters(final Network network) {

  }
}
