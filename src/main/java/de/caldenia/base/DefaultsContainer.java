package de.caldenia.base;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.bO;

/**
 * Holds the default node and edge realizers and the directedness and confirmation settings, and
 * takes template change listeners.
 */
public interface DefaultsContainer {
  public O getEdgeRealizer();

  public int getConfirmation();

  public boolean isDirected();

  public bO getNodeRealizer();

  public void setEdgeRealizer(O edgeRealizer);

  public void setNodeRealizer(bO n);

  public void addNodeTemplateChangeListener(TemplateChangeListener tcl);

  public void addEdgeTemplateChangeListener(TemplateChangeListener tcl);

  public void removeNodeTemplateChangeListener(TemplateChangeListener tcl);

  public void removeEdgeTemplateChangeListener(TemplateChangeListener tcl);

}
