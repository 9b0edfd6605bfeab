package org.calderio.graphml.parser;

/**
 * Called after each element's object is created and pushed on the context, before its data and
 * children. onNode is also called for nodes that already exist.
 */
public interface ElementListener {

  /**
   * An edge has been created.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onEdge(NodeParseContext context);

  /**
   * A hyperedge has been created.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onHyperEdge(NodeParseContext context);

  /**
   * An end point has been created.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onEndPoint(NodeParseContext context);


  /**
   * A graph has been created.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onGraph(NodeParseContext context);

  /**
   * The GraphML root has been found.
   */
  public void onGraphML(NodeParseContext context);

  /**
   * A node has been found.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onNode(NodeParseContext context);

  /**
   * A port has been created.
   * Its data and sub-elements are parsed afterwards.
   */
  public void onPort(NodeParseContext context);
}
