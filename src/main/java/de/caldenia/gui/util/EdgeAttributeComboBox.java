/*
 * A combo box fixed to edge scope that lists edge attributes filtered by types or by a category,
 * optionally with a uniform entry placed first.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;

import org.calderio.graphml.h.Edge;

public class EdgeAttributeComboBox extends AttributeStructureComboBox<AttributeInterface<Edge>> {

  public EdgeAttributeComboBox(final boolean uniform, final AttributeType... types) {
    super(AttributeScope.EDGE, uniform, types);
  }

  public EdgeAttributeComboBox(final boolean uniform, final AttributeCategory cat) {
    super(AttributeScope.EDGE, uniform, cat);
  }
}
