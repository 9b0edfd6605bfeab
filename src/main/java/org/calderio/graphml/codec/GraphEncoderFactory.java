/*
 * Builds the encoder tree. For each graph, a HierarchyEncoder wraps a GraphEncoder, and its node
 * and edge encoders share that same HierarchyEncoder. Inter-edges collected while the edges are
 * encoded are then written out by it after the graph.
 */
package org.calderio.graphml.codec;

public class GraphEncoderFactory implements GmlEncoderFactory {

  public Encoder createEdgeEncoder(Encoder parent) {
    // parent must be a HierarchyEncoder, or the cast throws ClassCastException.
    HierarchyEncoder h = (HierarchyEncoder) parent;
    EdgeGmlEncoder base = new EdgeGmlEncoder();
    NodeLabelEncoder labels = new NodeLabelEncoder(); 
    EdgeEncoder graphics = new EdgeEncoder(base, labels);
    EdgeEncoder2 ret = new EdgeEncoder2(graphics, h);

    return ret;
  }

  public Encoder createGMLEncoder() {
    GraphMLDocumentEncoder e = new GraphMLDocumentEncoder();
    Encoder nodeEnc = createGraphEncoder(e);      
    e.setGraphEncoder(nodeEnc);
    return e;
  }

  /**
   * parent is ignored. Each call builds a new HierarchyEncoder with its own inter-edge list, and
   * NodeEncoder relies on this when it calls here again for each folder's inner graph.
   */
  public Encoder createGraphEncoder(Encoder parent) {
    
    GraphEncoder g = new GraphEncoder();
    HierarchyEncoder h = new HierarchyEncoder(null);
    Encoder nodeEncoder = createNodeEncoder(h);
    g.setEdgeEncoder(createEdgeEncoder(h));
    g.setNodeEncoder(nodeEncoder);
    Encoder interEdgeEncoder = createInterEdgeEncoder(h);
    // The base encoder is set after construction, because the node and edge encoders need h before
    // g can be attached to it.
    h.setBaseEncoder(g);
    h.setInterEdgeEncoder(interEdgeEncoder);
    
    return h;
    
  }

  public Encoder createNodeEncoder(Encoder parent) {
    ShapeEncoder shape = new ShapeEncoder();
    LabelEncoder label = new LabelEncoder();
    NodeGraphicsEncoder ng = new NodeGraphicsEncoder(shape, label);
    return new NodeEncoder(ng, (HierarchyEncoder) parent, this);
  }

  public Encoder createInterEdgeEncoder(Encoder parent) {
    HierarchyEncoder p = (HierarchyEncoder) parent;
    InterEdgeEncoder enc = new InterEdgeEncoder(p);
    return enc;
  }
  
}
