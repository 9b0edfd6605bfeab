package solnedex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Contains a list of node ids, an edges array, and contains nodal, edge, and
 * graph attributes
 */
public class SolneDex implements Serializable {

  /**
   * Serializing needs every attribute key and value to be serializable too.
   */
  private static final long serialVersionUID = 1L;

  private String[] m_nodeIDs;
  /**
   * Each row is one edge, indexed by EDGE_INDEX_SOURCE, EDGE_INDEX_TARGET and EDGE_INDEX_ID, so a
   * row reads [source, target, id].
   */
  private String[][] m_edges;

  private final HashMap<Attribute, Object> m_graphAttributes = new HashMap<>();
  private final HashMap<Attribute, Object[]> m_nodeAttributes = new HashMap<>();
  private final HashMap<Attribute, Object[]> m_edgeAttributes = new HashMap<>();

  // CONSTANT indices of the m_edges array
  public static final int EDGE_INDEX_SOURCE = 0;
  public static final int EDGE_INDEX_TARGET = 1;
  public static final int EDGE_INDEX_ID = 2;

  public static final String DIRECTED_ATTRIBUTE = "directed_transport_attribute";
  public static final String NODE_PARTITION_ATTRIBUTES = "NODE_PARTITION_ATTRIBUTES";
  public static final String GRAPH_NAME = "GRAPH_NAME";
  public static final String EDGE_PARTITION_ATTRIBUTES = "EDGE_PARTITION_ATTRIBUTES";

  /**
   * Node IDs and edges stay null until their setters are called.
   */
  public SolneDex() {
  }

  public SolneDex(String[] in_nodeIDs, String[][] in_edges) {

    m_nodeIDs = in_nodeIDs;
    m_edges = in_edges;
  }

  /**
   * This will add the passed in attribute to the internal map that is keeping
   * track of nodal attributes.
   *
   * @param in_nodeAttr The attribute to be added.
   * @param in_attrVals All of the nodal values for the attribute: the ordering
   * of this array should be the same as the nodal array that has been added as
   * a member field.
   */
  public void addNodeAttribute(Attribute in_nodeAttr, Object[] in_attrVals) {
    // No check is made that the array length matches the node count, and an equal key replaces the
    // earlier values.
    m_nodeAttributes.put(in_nodeAttr, in_attrVals);
  }

  /**
   * Value i belongs to row i of the edges array. As with node attributes, no length check is made,
   * and an equal key replaces the earlier values.
   */
  public void addEdgeAttribute(Attribute in_edgeAttr, Object[] in_attrVals) {
    m_edgeAttributes.put(in_edgeAttr, in_attrVals);
  }

  /**
   * Each call builds a new map, but the value arrays are the stored ones, not copies. Editing them
   * changes the graph.
   */
  public HashMap<Attribute, Object[]> getNodeAttributes() {
    HashMap<Attribute, Object[]> toReturn = new HashMap<>();

    for (Entry<Attribute, Object[]> entry : m_nodeAttributes.entrySet()) {

      // Skip protected nodal attributes
      if ((entry.getKey()).isProtected()) {
        continue;
      }
      toReturn.put(entry.getKey(), entry.getValue());

    }
    return toReturn;
  }

  public HashMap<Attribute, Object[]> getEdgeAttributes() {

    HashMap<Attribute, Object[]> toReturn = new HashMap<>();

    for (Entry<Attribute, Object[]> entry : m_edgeAttributes.entrySet()) {

      // Skip protected edge attributes
      if ((entry.getKey()).isProtected()) {
        continue;
      }
      toReturn.put(entry.getKey(), entry.getValue());
    }
    return toReturn;
  }

  public HashMap<Attribute, Object> getGraphAttributes() {
    HashMap<Attribute, Object> toReturn = new HashMap<>();

    for (Entry<Attribute, Object> entry : m_graphAttributes.entrySet()) {

      // Skip protected graph attributes
      if ((entry.getKey()).isProtected()) {
        continue;
      }

      toReturn.put(entry.getKey(), entry.getValue());
    }
    return toReturn;
  }

  /**
   * The complement of getNodeAttributes. Together the two return every node attribute exactly
   * once.
   */
  public HashMap<Attribute, Object[]> getProtectedNodeAttributes() {
    HashMap<Attribute, Object[]> toReturn = new HashMap<>();

    for (Entry<Attribute, Object[]> entry : m_nodeAttributes.entrySet()) {

      if ((entry.getKey()).isProtected()) {
        toReturn.put(entry.getKey(), entry.getValue());
      }
    }
    return toReturn;
  }

  public HashMap<Attribute, Object[]> getProtectedEdgeAttributes() {
    HashMap<Attribute, Object[]> toReturn = new HashMap<>();

    for (Entry<Attribute, Object[]> entry : m_edgeAttributes.entrySet()) {

      if ((entry.getKey()).isProtected()) {
        toReturn.put(entry.getKey(), (entry.getValue()));
      }
    }
    return toReturn;
  }

  public HashMap<Attribute, Object> getProtectedGraphAttributes() {
    HashMap<Attribute, Object> toReturn = new HashMap<>();

    for (Entry<Attribute, Object> entry : m_graphAttributes.entrySet()) {

      if (entry.getKey().isProtected()) {
        toReturn.put(entry.getKey(), entry.getValue());
      }
    }
    return toReturn;
  }

  /**
   * Attribute arrays are not realigned, so new IDs must keep the order the attribute values were
   * given in.
   */
  public void setNodeIDs(String[] in_nodes) {
    m_nodeIDs = in_nodes;
  }

  public void setEdges(String[][] in_edges) {
    m_edges = in_edges;
  }

  public void addGraphAttribute(Attribute in_graphAttribute, Object in_attrVal) {
    m_graphAttributes.put(in_graphAttribute, in_attrVal);
  }

  public String[] getNodeIDs() {
    return m_nodeIDs;
  }

  public String[][] getEdges() {
    return m_edges;
  }
}
