/*
 * Static factory for attribute combo boxes: weight boxes that have a uniform entry and list
 * numeric attributes, and a box chosen by attribute scope.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;

public final class CollectionComboBoxFactory {

  private CollectionComboBoxFactory() {
    // prevent instantiation
  }

  public static EdgeAttributeComboBox getEdgeWeightComboBox() {
    return new EdgeAttributeComboBox(true, AttributeCategory.Number);
  }

  public static NodeAttributeComboBox getNodeWeightComboBox() {
    return new NodeAttributeComboBox(true, AttributeCategory.Number);
  }

  /**
   * The casts are unchecked; the caller's T must match the attribute type of the given scope, or a
   * ClassCastException appears where the items are used.
   */
  public static <T extends AttributeStructure> AttributeStructureComboBox<T> getComboBoxForAttributeScope(final AttributeScope scope, final boolean uniform, final AttributeCategory cat) {
    switch(scope) {
    case NODE:
      return (AttributeStructureComboBox<T>) new NodeAttributeComboBox(uniform, cat);
    case EDGE:
      return (AttributeStructureComboBox<T>) new EdgeAttributeComboBox(uniform, cat);
    case DYAD:
      // Dyad boxes are only built without a uniform entry, so asking for one throws.
      if(uniform) {
        throw new IllegalArgumentException("DyadAttributeComboBox doesn't have a uniform attribute");
      }
      return (AttributeStructureComboBox<T>) new DyadAttributeComboBox(cat);
    default:
      throw new IllegalArgumentException("unsupported AttributeScope " + scope);
    }
  }

}
