/*
 * A drop-down whose items are the distinct values of the chosen attribute over the active network
 * set. It refreshes when the set, the attribute, the attribute structure or the attribute values
 * change. Listener registration follows the active set, and selection events are ignored.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkSetEventListener;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;

/**
 * option item for selecting an attribute value from a list of all available
 * values of a selected attribute
 * 
 * 
 */
public class AttributeValueOptionItem<GraphItem>
  extends DropdownOptionItem<Object>
  implements NetworkSetEventListener {

  private NetworkSet activeNetworkSet;

  private AttributeFactory<AttributeInterface<GraphItem>> attribute;

  public AttributeValueOptionItem() {
    super();
  }
  
  @Override
  public void setActiveNetworkSet(NetworkSet networkSet) {
    // Unregisters from the previous set so its events stop refreshing this list.
    if (activeNetworkSet != null) {
      activeNetworkSet.removeNetworkSetEventListener(this);
    }
    activeNetworkSet = networkSet;
    if (activeNetworkSet != null) {
      activeNetworkSet.addNetworkSetEventListener(this);
    }
    update();
  }

  @Override
  public void attributeStructureChanged(NetworkSet n, Network n1, AttributeStructure.AttributeScope scope) {
    update();
  }

  private void update() {
    // With no attribute or no set, setItems with no arguments empties the list.
    if (attribute == null || activeNetworkSet == null) {
      setItems();
    } else {
      // The values go into the list in the set's iteration order, with no sorting done here.
      setItems(activeNetworkSet.getDistinctAttributeValues(attribute, false).toArray());
    }
  }

  @Override
  public void attributeValuesChanged(NetworkSet n, Network n1, AttributeStructure.AttributeScope scope, String string) {
    update();
  }

  @Override
  public void selectionChanged(NetworkSet ns, Network n, AttributeStructure.AttributeScope scope) {
  }

  /**
   * The list refreshes right away for the new attribute.
   */
  public void setAttribute(AttributeFactory<AttributeInterface<GraphItem>> attribute) {
    this.attribute = attribute;
    update();
  }

}
