/*
 * A combo box model that lists attribute factories for the attributes shared by every network in a
 * set, limited to allowed types and placed after any extra entries. A boolean array indexed by
 * AttributeType ordinal holds the type filter. update rebuilds the item list and then restores the
 * previous selection. Factories are cached by attribute name and reused while the attribute's type
 * stays the same, so an unchanged attribute keeps the same factory object across updates.
 */
package de.caldenia.gui.util;

import de.caldenia.analysis.gui.tab.SimpleComboBoxModel;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.DefaultAttributeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractAttributeStructureComboBoxModel<T extends AttributeStructure> extends SimpleComboBoxModel<AttributeFactory<T>> {
  /**
   * Has one slot per AttributeType constant, and a slot is true when that ordinal is allowed.
   */
  private final boolean[] typeFilter;
  private final Map<String, AttributeFactory<T>> cachedAttributeFactories = new HashMap<String, AttributeFactory<T>>();
  private final List<AttributeFactory<T>> extraAttributes = new ArrayList<AttributeFactory<T>>();


  public AbstractAttributeStructureComboBoxModel(final AttributeType... types) {
    this(getFilter(types));
  }

  private static boolean[] getFilter(final AttributeType... types) {
    final boolean[] typeFilter = new boolean[AttributeType.values().length];
    for(final AttributeType t : types) {
      // A repeated type just sets the same flag again, and an empty argument list allows no type
      // at all.
      typeFilter[t.ordinal()] = true;
    }
    return typeFilter;
  }

  /**
   * Returns the allowed types in AttributeType declaration order.
   */
  public ArrayList<AttributeType> getFilteredTypes() {
    final ArrayList<AttributeType> list = new ArrayList<AttributeType>(AttributeType.values().length);
    for(final AttributeType t: AttributeType.values()){
      if(typeFilter[t.ordinal()]){
        list.add(t);
      }
    }
    return list;
  }

  public AbstractAttributeStructureComboBoxModel(final AttributeCategory cat) {
    this(getFilter(cat));
  }

  private static boolean[] getFilter(final AttributeCategory cat) {
    final boolean[] typeFilter = new boolean[AttributeType.values().length];
    for(final AttributeType t : AttributeType.values()) {
      if(cat.contains(t)) {
        typeFilter[t.ordinal()] = true;
      }
    }
    return typeFilter;

  }

  private AbstractAttributeStructureComboBoxModel(final boolean[] typeFilter) {
    super();
    this.typeFilter = typeFilter;
  }

  public void addExtraAttribute(final AttributeFactory<T> factory) {
    extraAttributes.add(factory);
  }

  protected abstract AttributeStructureManager<T> getAttributeManager(Network n);

  protected abstract Set<String> getCommonAttributes(NetworkSet set);

  public void update(final NetworkSet set) {
    // The selection is saved before the list is cleared; because the cache hands back the same
    // factory object for an unchanged attribute, prev still refers to an item in the rebuilt list.
    final AttributeFactory<T> prev = getSelectedItem();
    items.clear();
    fillBox(set);
    setSelectedItem(prev);
  }

  private void fillBox(final NetworkSet set) {

    // An empty set leaves the list empty, without even the extras, leaves the cache untouched and
    // fires no change event from this method.
    if(set.isEmpty()) {
      return;
    }
    items.addAll(extraAttributes);
    // collect intersection of attributes throughout the set
    final Set<String> commons = getCommonAttributes(set);

    // remove unneeded attributes from cache
    cachedAttributeFactories.keySet().retainAll(commons);

    // just look at the first network
    final AttributeStructureManager<T> m = getAttributeManager(set.getNetwork(0));

    // Iteration order follows the Set returned by getCommonAttributes.
    for(final String key : commons) {
      if(isValid(m, key)) {
        final AttributeType type = m.getAttribute(key).getType();
        // A new factory is made when none is cached, or when the attribute's type has changed
        // since the cached factory was made.
        if(!cachedAttributeFactories.containsKey(key) || cachedAttributeFactories.get(key).getType() != type) {
          cachedAttributeFactories.put(key, new DefaultAttributeFactory<T>(key, type, m.getScope()));
        }
        items.add(cachedAttributeFactories.get(key));
      } else {
        // Names that fail the type filter, or are absent from the first network's manager, are
        // also dropped from the cache.
        cachedAttributeFactories.remove(key);
      }
    }
    fireContentsChanged();
  }

  private boolean isValid(final AttributeStructureManager<T> man, final String key) {
    final AttributeStructure attr = man.getAttribute(key);
    if(attr == null) {
      return false;
    }
    // The lookup is indexed by the type's ordinal in the filter built at construction.
    return typeFilter[attr.getType().ordinal()];
  }

  public void selectAttributeByName(final String name) {
    // Only entries whose kind is "default" can match, and whether a match was found is not
    // reported.
    selectAttributeByName(name, "default");
  }

  public boolean selectAttributeByName(final String name, final String kind) {
    // The first match in list order wins, and extra entries come first in the list.
    for(final AttributeFactory factory : items) {
      if(factory.getKind().equals(kind) && factory.getName().equals(name)) {
        setSelectedItem(factory);
        return true;
      }
    }
    return false;
  }

  public List<AttributeFactory<T>> getItems() {
    // Returns a read-only view of the live list, so later updates show through it.
    return Collections.unmodifiableList(items);
  }
}
