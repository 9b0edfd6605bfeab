/*
 * Declares access to default node and edge realizers, edge directedness and a confirmation
 * setting, with add and remove pairs so node and edge template change listeners can be registered
 * separately.
 */
package de.caldenia.base;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;

public interface DefaultsContainer {
  public EdgeRealizer getEdgeRealizer();

  public int getConfirmation();

  public boolean isDirected();

  public NodeRealizer getNodeRealizer();

  public void setEdgeRealizer(EdgeRealizer edgeRealizer);

  public void setNodeRealizer(NodeRealizer n);

  public void addNodeTemplateChangeListener(TemplateChangeListener tcl);

  public void addEdgeTemplateChangeListener(TemplateChangeListener tcl);

  public void removeNodeTemplateChangeListener(TemplateChangeListener tcl);

  public void removeEdgeTemplateChangeListener(TemplateChangeListener tcl);

}
