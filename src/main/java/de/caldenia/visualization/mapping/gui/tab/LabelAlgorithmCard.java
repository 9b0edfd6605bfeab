/*
 * Changes how labels present the values of a chosen attribute, accepting attributes of every
 * category. The label format dropdown is enabled only while a Decimal attribute is selected.
 * setParameters hands the network and the chosen format to the visualization's
 * changeRepresentation. Both selection hooks return false for this card.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager.LabelFormatting;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.visualization.mapping.label.LabelVisualization;

public class LabelAlgorithmCard<GraphItem, T extends LabelVisualization<GraphItem>>
    extends AbstractVisualizationAlgorithmCard<GraphItem, T> {

  private DropdownOptionItem<LabelFormatting>  labelFormat;

  public LabelAlgorithmCard(String name, Mediator m, T layout) {
    super(name, m, layout);
  }

  @Override
  public void initializePanel() {
    // The dropdown offers every LabelFormatting constant in declaration order.
    labelFormat = new DropdownOptionItem<LabelFormatting>(LabelFormatting.values());

    addOptionItem(labelFormat, LABEL_FORMAT);

  }


  @Override
  protected void attributeChanged(AttributeFactory<AttributeInterface<GraphItem>> factory) {
    // A null factory, meaning no attribute is selected, also disables the dropdown.
    labelFormat.setEnabled(factory != null && factory.getType() == AttributeType.Decimal);
  }

  @Override
  protected void setParameters(Network network) {
    // The format is passed even while the dropdown is disabled, so non-decimal attributes receive
    // its last value.
    algorithm.changeRepresentation(network, labelFormat.getValue());
  }

  /**
   * @return the required {@link AttributeCategory} of the attribute to be
   *         selected for this card's layout
   */
  @Override
  protected AttributeCategory getRequiredAttributeCategory() {
    return AttributeCategory.All;
  }

  @Override
  public boolean respectSelectionLegacy() {
    return false;
  }

  @Override
  public boolean respectSelectionEnabled() {
    return false;
  }


}
