// Stand-in for the missing graph library: rules enabling option editors by the values of others, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.EditorBindings;
import org.calderio.graphml.editor.OptionItem;

/**
 * {@link EditorBindings} with the short-named members the program calls.
 */
public class EditorConstraints extends EditorBindings {

  public EditorConstraints(OptionHandler handler) {
    super(handler);
  }

  /** Target is enabled while the item has the value (addRule enables while it differs). */
  public void enableIfValue(String itemName, Object value, String targetItem) {
    addRule(itemName, value, targetItem, true);
  }

  /** As {@link #enableIfValue(String, Object, String)}, inverted if negate is set. */
  public void enableIfValue(String itemName, Object value, String targetItem, boolean negate) {
    addRule(itemName, value, targetItem, !negate);
  }

  /** Condition: the named item has the value. */
  public Condition valueEquals(String itemName, Object value) {
    return new Condition(valueIs(itemName, value));
  }

  /** Condition: the item has the value. */
  public Condition valueEquals(OptionItem item, Object value) {
    return new Condition(itemValueIs(item, value));
  }

  /** Enables or disables the target by the condition, as {@link EditorBindings#addCondition}. */
  public void enableIf(Condition condition, OptionItem target) {
    addCondition(condition.condition, target);
  }

  /** A condition on the editors' values. */
  public static final class Condition {
    final EditorCondition condition;

    Condition(EditorCondition condition) {
      this.condition = condition;
    }

    /** The negated condition. */
    public Condition negate() {
      return new Condition(condition.negate());
    }

    /** Both conditions. */
    public Condition and(Condition other) {
      return new Condition(condition.and(other.condition));
    }
  }
}
