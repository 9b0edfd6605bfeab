package org.calderio.graphml.codec;
import org.calderio.graphml.P.Graph2D;

/**
 * Factory interface for the creation of parser delegates
 * for graph objects.
 */
public interface ParserFactory {
  
  /**
   * Creates a ParseHandler for a GML description of a graph.
   * 
   * @param graph The graph where parsed elements will be added to.
   */
  public GmlParser.ParseHandler createGMLParser(Graph2D graph);
  
  /**
   * Creates a ParseHandler for graph descriptions.
   * @param graph The graph where parsed elements will be added to.
   * @param parent The ParseHandler that creates graph objects
   * @return A delegate that can handle "graph" structure definitions.
   */
  public GmlParser.ParseHandler createGraphParser(Graph2D graph,GmlParser.ParseHandler parent);
}
