/*
 * A table option item whose rows are the sorted common attribute names of one scope, node, edge or
 * dyad, in the active network set. It reloads its rows when the attribute structure of that scope
 * changes. It builds attribute factories from the type found in the set's first network. Its
 * serialized value maps each attribute name to its table value.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An {@link TableOptionItem} that has attribute names as entries
 * 
 * @param <AttributeClass>
 * @param <TableValue>
 * @param <EditorClass>
 */
public class AttributeTableOptionItem<AttributeClass extends AttributeStructure, TableValue, EditorClass extends CaldeniaOptionItem<TableValue>>
    extends TableOptionItem<String, TableValue, EditorClass> {

  /**
   * Chooses the attribute manager and decides which structure events cause a reload.
   */
  private final AttributeStructure.AttributeScope attributeScope;

  public AttributeTableOptionItem(AttributeStructure.AttributeScope attributeScope, TableValue parent, String propertyName, EditorClass dataTypeColumnContent) {
    super(parent, "attribute", propertyName, dataTypeColumnContent);
    this.attributeScope = attributeScope;
  }

  @Override
  protected List<String> getAllItems(NetworkSet networkSet) {
    // Copies the names before sorting, so the collection returned by the network set is never
    // reordered.
    List<String> ret = new ArrayList<String>(getAttributes());
    Collections.sort(ret);
    return ret;
  }


  @Override
  public void attributeStructureChanged(NetworkSet ns, Network n, AttributeStructure.AttributeScope scope) {
    // Structure changes in other scopes do not change this item's rows.
    if (scope == attributeScope) {
      update(ns);
    }
  }

  /**
   * The unchecked cast assumes the manager's attribute type matches AttributeClass.
   */
  @SuppressWarnings("unchecked")
  protected AttributeValueManager<?, AttributeClass> getAttributeManager(Network n) {
    switch (attributeScope) {
      case NODE:
        return (AttributeValueManager<?, AttributeClass>) n.getNodeAttributeManager();
      case EDGE:
        return (AttributeValueManager<?, AttributeClass>) n.getEdgeAttributeManager();
      case DYAD:
        return (AttributeValueManager<?, AttributeClass>) n.getDyadAttributeManager();

      default:
        throw new UnsupportedOperationException();
    }
  }

  protected Collection<String> getAttributes() {
    // Requires an active network set. hasValue returns early when there is none.
    return activeNetworkSet.getCommonAttributes(attributeScope);
  }

  protected AttributeFactory<AttributeClass> getAttributeFactory(String attributeName) {
    // The type is looked up in network 0 only. If that network lacks the name, the result is null.
    AttributeStructure atrribute = getAttributeManager(activeNetworkSet.getNetwork(0)).getAttribute(attributeName);
    if (atrribute == null)
      return null;
    AttributeStructure.AttributeType t = atrribute.getType();
    return new DefaultAttributeFactory<AttributeClass>(attributeName, t, attributeScope);
  }

  @Override
  public boolean hasValue(boolean selectedValue) {
    // Without a network set there are no rows, so no value is reported.
    if (activeNetworkSet == null)
      return false;
    return super.hasValue(selectedValue);
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, TableValue>> getDeSerializer() {
    return new MappingDeSerializer<TableValue>(getElementDeSerializer());
  }

}
