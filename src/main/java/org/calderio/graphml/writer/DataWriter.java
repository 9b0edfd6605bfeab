/*
 * Writes GraphML data by resolving the graph that owns the current object and passing both to the
 * subclass's writeData. No data attributes are written.
 */
package org.calderio.graphml.writer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public abstract class DataWriter implements KeyOutputHandler {

  public void printDataOutput(GraphMLWriteContext data, XmlWriter ctx) {
    Object graphObject = data.getCurrentObject();

    Graph dataElement = null;
    if(graphObject instanceof Graph) {
      dataElement = (Graph)graphObject;
    } else if(graphObject instanceof Node || graphObject instanceof Edge) {
      // For a node or edge, the current container is cast to Graph; objects of any other kind
      // leave dataElement null.
      dataElement = (Graph)data.getCurrentContainer();
    }

    writeData(data, dataElement, graphObject, ctx);
  }

  public void printDataAttributes(GraphMLWriteContext data, XmlWriter ctx) {
  }

  public abstract void writeData(GraphMLWriteContext data, Graph dataElement, Object graphObject, XmlWriter ctx);
}
