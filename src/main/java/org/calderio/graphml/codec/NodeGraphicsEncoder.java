/*
 * Writes one node as GML: its index as id, its label text, then an optional graphics section and
 * one LabelGraphics section per label, each filled by a delegate encoder. The NodeRealizer comes
 * from the node's graph, which must be a Graph2D or the cast fails.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

/**
 * Encoder that serializes a node together with
 * its NodeLayout informations.
 */
public class NodeGraphicsEncoder implements Encoder {

  private Encoder graphicsEncoder,labelEncoder;

  /**
   * Create a new NodeGraphicsEncoder
   */
  public NodeGraphicsEncoder() {
    // With both delegates null, only the id and label attributes are written.
    this(null,null);
  }

  /**
   * Create a new NodeGraphicsEncoder that delegates
   * serialization of the graphics element data to
   * graphicsEncoder and labelEncoder.
   * @param graphicsEncoder The encoder that is used
   * for writing the data stored in a NodeLayout.
   * @param labelEncoder The encoder that is used
   * for writing the data stored in a NodeLabel.
   */
  public NodeGraphicsEncoder(Encoder graphicsEncoder,Encoder labelEncoder) {
    this.graphicsEncoder = graphicsEncoder;
    this.labelEncoder = labelEncoder;
  }


  public void encode(Object obj,GmlWriter w) throws IOException {
    Node n = (Node)obj;
    NodeRealizer nr = ((Graph2D)n.getGraph()).getRealizer(n);
    w.addAttribute("id",n.index());
    w.addAttribute("label",nr.getLabelText());
    // A null delegate skips the whole section instead of writing an empty one.
    if(graphicsEncoder != null) {
      w.beginSection("graphics");
      graphicsEncoder.encode(nr,w);
      w.endSection();
    }
    if(labelEncoder != null) {
      // Sections are written in label index order, so a reader sees the labels in the same order.
      for(int i = 0; i < nr.labelCount(); ++i) {
        w.beginSection("LabelGraphics");
        labelEncoder.encode(nr.getLabel(i),w);
        w.endSection();
      }
    }
  }
}
