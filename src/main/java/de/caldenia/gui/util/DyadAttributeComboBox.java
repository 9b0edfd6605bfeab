/*
 * A combo box fixed to dyad scope; two constructors take a uniform flag, and the other two always
 * build without a uniform entry.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DyadAttribute;

public final class DyadAttributeComboBox extends AttributeStructureComboBox<DyadAttribute> {

  public DyadAttributeComboBox(final boolean uniform, final AttributeType... types) {
    super(AttributeScope.DYAD, uniform, types);
  }

  public DyadAttributeComboBox(final boolean uniform, final AttributeCategory cat) {
    super(AttributeScope.DYAD, uniform, cat);
  }

  public DyadAttributeComboBox(final AttributeType... types) {
    super(AttributeScope.DYAD, false, types);
  }

  public DyadAttributeComboBox(final AttributeCategory cat) {
    super(AttributeScope.DYAD, false, cat);
  }
}
