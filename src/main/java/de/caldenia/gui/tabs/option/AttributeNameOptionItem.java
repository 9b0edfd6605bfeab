package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;

import java.util.LinkedList;
import java.util.Set;

/**
 * option item that lets the user define the name of an attribute.
 * warns the user if the name is already used for another attribute of the 
 * current networks
 * 
 */
public class AttributeNameOptionItem extends AbstractAttributeNameOptionItem {

  /**
   * The current value of each related item counts as a taken name, so two related items cannot
   * settle on the same name.
   */
  protected LinkedList<AttributeNameOptionItem> m_related = new LinkedList<AttributeNameOptionItem>();
  
  public AttributeNameOptionItem(AttributeStructure.AttributeScope scope) {
    super(scope);
    init();
  }

  @Override
  protected void getAttributeNames(NetworkSet networkSet, Set<String> names) {
    names.addAll(networkSet.getDistinctAttributes(scope));
    for (AttributeNameOptionItem item : m_related) {
      names.add(item.getValue());
    }
  }

  /**
   * add another {@link AttributeNameOptionItem} that shares possible attribute names with this one.
   * @param item to another {@link AttributeNameOptionItem}
   */
  public void addRelatedItem(AttributeNameOptionItem item) {
    m_related.add(item);
  }
  
}
