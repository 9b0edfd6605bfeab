/*
 * Implements every ElementListener callback as a no-op, so a subclass only has to override the
 * element events it needs.
 */
package org.calderio.graphml.parser;

/**
 * Empty implementation of an ElementListener
 */
public class ElementListenerAdapter implements ElementListener {
  public void onNode(NodeParseContext context) {
  }

  public void onEdge(NodeParseContext context) {
  }

  public void onHyperEdge(NodeParseContext context) {
  }

  public void onEndPoint(NodeParseContext context) {
  }

  public void onGraph(NodeParseContext context) {
  }

  public void onGraphML(NodeParseContext context) {
  }

  public void onPort(NodeParseContext context) {
  }
}
