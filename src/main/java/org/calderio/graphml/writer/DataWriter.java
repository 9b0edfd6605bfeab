package org.calderio.graphml.writer;

import org.calderio.graphml.output.DataOutputter;
import org.calderio.graphml.output.GraphData;
import org.calderio.graphml.output.PrintContext;
import org.calderio.graphml.graph.DataElement;
import org.calderio.graphml.graph.Edge;
import org.calderio.graphml.graph.Node2;

public abstract class DataWriter implements DataOutputter {

  /**
   * The target DataElement is the current object itself, or, for a node or edge, the current
   * container. Any other object reaches writeData with a null dataElement.
   */
  public void printDataOutput(GraphData data, PrintContext ctx) {
    Object graphObject = data.getCurrentObject();

    DataElement dataElement = null;
    if(graphObject instanceof DataElement) {
      dataElement = (DataElement)graphObject;
    } else if(graphObject instanceof Node2 || graphObject instanceof Edge) {
      // The container of a node or edge must be a DataElement, or this cast throws
      // ClassCastException.
      dataElement = (DataElement)data.getCurrentContainer();
    }

    writeData(data, dataElement, graphObject, ctx);
  }

  public void printDataAttributes(GraphData data, PrintContext ctx) {
  }

  public abstract void writeData(GraphData data, DataElement dataElement, Object graphObject, PrintContext ctx);
}
