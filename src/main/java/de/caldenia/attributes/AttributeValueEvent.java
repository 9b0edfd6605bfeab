/*
 * Immutable event that marks an attribute value change with a type of PRE, POST or VALUE. The
 * package-level factories build PRE and POST events from a manager and VALUE events from a single
 * attribute. The manager-based constructor stores no attribute, so getAttribute returns null for
 * PRE and POST events.
 */
package de.caldenia.attributes;

public final class AttributeValueEvent {

  public static enum AttributeValueEventType {
    PRE, POST, VALUE
  }

  private final AttributeStructure attr;
  private final AttributeValueEventType type;

  private AttributeValueEvent(final AttributeStructure attr, final AttributeValueEventType type) {
    this.attr = attr;
    this.type = type;
  }

  private AttributeValueEvent(final AttributeValueManager<?, ?> manager,
      final AttributeValueEventType type) {
    attr = null;
    this.type = type;
  }

  public AttributeStructure getAttribute() {
    return attr;
  }

  public AttributeValueEventType getType() {
    return type;
  }

  /**
   * Compares with equals on the stored type, so a null argument yields false.
   */
  public boolean isType(final AttributeValueEventType type) {
    return this.type.equals(type);
  }

  static AttributeValueEvent getPostEvent(final AttributeValueManager<?, ?> manager) {
    return new AttributeValueEvent(manager, AttributeValueEventType.POST);
  }

  static AttributeValueEvent getPreEvent(final AttributeValueManager<?, ?> manager) {
    return new AttributeValueEvent(manager, AttributeValueEventType.PRE);
  }

  static <Edge> AttributeValueEvent getValueEvent(final Attribute<?> attribute) {
    return new AttributeValueEvent(attribute, AttributeValueEventType.VALUE);
  }
}
