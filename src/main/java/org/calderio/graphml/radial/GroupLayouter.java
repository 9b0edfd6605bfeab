package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Rect;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.radial.LayoutSpec.PortPlacement;

/**
 * The GroupLayouter wraps a PortLayouter to layout complex nodes such as group nodes.
 * While the LayoutSpec defines the layouts, the GroupLayouter is responsible to find the node layout
 * for a given port placement.
 */
class GroupLayouter implements PortLayouter {
  private PortLayouter delegate;
  private Node node;
  private NodeList nodeList;
  private NodeMap nodeLayouts;
  private NodeMap parentMap;
  private Insets insets;
  private PortLayouter innerLayouter;

  /**
   * @param delegate the delegate Layouter that layouts the node content
   * @param node the group node
   * @param nodeList The nodelist of this Group Node
   * @param nodeLayouts NodeMap containing the final layout of the nodes
   * @param parentMap NodeMap containing the parent Information of the nodes
   * @param insets Margins (top,left,bottom,right) for the group Node
   */
  public GroupLayouter(PortLayouter delegate, Node node, NodeList nodeList, NodeMap nodeLayouts, NodeMap parentMap, Insets insets){
    this.delegate = delegate;
    this.node = node;
    this.nodeLayouts = nodeLayouts;
    this.nodeList = nodeList;
    this.parentMap = parentMap;

    // A wrapped GroupLayouter is unwrapped, so nested groups all report the same innermost
    // layouter.
    if(delegate instanceof GroupLayouter)
      this.innerLayouter = ((GroupLayouter)delegate).getInner();
    else
      this.innerLayouter = delegate;
    // Null insets count as zero margins on every side.
    this.insets = (insets!=null?insets:new Insets(0,0,0,0));
  }

  /**
   * Returns the delegate Layouter responsible to layout the nodes
   * @return The delegate LAyouter responsible to layout the Nodes
   */
  public PortLayouter getInner(){
    return innerLayouter;
  }

  /**
   * Delegate method
   *
   * @see PortLayouter#initPort
   */
  public void initPort(Node node, DataAcceptor layoutHint) {
    delegate.initPort(node, layoutHint);
  }

  /**
   * Computes the PortPlacement for the given Node by calling the delegate Layouter and overriding the bounds,
   * so that the PortPlacement encloses all Nodes in the NodeList. For the nodes offset the ports offset is applied,
   * for the overall layout the portCenter. The parent is stored in the parentMap NodeMap and the size and
   * location of the group node are set in the graph.
   *
   * @see PortLayouter#computePortPlacement
   */
  public PortPlacement computePortPlacement(DataProvider data0, DataProvider data1, LayoutGraph graph, Node parent, byte layoutSide) {
    // The delegate's placement is reused. Only its bounds are replaced with the group bounds.
    PortPlacement placement = delegate.computePortPlacement(data0, data1, graph, parent, layoutSide);
    // Make Bounds
    Rect bounds = computeGroupBounds(graph, parent, placement);
    placement.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    // The group's parent is stored before returning, because computeGroupBounds reads parentMap
    // for external nodes.
    parentMap.set(node, parent);
    graph.setSize(node, bounds.width, bounds.height);
    // The location is measured from the placement center. With bounds x 100 and center x 40, the
    // node goes to x 60.
    graph.setLocation(node, bounds.x-placement.getCenterX(), bounds.y-placement.getCenterY());
    return placement;
  }

  /**
   * Computes the overall bounds for the group node
   * @return the bounds of the group, including margins
   */
  private Rect computeGroupBounds(LayoutGraph graph,Node parent, PortPlacement placement){
    Rect bounds = null;
    // The group node itself is skipped. At least one other node must be present, or bounds is
    // still null when the insets are applied below.
    for(NodeCursor nc = nodeList.nodes(); nc.ok() ; nc.next()){
      Node node = nc.node();
      if(node == this.node)
        continue;
      Point p;
      // Nodes without a group are placed relative to their stored parent, with their own location
      // added as an offset.
      if(node.getGroup() == null){  // if external Node we add the local center to the group placement
        Point localCenter = computeNodeCenter((Node)parentMap.get(node), parent, graph, placement);
        p= Point.add(localCenter, graph.getLocation(node));
      }else{
        p = computeNodeCenter(node, parent, graph, placement);
      }
      Rect nodeBound = new Rect(p, graph.getSize(node));
      bounds = unionBounds(bounds, nodeBound);
    }
    // Finally add the margins
    bounds = new Rect(bounds.getX()-insets.left, bounds.getY()-insets.top, bounds.getWidth()+insets.left+insets.right, bounds.getHeight()+insets.top+insets.bottom);
    return bounds;
  }

    /**
     * Returns the Point where the center of the node is placed.
     * This is the connection point of the node for external connections.
     * @param node the node for which the location has to be found
     * @param parent the parent Node for which the coordinate system is returned
     * @param graph the LayoutGraph
     * @param placement the PortPlacement of the parent
     * @return the Point where the center of the node is placed (in the given coordinate system)
     */
  private Point computeNodeCenter(Node node, Node parent, LayoutGraph graph, PortPlacement placement){
    // The parent's own center is the placement center itself.
    if(node == parent)
      return new Point(placement.getCenterX(), placement.getCenterY());
    double x = 0, y = 0;
    // This follows single out-edges from the node up to the parent. Each node on the chain needs
    // an out-edge, and the chain must reach parent. Intermediate nodes add their offset. The last
    // node before the parent adds its center minus its offset.
    Node neighbour = node.getOutEdge().getTarget();
    while(neighbour != parent){
      Node nextNeighbour = neighbour.getOutEdge().getTarget();
      PortPlacement neighbourPlacement = getNodeLayout(neighbour);
      if(nextNeighbour==parent){
        x += neighbourPlacement.getCenterX() - neighbourPlacement.offsetX;
        y += neighbourPlacement.getCenterY()  - neighbourPlacement.offsetY;
        // !!!! in the last node don't add the offset !!!
      }else{
        x += neighbourPlacement.offsetX;
        y += neighbourPlacement.offsetY;
      }
      neighbour = nextNeighbour;
    }
    NodeLayout nodeLayout = graph.getNodeLayout(node);
    Point p = new Point(nodeLayout.getX()+x, nodeLayout.getY()+y);
    return p;
  }

  /**
   * Returns the PortPlacement stored for the given node.
   * @param node the node for which the PortPlacement is requested
   * @return The PortPlacement for the node
   */
  private PortPlacement getNodeLayout(Node node){
    return (PortPlacement)nodeLayouts.get(node);
  }

  /**
   * Creates a new Rect which is the union of the given Rects. If one of the Rects is null
   * the other Rect is returned. If both rects are null the result is null.
   * @return the union Rect
   */
  private Rect unionBounds(Rect rect1, Rect rect2){
    // A null input acts as an empty rect, which lets the loop start from null.
    if(rect1 == null) return rect2;
    if(rect2 == null) return rect1;
    double minX = Math.min(rect1.getX(), rect2.getX());
    double maxX = Math.max(rect1.getX()+rect1.getWidth(), rect2.getX()+rect2.getWidth());
    double minY = Math.min(rect1.getY(), rect2.getY());
    double maxY = Math.max(rect1.getY()+rect1.getHeight(), rect2.getY()+rect2.getHeight());
    return new Rect(minX, minY, maxX-minX, maxY-minY);
  }

  /**
   * Delegate method
   *
   * @see PortLayouter#createContext
   */
  public PortContext createContext(LayoutSpec layoutSpec, LayoutGraph layoutGraph, Node node) {
    return delegate.createContext(layoutSpec, layoutGraph, node);
  }
}
