/*
 * Names one kind of event and keeps, in insertion order, the weight function by which it changes
 * each attribute.
 */
package de.caldenia.eventnet.network.eventprocessor;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A kind of event (e.g. "edit") with the edge attributes it changes and how (its reactions).
 */
public class EventType implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String m_name;
  /**
   * Attribute name -> function of the event weight giving the increment, in the order added.
   */
  private final LinkedHashMap<String, WeightFunction> m_reactions = new LinkedHashMap<String, WeightFunction>();

  public EventType(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  /**
   * Events of this type change the given attribute by the given function of their weight; an
   * attribute added again gets the new function.
   */
  public void addAttributeReaction(String attributeName, WeightFunction function) {
    m_reactions.put(attributeName, function);
  }

  public LinkedHashMap<String, WeightFunction> getAttributeReactions() {
    // The live map is returned, so changes made by callers alter this type's reactions directly.
    return m_reactions;
  }
}
