package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides operations that manipulate attributes by inverting the
 * existing value
 */
public final class InvertOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

  /**
   * This operation can be called either for boolean or not-boolean value types.
   * So, we will check the type of the input attribute and delegate the request
   * to one of two specific methods.
   */
	@Override
  protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out) {
    // Binary attributes are negated. All other types are turned into their reciprocal.
    if (in.getType() == AttributeType.Binary) {
      invertBool(in, out);
    } else {
      invert(in, out);
    }
  }

  private void invert(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item : in.getItemsIterator()) {
		  // Items holding the default are skipped, so they take the new default set below.
		  if (!in.isDefault(item)) {
		    double value = in.getDouble(item);
		    // Zero has no reciprocal, so such items are left unwritten. 4 becomes 0.25.
		    if (value != 0) {
  		    out.setDouble(item, 1.0 / value);
		    }
		  }
		}
		double defVal;
    // The default is converted only when it is not null. A zero default is left unchanged, like
    // zero values.
    if (in.getDefaultValue() == null || (defVal = Helper4Attributes.convertToDouble(in.getDefaultValue())) == 0) {
      // keep it like it is
      return;
    }
    m_defaultValue = 1.0 / defVal;
  }

  private void invertBool(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out) {
    for (GraphItem item : in.getItemsIterator()) {
      if (!in.isDefault(item)) {
        out.setBool(item, !in.getBool(item));
      }
    }
    // A null default stays null. Any other default is negated like the item values.
    if (in.getDefaultValue() != null) {
      m_defaultValue = ! Helper4Attributes.convertToBoolean(in.getDefaultValue());
    }
  }
	
	@Override
	public AttributeType getTargetAttributeType() {
	  // Binary stays Binary. Every numeric input becomes Decimal because reciprocals are
	  // fractional.
	  return (m_inputAttributeType == AttributeType.Binary ) ? m_inputAttributeType : AttributeType.Decimal;
	}
}
