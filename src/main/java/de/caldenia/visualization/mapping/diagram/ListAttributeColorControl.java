/*
 * Flattens list-valued attribute values so that each list element, not each whole list, gets its
 * own color entry.
 */
package de.caldenia.visualization.mapping.diagram;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.AttributeColorControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListAttributeColorControl extends AttributeColorControl {

  @Override
  protected Set<Object> getDistinctAttributeValues(NetworkSet networks) {
    // Assumes every distinct value is a List or null; null lists are skipped.
    Set<List> listSet = (Set<List>) (Set) super.getDistinctAttributeValues(networks);
    Set<Object> objectSet = new HashSet<Object>();
    for (List l : listSet) {
      if (l != null) {
        for (Object element : l) {
          objectSet.add(element);
        }
      }
    }
    return objectSet;
  }
}
