package de.caldenia.visualization.mapping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.List;

/**
 * Abstract class for visual attribute mapping algorithms.
 * 
 * @param <GraphItem> the type of objects represented by the mapping algorithm (nodes or edges)
 */
public abstract class MappingAlgorithm<GraphItem> implements Visualization<GraphItem> {
  protected Network network;

  protected AttributeInterface<GraphItem> weight;

  /**
   * Off unless set. When on, getAllItems returns only the selected items of the weight attribute.
   */
  private boolean respectSelection;

  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(AttributeInterface<GraphItem> weight) {
    this.weight = weight;
  }

  @Override
  public void doLayout() {
    doLayoutStatic();
  }

  protected abstract void doLayoutStatic();

  /**
   * Needs setWeight to have been called first.
   */
  protected List<GraphItem> getAllItems() {
    if (respectSelection) {
      return this.weight.getSelectedItems();
    }
    return this.weight.getAllItems();
  }

  public void setRespectSelection(boolean respectSelection) {
    this.respectSelection = respectSelection;
  }

}
