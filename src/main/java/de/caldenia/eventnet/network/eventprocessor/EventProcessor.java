/*
 * Maps event type names to positions in a type array and, for an event, asks its type's weight
 * functions for one increment per reacting attribute. The types are fixed at construction, and
 * names, IDs and attribute order all derive from that array.
 */
package de.caldenia.eventnet.network.eventprocessor;

import de.caldenia.eventnet.helper.Pair;
import de.caldenia.eventnet.network.EventNetwork;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Knows the event types and turns an event into the increments of the edge attributes it
 * changes.
 */
public class EventProcessor implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The types; the index of a type is its ID.
   */
  private final EventType[] m_types;
  /**
   * With duplicate type names the later index wins, so the earlier type cannot be found by name.
   */
  private final HashMap<String, Integer> m_typeName2ID = new HashMap<String, Integer>();

  public EventProcessor(EventType[] types) {
    m_types = types;
    for (int i = 0; i < types.length; i++) {
      m_typeName2ID.put(types[i].getName(), i);
    }
  }

  /**
   * @return the ID of the type with the given name, <code>null</code> if there is no such type
   */
  public Integer getTypeID(String typeName) {
    return m_typeName2ID.get(typeName);
  }

  public String[] getTypeNamesInIDOrder() {
    String[] names = new String[m_types.length];
    for (int i = 0; i < m_types.length; i++) {
      names[i] = m_types[i].getName();
    }
    return names;
  }

  /**
   * @return every attribute some type reacts on, each once, in the order of the types
   */
  public String[] getAttributeNames() {
    // Type a reacting on x and y, then type b on y and z, give x, y, z.
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    for (EventType type : m_types) {
      names.addAll(type.getAttributeReactions().keySet());
    }
    return names.toArray(new String[names.size()]);
  }

  /**
   * The increments an event of the given type and weight causes on the edge from source to
   * target: one (attribute name, increment) pair per reaction of the type, none for an unknown
   * type.
   */
  public LinkedList<Pair<String, Double>> getIncrements(String typeName, EventNetwork net, String source,
      String target, int time, double eventWeight) {
    LinkedList<Pair<String, Double>> increments = new LinkedList<Pair<String, Double>>();
    Integer id = getTypeID(typeName);
    if (id != null) {
      // For a type reacting on x by identity and y by negative, weight 2 gives (x, 2) then (y,
      // -2), in the order the reactions were added.
      for (Map.Entry<String, WeightFunction> reaction : m_types[id].getAttributeReactions().entrySet()) {
        increments.add(new Pair<String, Double>(reaction.getKey(), reaction.getValue().getIncrement(eventWeight)));
      }
    }
    return increments;
  }
}
