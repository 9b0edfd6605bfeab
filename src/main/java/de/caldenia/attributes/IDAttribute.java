package de.caldenia.attributes;

import de.caldenia.base.Mediator;

import java.util.Comparator;
import java.util.SortedSet;

import org.calderio.graphml.h.DataMap;

/**
 * Manages an identification attribute for an attribute manager.
 * 
 * @param <GraphItem>
 *        node or edge class
 */
public interface IDAttribute<GraphItem> extends AttributeInterface<GraphItem> {

  /**
   * Fixed when the interface is initialised, from Mediator.DEVEL_MODE; changing that flag later
   * has no effect here.
   */
  public static final boolean IS_VISIBLE = Mediator.DEVEL_MODE;

  /**
   * Returns a set with all items, sorted by their ids.
   * 
   * @return sorted node set
   */
  public SortedSet<GraphItem> getSortedItems();

  /**
   * Returns an array with all items, sorted by their ids.
   * 
   * @return sorted node array
   */
  public GraphItem[] getSortedArray();

  /**
   * Returns a comparator for sorting items by their ids.
   * @return comparator
   */
  public Comparator<GraphItem> getIDComparator();
  
  @Override
  public boolean isWriteable();
  
  /**
   * Initializes the attribute after it has been created.
   */
  public void initialize();

  /**
   * Adds an initialize listener.
   * 
   * @param listener
   *        listener to add
   */
  public void addInitializeListener(IDAttributeInitializedListener<GraphItem> listener);

  /**
   * Removes an initialize listener.
   * 
   * @param listener
   *        listener to remove
   */
  public void removeInitializeListener(IDAttributeInitializedListener<GraphItem> listener);
  
  /**
   * Checks if this attribute was set ever (i.e. had a value for at least one node)
   * @return true if this attribute was used for any node
   */
  public boolean wasSet();

  /**
   * Copies all values of this attribute from the given source. It is assured
   * that every value is valid.
   * 
   * @param source
   *        source attribute
   * 
   * @return true if at least one value was set
   */
  public boolean setFrom(Attribute<GraphItem> source);

  /**
   * Deprecated; setFrom(Attribute) is the typed alternative.
   */
  @Deprecated 
  public boolean setFrom(DataMap source);

  @Override
  public void set(DataMap value);

  /**
   * Deprecated. EdgeIDAttribute builds its position table on the first call and returns -1 for an
   * edge of another graph.
   */
  @Deprecated
  public int getPosition(GraphItem item);

}
