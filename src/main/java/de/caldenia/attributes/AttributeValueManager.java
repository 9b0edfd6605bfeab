/*
 * Contract for a manager of attributes over one kind of graph item. It lists all or selected
 * items, creates attributes that may be backed by a dummy store, and notifies registered
 * listeners. Its pre and post events bracket a batch of value changes.
 */
package de.caldenia.attributes;

public interface AttributeValueManager<GraphItem, AttType extends AttributeStructure> extends
    AttributeStructureManager<AttType> {

  public Iterable<GraphItem> getItemsIterator();

  public int getItemsCount();

  public Iterable<GraphItem> getSelectedItemsIterator();

  public AttType createAttribute(String name, AttributeStructure.AttributeType type, Object defaultValue,
      DummyAttribute<GraphItem, ?> dummy);

  public void addAttributeValueListener(AttributeValueListener al);

  public void removeAttributeValueListener(AttributeValueListener al);

  public void fireAttributeValuePreEvent();

  public void fireAttributeValuePostEvent();

  /**
   * Creates a temporary per-item store that is not a regular attribute and is released through its
   * dispose method.
   */
  public <T> DummyAttribute<GraphItem, T> createDummyAttribute();

}
