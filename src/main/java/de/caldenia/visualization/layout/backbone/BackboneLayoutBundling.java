/*
 * Computes an edge backbone of a network and draws the network around it. A Simmelian ranking, or
 * a weight given by the caller, feeds BackboneSparsification, whose binary result marks the
 * backbone edges. doLayout then deletes the other edges or hides them during the default layout,
 * colours edges by ranking and backbone edges with one colour, and sets their z-order. Finally it
 * routes each non-backbone edge with bends along a backbone path. The Simmelian analysis and the
 * sparsifyer are fields reused across calls, so setBackboneType must come before setEdgeWeight,
 * which routes the weight by the current type.
 */
package de.caldenia.visualization.layout.backbone;

import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.ExtendedSimmelianBackbone;
import de.caldenia.analysis.centrality.NodeBetweenness;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.realizer.CaldeniaQuadCurveEdgeRealizer;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.util.UniformWeightMapFactory;
import de.caldenia.visualization.mapping.EdgeZLayerVisualization;
import de.caldenia.visualization.mapping.color.EdgeColorVisualization;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

public class BackboneLayoutBundling extends BackboneLayout {

  private static final Logger logger = Logger.getLogger(BackboneLayoutBundling.class);

  
  /**
   * Always uses the extended Simmelian variant; which ranking type it applies is set later by
   * setBackboneType.
   */
  public BackboneLayoutBundling() {
    simmelianBackbone = new ExtendedSimmelianBackbone();
    
    //wird intern vor jedem benutzen mit neuem network neu initialisiert
    sparsifyer = new BackboneSparsification();

  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }
  
  @Override
  public void doLayout(Network network) {
    if (network == null) {
      return;  // nothing to do
    }
    // Pre and post events bracket every graph change; the finally block sends the post event even
    // when an analysis throws.
    network.getGraph2D().firePreEvent();
    
    try{
      
      AttributeInterface ranking = null;
      
      long startTimeMillis = System.currentTimeMillis();
    
      // Every type except the two attribute types takes its ranking from the Simmelian analysis.
      // The result is stored under the sparsifyer's result name plus "_strength" (with the default
      // name, "backbone_strength") and then becomes the sparsifyer's input weight.
      if(!(backboneType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC) && !(backboneType == BackboneType.ATTRIBUTE_BINARY) ){
        simmelianBackbone.setNetwork(network);
        simmelianBackbone.doAnalysis();
        String edgeStrengthName = sparsifyer.getResultName() + "_strength";
        simmelianBackbone.setToAttribute(edgeStrengthName);
        ranking = (AttributeInterface) network.getEdgeAttributeManager().getAttribute(edgeStrengthName);
        sparsifyer.setEdgeWeight(ranking);
      }else{
        // The attribute types take the ranking from the weight passed earlier through
        // setEdgeWeight; if none was passed, ranking is null here.
        ranking = sparsifyer.mEdgeWeight;
      }
      
  
      AttributeInterface binary = null;
      
      // With ATTRIBUTE_BINARY no threshold is computed: the given attribute itself is read as the
      // backbone flag, so ranking and binary are the same attribute.
      if(!(backboneType == BackboneType.ATTRIBUTE_BINARY)){
        sparsifyer.setNetwork(network);
        sparsifyer.doAnalysis();
        sparsifyer.setToAttribute(sparsifyer.getResultName());
        binary = (AttributeInterface)network.getEdgeAttributeManager().getAttribute(sparsifyer.getResultName());
      }else{
        binary = ranking;
      }
    
      
      long endTimeMillis = System.currentTimeMillis();
      double dauer = (endTimeMillis-startTimeMillis) * 1.0 / 1000;
      if (Mediator.DEVEL_MODE) {
        System.out.println("Simmelian backbone (total) time:" + dauer);
      }
      
      Graph2D g = network.getGraph2D();
    
    // Deleting runs before the layout, so the layout and every later step see only backbone edges.
    if (removeEdges) {
      for (Edge e : g.getEdgeArray()) {
        if (!binary.getBool(e)) {
          g.removeEdge(e);
        }
      }
    }
    
    try (ScopedGraphHider hider = new ScopedGraphHider(g)) {
      // Non-backbone edges are hidden only for the hider's scope, so the default layout places
      // nodes by the backbone alone while the edges stay in the graph.
      if (!removeEdges && doLayout) {
        for (Edge e : g.getEdgeArray()) {
          if (!binary.getBool(e)) {
            hider.hide(e);
          }
        }
      }
      if(doLayout){
        LayoutUtils.doDefaultLayout(network);
      }
    }
    
    if(highlightBackbone){
      // Backbone edges are hidden while the ranking colour mapping runs. For ATTRIBUTE_BINARY both
      // ends of the scale are colorMin, so the mapped edges all get colorMin.
      try (ScopedGraphHider hider = new ScopedGraphHider(g)) {
        for (Edge e : g.getEdgeArray()) {
          if (binary.getBool(e)) {
            hider.hide(e);
          } 
        }
        
        if(backboneType == BackboneType.ATTRIBUTE_BINARY){
          interpolateEdgeColors(network, this.colorMin, this.colorMin,ranking);
        }else{
          interpolateEdgeColors(network, this.colorMin, this.colorMax,ranking);
        }
      
      }
      
      // After the hider closes, each backbone edge gets the single backbone colour, overriding any
      // mapped colour.
      for (EdgeCursor edgeCursor = g.edges(); edgeCursor.ok(); edgeCursor.next()) {
        if (binary.getBool(edgeCursor.edge())) {
          g.getRealizer(edgeCursor.edge()).setLineColor(colorBackbone);
        }
      }
    }

    // Two z-layer passes run in a row, first by ranking and then by the backbone flag.
    applyZLayerEdgeOrdering(network, ranking);
    applyZLayerEdgeOrdering(network, binary);
    
    // Bundling runs last because its bends are computed from the node centers the layout produced.
    bundleBackgroundEdges(network, binary, ranking);

    
    // The sparsifyer's maps are released at the end of each run.
    sparsifyer.disposeMaps();
    }finally{
      network.getGraph2D().firePostEvent();
    }
  }

    /**
     * Gives non-backbone edges that have a backbone path between their ends new bends. The bends
     * are derived from the path's end nodes and its inner node of highest betweenness, each pulled
     * toward a betweenness-weighted center of gravity. Edges without such a path keep their
     * realizer unchanged.
     */
    private void bundleBackgroundEdges(Network network, AttributeInterface binary,AttributeInterface ranking) {
      Graph2D g = network.getGraph2D();
      
      // collect the edges that are not part of the backbone
      ArrayList<Edge> edgeArray = new ArrayList<Edge>();
      for (EdgeCursor edgeCursor = g.edges(); edgeCursor.ok(); edgeCursor.next()) {
        Edge edge = edgeCursor.edge();
        if (!binary.getBool(edge)) {
          edgeArray.add(edge);
        } 
      }
      EdgeMap edgesShortestPath;
      NodeMap betwN; //NodeBetweenness
      NodeMap cogG;  //Nodes of interest at center of gravity
      
      // While the non-backbone edges are hidden, shortest paths run over the backbone only, so an
      // edge cannot serve as its own path.
      try(ScopedGraphHider hider = new ScopedGraphHider(g)){

        for (EdgeCursor edgeCursor = g.edges(); edgeCursor.ok(); edgeCursor.next()) {
          Edge edge = edgeCursor.edge();
          if (!binary.getBool(edge)) {
            hider.hide(edge);
          } 
        }
             
        edgesShortestPath = g.createEdgeMap();
        //get the shortest path
        for (Edge e : edgeArray) {
          double[] sDist = new double[g.nodeCount()];
          Edge[] sPredecessorEdge = new Edge[g.nodeCount()];
          // Uniform shortest paths count every edge as length one and ignore direction, so the
          // path found has the fewest hops.
          ShortestPaths.uniform(g, e.source(), false, sDist, sPredecessorEdge);
          NodeList nlSp = ShortestPaths.constructNodePath(e.source(), e.target(), sPredecessorEdge);
          // No backbone path joins the end nodes: the edge is not bundled.
          if (nlSp.isEmpty()) {
            continue;
          }
          Node sp1 = (Node) nlSp.get(0);
          Node sp2 = (Node) nlSp.last();
          if (sp1 != e.source())
            throw new RuntimeException("shortest path computation went wrong");
          if (sp2 != e.target())
            throw new RuntimeException("shortest path computation went wrong");
          edgesShortestPath.set(e, nlSp);
          }
        // Only edges with a stored path stay in the list; the bend loops below read that path
        // without a null check.
        edgeArray.removeIf(e -> edgesShortestPath.get(e) == null);
        /*
         *  compute node betweenness
         */
        betwN = g.createNodeMap();
        
        NodeBetweenness betwenness = new NodeBetweenness();
        betwenness.setNetwork(network);
        
        // The uniform map serves as both length and strength, so every edge counts the same. The
        // result is stored as node attribute "nodeBetweeness" and then copied into betwN.
        AttributeInterface<Edge> edgeLength = UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager()); 
        betwenness.setEdgeLength(edgeLength);
        betwenness.setEdgeStrength(edgeLength);
        betwenness.doAnalysis();
        betwenness.setToAttribute("nodeBetweeness");
        AttributeInterface<Node> betw = (AttributeInterface) network.getNodeAttributeManager().getAttribute("nodeBetweeness");
        for (NodeCursor nCur = g.nodes(); nCur.ok(); nCur.next()) {
          Node n = nCur.node();
          double b = betw.getDouble(n);
          betwN.setDouble(n, b);
        }
        
        /*
         *  compute cog for the nodes
         */
        cogG = g.createNodeMap();
        // Each node's center of gravity is the average of its neighbors' centers, weighted by each
        // neighbor's betweenness over their summed betweenness. Example: neighbors at (0,0) with
        // betweenness 1 and (10,0) with betweenness 3 get weights 0.25 and 0.75, giving (7.5, 0).
        // A node without neighbors keeps (0,0).
        for(NodeCursor nodeCur = g.nodes();nodeCur.ok();nodeCur.next()){
          Node zeNode = nodeCur.node();
          
          double cogX = 0.0;
          double cogY = 0.0;
          double x,y;
          double weight = 0.0;
          double neighborWeight = 0.0;
          double totalWeight = 0.0;
          
          for(NodeCursor edgeCurIntern = zeNode.neighbors();edgeCurIntern.ok();edgeCurIntern.next()){
            totalWeight += betwN.getDouble(edgeCurIntern.node()); 
           }
          
          for(NodeCursor edgeCur = zeNode.neighbors();edgeCur.ok();edgeCur.next()){
            Node neighber =  edgeCur.node(); //is a neighber
             weight = betwN.getDouble(neighber);  //get bw value of the neighbor
             x = g.getCenterX(neighber);
             y = g.getCenterY(neighber);
             
             neighborWeight = weight/totalWeight;
             
             x *= neighborWeight;
             y *= neighborWeight;
           
             cogX += x;
             cogY += y;
          }
          
          Point newCog = new Point(cogX,cogY);
          cogG.set(zeNode, newCog);
        }
      } 

      /* bundled edges 
       *  to bend or curve
       */
      int maxPathLen = 0;
      for(Edge mE : edgeArray) {
        Node s = mE.source();
        Node t = mE.target();
        NodeList nlSp = (NodeList) edgesShortestPath.get(mE);
        if (nlSp.size() > maxPathLen) {
          maxPathLen = nlSp.size();
        }
      }
      
      // Each path is cut to three nodes: its first, its last, and the inner node of highest
      // betweenness. Ties go to the later node because the test is >=.
      for(Edge edge: edgeArray){
      /*
       * reduce the node list to the end nodes and the node of maximal betweenness
       */
      Node s = edge.source();
      Node t = edge.target();
      NodeList nlSp = (NodeList) edgesShortestPath.get(edge);
      NodeList reducedNodeList = new NodeList();
      reducedNodeList.add(nlSp.first());
      double maxB = -1.0;
      Node maxNode = null;
      
      for(NodeCursor spCursor = nlSp.nodes();spCursor.ok();spCursor.next()){
        if(spCursor.node().equals(nlSp.first()))
          ;//Continue
        else if(spCursor.node().equals(nlSp.last())) 
          ;//Continue
        else {
          if(betwN.getDouble(spCursor.node()) >= maxB){
            maxNode = spCursor.node();
            maxB = betwN.getDouble(spCursor.node());
           
          }
        }
      }
      reducedNodeList.add(maxNode);
      reducedNodeList.add(nlSp.last());
      edgesShortestPath.set(edge, reducedNodeList);      
      
      
      /*
       * bending , maybe curve params
       */
      
      NodeList spLocal = reducedNodeList;

      EdgeRealizer edgeRealizerTODO = g.getRealizer(edge);
      // An edge whose realizer is not a CaldeniaQuadCurveEdgeRealizer gets one built from its
      // current realizer. Old bends are cleared so repeated runs do not pile up bends.
      if (!(edgeRealizerTODO instanceof CaldeniaQuadCurveEdgeRealizer)) {
        edgeRealizerTODO = new CaldeniaQuadCurveEdgeRealizer(edgeRealizerTODO);
        g.setRealizer(edge, edgeRealizerTODO);
      }
      edgeRealizerTODO.clearBends();
      
      double edgeStrength = ranking.getDouble(edge);
      
      // share of the center of gravity in each bend point
      double CONTROL_BETWEENNESS = 0.4;
      
      double s_x;
      double s_y;
      double t_x;
      double t_y;

      double c_x; //cog 
      double c_y; //cog 
      
      int midIdx = 0;
      double  nMid = (spLocal.size()-1)/2.0;
      Node zeNode;
      // With three nodes the line fractions are 0, 0.5 and 1. The first bend is therefore exactly
      // cog(source), since 0.4 and 0.6 of the same point add up to it, and the last is exactly
      // cog(target). Only the middle bend mixes the node's own cog with the midpoint of the end
      // cogs.
      for (NodeCursor spCursor2 = spLocal.nodes(); spCursor2.ok(); spCursor2.next()) {
        
        zeNode = spCursor2.node();
        double x = g.getCenterX(zeNode);
        double y = g.getCenterY(zeNode);
        
        c_x = ((Point) cogG.get(zeNode)).x;
        c_y = ((Point) cogG.get(zeNode)).y;
        
        g.getCenter(s);
        g.getCenter(t);
        // centers of gravity of source and target
        s_x = ((Point) cogG.get(s)).x;
        s_y = ((Point) cogG.get(s)).y;
        t_x = ((Point) cogG.get(t)).x;
        t_y = ((Point) cogG.get(t)).y;

        double sx = (midIdx*1.0/nMid  - 0.5) * 2;
        // Each bend is 0.4 times the node's cog plus 0.6 times a point at fraction midIdx/(size-1)
        // along the line from cog(e.source()) to cog(e.target()). Example: four nodes, cogs of the ends
        // (0,0) and (30,0), node cog (10,20) at midIdx 1: x = 0.4*10 + 0.6*10 = 10, y = 0.4*20 +
        // 0.6*0 = 8.
        edgeRealizerTODO.appendBend(c_x*CONTROL_BETWEENNESS + (1-CONTROL_BETWEENNESS) * ((s_x + midIdx*1.0/(spLocal.size()-1) * (t_x-s_x))), c_y*CONTROL_BETWEENNESS +  (1-CONTROL_BETWEENNESS) * (s_y + midIdx*1.0/(spLocal.size()-1) * (t_y-s_y)));
        midIdx++; //because NodeCursor has no indexOf

      }
      edgeRealizerTODO.repaint();
      }
      return;
    }
    
    /**
     * distance is the point's signed offset from the line divided by the squared length of the
     * line's direction; subtracting it along the normal gives the foot of the perpendicular, and
     * the result lies as far beyond the foot as the point lies before it. Example: line
     * (0,0)-(1,0), point (0,2): distance -2, foot (0,0), result (0,-2). The two line points must
     * differ, or the denominator is zero.
     */
    Point2D.Double getMirrorPoint(double x1, double y1, double x2, double y2, double x0, double y0) {
      // reflects (x0, y0) at the line through (x1, y1) and (x2, y2)
      double distance = ((y2 - y1) * (x0 - x1) - (x2 - x1) * (y0 - y1)) / ((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
      double projX = x0 - distance * (y2 - y1);
      double projY = y0 + distance * (x2 - x1);
      return new Point2D.Double(projX + (projX - x0), projY + (projY - y0));

    }

  /**
   * Colours edges by wantedAttr on a two-colour scale from colorMin to colorMax, without regard to
   * selection; a null attribute leaves every colour unchanged.
   */
  private void interpolateEdgeColors(final Network net, Color colorMin, Color colorMax, AttributeInterface wantedAttr) {
    if(wantedAttr == null) return;

    EdgeColorVisualization colorMapper = new EdgeColorVisualization(); 
    colorMapper.setNetwork(net);
    colorMapper.setRespectSelection(false);
    
    colorMapper.setWeight(wantedAttr);
    colorMapper.setBicolor(colorMin, colorMax);
    
    colorMapper.doLayout();
  }


  /**
   * Sets the edges' drawing layers by w through EdgeZLayerVisualization; a null attribute is
   * skipped.
   */
  private static void applyZLayerEdgeOrdering(Network net, AttributeInterface w) {
    if (w == null) {
      return;
    }
    EdgeZLayerVisualization colorMapper = new EdgeZLayerVisualization();
    colorMapper.setNetwork(net);
    colorMapper.setWeight(w);
    colorMapper.doLayout();
  }

  @Override
  public BackboneSparsification getSparsifyer() {
    return sparsifyer;
  }

  @Override
  public void setBackboneType(BackboneType type){
    this.backboneType = type;
    // Only three types map to a ranking type; every other type leaves the analysis's current
    // ranking type as it was.
    switch (this.backboneType){
      case QUADRILATERAL: 
        simmelianBackbone.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
        break;
      case SIMMELIAN: 
        simmelianBackbone.setRankingType(AbstractSimmelianBackbone.RankingType.SIMMELIAN);
        break;
      case ATTRIBUTE_EMBEDDEDNESS_NUMERIC: 
        simmelianBackbone.setRankingType(AbstractSimmelianBackbone.RankingType.ATTRIBUTE);
        break;
      default:
        break;
    }
    
  }
  
  /**
   * This layout needs the Network for its attributes and analyses, so the LayoutGraph form always
   * throws.
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    throw new IllegalArgumentException("please call method with network argument.");
  }

  /**
   * Routing depends on backboneType, so the type must be set first. The two attribute types hand
   * the weight straight to the sparsifyer, and every other type uses it as the Simmelian edge
   * strength.
   */
  @Override
  public void setEdgeWeight(AttributeInterface<Edge> edgeStrength) {
    if(backboneType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC || backboneType == BackboneType.ATTRIBUTE_BINARY){
      sparsifyer.setEdgeWeight(edgeStrength);
    }
    else{
      simmelianBackbone.setEdgeStrength(edgeStrength);
    }
  }

  @Override
  public void setDeleteWeakEdges(boolean deleteWeak) {
    // When true, doLayout deletes non-backbone edges from the graph instead of only hiding them
    // during layout.
    removeEdges = deleteWeak;
  }

  @Override
  public void setDoLayout(boolean doLayout) {
    this.doLayout = doLayout;
  }

  @Override
  public void setHighlightStrongEdges(boolean highlight) {
    highlightBackbone = highlight;
  }

  @Override
  public void setHighlightColors(Color min, Color max, Color backbone) {
    colorMin = min;
    colorMax = max;
    colorBackbone = backbone;
  }
}
