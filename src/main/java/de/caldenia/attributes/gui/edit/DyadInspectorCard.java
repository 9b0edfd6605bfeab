/*
 * Builds the settings card that shows a dyad attribute as a node-by-node matrix. One combo box
 * picks the dyad attribute, a second picks a simple node attribute that labels and sorts the rows
 * and columns, a DyadInspectorTable shows the matrix, and an EditModeOptionItem sets how editing
 * works. toggleOptionItemsEnabled pushes all current choices into the table. It reads fields that
 * initializePanel creates, so it only works after initializePanel has run.
 */
package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.util.AttributeStructureComboBox;

import java.util.Collections;

import org.calderio.graphml.h.Node;

public class DyadInspectorCard extends AbstractShowAndEditCard {

  private EditModeOptionItem editBox;

  private AttributeStructureComboBox<DyadAttribute> attributeBox;

  private DyadInspectorTable table;

  private AttributeStructureComboBox<AttributeInterface<Node>> id;

  public DyadInspectorCard(Mediator mediator) {
    super(AttributeManagerCard.getCardName(AttributeStructure.AttributeScope.DYAD,
        AttributeManagerViewMode.ATTRIBUTE_VALUES), mediator);
  }

  /**
   * The card runs as a single task over the active network set, with this card passed along as its
   * owner.
   */
  protected Iterable<AbstractAlgorithmTask> createTasks() {
    return Collections.singletonList((AbstractAlgorithmTask) new NetworkSetAlgorithmTask(getActiveNetworkSet(), this,
        mediator));
  }

  @Override
  protected void initializePanel() {
    attributeBox = new AttributeStructureComboBox<DyadAttribute>(AttributeStructure.AttributeScope.DYAD, false,
        AttributeStructure.AttributeCategory.All);
    addOptionItem(attributeBox, "display");
    affectsOthers(attributeBox);
    // This box offers only node-scope attributes of the Simple category, because their values
    // become header text and the sort key of the matrix.
    id = new AttributeStructureComboBox<AttributeInterface<Node>>(AttributeStructure.AttributeScope.NODE, false,
        AttributeStructure.AttributeCategory.Simple);
    addOptionItem(id, "sort by");
    affectsOthers(id);
    // The table is not registered with affectsOthers, because it only receives values from the
    // other items.
    table = new DyadInspectorTable();
    addWideOptionItem(table, "the inspector table");
    editBox = new EditModeOptionItem();
    addWideOptionItem(editBox, "editing", false);
    affectsOthers(editBox);
  }

  /**
   * Re-pushes all options, so that a change of selection mode reaches the table at once.
   */
  public void setRespectSelection(boolean respectSelection) {
    super.setRespectSelection(respectSelection);
    toggleOptionItemsEnabled();
  }

  protected void toggleOptionItemsEnabled() {
    // The flag must be set before setAttribute, because setAttribute rebuilds the model and reads
    // it; in the other order the node list would use the old selection mode.
    table.setRespectSelection(isRespectSelection());
    table.setAttribute(attributeBox.getValue(), id.getValue());
    EditModeOptionItem.EditMode editMode = editBox.getValue();
    table.setAllowEdit(editMode.allowEditing());
    table.setEnableSetDefaultCheckbox(editMode.setDefault());
  }
}
