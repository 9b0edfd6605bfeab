/*
 * Callback interface through which a NetworkSet reports, for one network and attribute scope,
 * three kinds of change: attribute structure changes, changes to the values of a named attribute,
 * and selection changes.
 */
package de.caldenia.base;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;

import java.util.EventListener;

public interface NetworkSetEventListener extends EventListener {

  public abstract void attributeStructureChanged(NetworkSet eventSource, Network network,
      AttributeStructure.AttributeScope scope);

  public abstract void attributeValuesChanged(NetworkSet eventSource, Network network,
      AttributeStructure.AttributeScope scope, String attName);

  public abstract void selectionChanged(NetworkSet eventSource, Network network,
      AttributeStructure.AttributeScope scope);

}
