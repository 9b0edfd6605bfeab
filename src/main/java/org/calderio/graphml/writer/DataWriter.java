package org.calderio.graphml.writer;

import org.calderio.graphml.e.k;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.d;

public abstract class DataWriter implements k {

  /**
   * The target DataElement is the current object itself, or, for a node or edge, the current
   * container. Any other object reaches writeData with a null dataElement.
   */
  public void printDataOutput(g data, p ctx) {
    Object graphObject = data.getCurrentObject();

    h dataElement = null;
    if(graphObject instanceof h) {
      dataElement = (h)graphObject;
    } else if(graphObject instanceof org.calderio.graphml.h.p || graphObject instanceof d) {
      // The container of a node or edge must be a DataElement, or this cast throws
      // ClassCastException.
      dataElement = (h)data.getCurrentContainer();
    }

    writeData(data, dataElement, graphObject, ctx);
  }

  public void printDataAttributes(g data, p ctx) {
  }

  public abstract void writeData(g data, h dataElement, Object graphObject, p ctx);
}
