/*
 * Marks each edge of a network as in or out of a backbone by comparing its weight with a
 * threshold. The threshold is either given directly or chosen so that a share of the heaviest
 * edges passes. The caller sets the weight attribute and the threshold settings before running the
 * analysis, which fills a boolean edge map and hands it over as the edge result. With
 * keepConnectivity, edges of a maximum spanning tree over the weights are kept too, and in
 * development mode edge rank attributes are also written.
 */
package de.caldenia.visualization.layout.backbone;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

/**
 * Sparsification of a network by edge weight.
 * The result is an EdgeMap which contains binary values for each edge. For each edge it holds: edge == 0 -> edge is not included in sparsification; edge == 1 -> edge is included in sparsification. 
 */


public class BackboneSparsification extends AnalysisAlgorithm{

  /**
   * Name of the result attribute; BackboneLayoutBundling also uses it as the prefix of its
   * strength attribute.
   */
  String mEdgeAttribName = "backbone";
  AttributeInterface<Edge> mEdgeWeight;
  EdgeMap backboneMap;
  
  private Double mThresholdValue = 0.;  
  /**
   * Share of edges to keep in Percentage mode; the default 1.0 keeps every edge.
   */
  private Double mPercentage = 1.0;
  boolean keepConnectivity = true;
  
  ThresholdType mThresholdType = ThresholdType.Percentage;  

  // ###############

  @Override
  protected void doMainAnalysis() {
    Graph2D g = network.getGraph2D();
    backboneMap = g.createEdgeMap();
    network.getEdgeAttributeManager();

    // Weights are sorted ascending and then reversed, giving the descending list that the
    // percentage search walks.
    double[] numEdges = new double[g.edgeCount()];
    Edge[] edges = g.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      numEdges[i] = mEdgeWeight.getDouble(edges[i]);
    }
    Arrays.sort(numEdges);
    reverseOrder(numEdges);

    
    double thresholdVal = 0;
    
    switch (mThresholdType) {
      case Treshold_Value:
       thresholdVal = mThresholdValue;
       break;
       
      case Percentage:
       // The desired count is rounded up: 0.25 of 10 edges gives 3.
       int eDesiredNumEdges = (int) Math.ceil(mPercentage * g.edgeCount());
       thresholdVal = getThresholdForNumEdges(numEdges, eDesiredNumEdges);
        break;
      
        default:
          throw new IllegalArgumentException();
       
    }

    EdgeMap copySpanningTree = null;
    // An edge below the threshold still stays in the backbone if it belongs to the spanning tree
    // that SpanningTrees.MaxMST builds from the weights.
    if(keepConnectivity){
      copySpanningTree = SpanningTrees.MaxMST(g, mEdgeWeight.getDataMap(), true, false);  
    }
    
    for (Edge e : g.getEdgeArray()) {
      // An edge whose weight equals the threshold passes, since the test is >=.
      if (mEdgeWeight.getDouble(e) >= thresholdVal) {
        backboneMap.setBool(e, true);
      } else if (keepConnectivity && copySpanningTree.getBool(e)){
        backboneMap.setBool(e, true);
      } else{
        backboneMap.setBool(e, false);
      }
    }
    
    // in development mode, store the edge ranks as attributes
    if(Mediator.DEVEL_MODE){
      EdgeMap numToAttribute = g.createEdgeMap();
      
      // Sorts the edges by descending weight. This runs after backboneMap is filled, so it changes
      // only the rank attributes.
      Arrays.sort(edges, new Comparator<Edge>() {
        @Override
        public int compare(Edge o1, Edge o2) {
          return -(new Double(mEdgeWeight.getDouble(o1)).compareTo(mEdgeWeight.getDouble(o2)));
        }
      });
      
      // Dense ranks: equal weights share a number, and the next distinct weight gets the next
      // number. Example: weights 5, 4, 4, 3 get ranks 0, 1, 1, 2.
      int curNum = 0;
      numToAttribute.set(edges[0], curNum);
      for(int i = 1; i < edges.length; i++){
        if(mEdgeWeight.getDouble(edges[i-1]) != mEdgeWeight.getDouble(edges[i]))
          curNum++;
        numToAttribute.setInt(edges[i], curNum);
      }
      setToEdgeAttribute("edgeRanks", edges, numToAttribute);
      
      //number bundling edges 0
      if(keepConnectivity){
        
        // In the union view each spanning-tree edge gets rank 0, the same rank as the heaviest
        // edges.
        for(Edge bandBone:edges){
          if(copySpanningTree.getBool(bandBone)){
            numToAttribute.setInt(bandBone,0);
          }
        }
      }
      setToEdgeAttribute("edgeRanksUnion", edges, numToAttribute);
    }
    
    edgeResult = backboneMap;
  }

  private void setToEdgeAttribute(String name, Edge[] edges, EdgeMap edgeNum) {
    AttributeInterface numberAttribute = (AttributeInterface)network.getEdgeAttributeManager().createAttribute(name, AttributeStructure.AttributeType.Integer);
    for(Edge e:edges){
      
      numberAttribute.setInt( e , edgeNum.getInt(e));
    }
  }

  /**
   * Walks the descending weights until at least eDesiredNumEdges are counted and the next weight
   * differs, so all ties at the cut are kept. Example: weights 5, 4, 4, 3 with 2 wanted stop at
   * index 2 and return 4, which keeps three edges. An empty array returns 0.0.
   */
  private double getThresholdForNumEdges(double[] numEdges, int eDesiredNumEdges) {
    int curEdges = 0;
    double thresholdVal = 0.0;
    for (int i = 0; i < numEdges.length; i++) {
      curEdges++;
      thresholdVal = numEdges[i];
      if (curEdges >= eDesiredNumEdges && (i + 1 == numEdges.length || numEdges[i + 1] != numEdges[i])) {
        break;
      }
    }
    return thresholdVal;
  }

  /**
   * Reverses in place by swapping mirrored pairs; with an odd length the middle element stays put.
   */
  private static void reverseOrder(double[] categoryWeights) {
    for (int i = 0; i < (categoryWeights.length / 2); i++) {
      double tmp = categoryWeights[categoryWeights.length - 1 - i];
      categoryWeights[categoryWeights.length - 1 - i] = categoryWeights[i];
      categoryWeights[i] = tmp;
    }
  }

  public void setResultName(String s) {
    this.mEdgeAttribName = s;
  }
  
  public String getResultName() {
    return mEdgeAttribName;
  }
  
  public BackboneSparsification() {
  }

  
  public void setThresholdType(ThresholdType type) {
    this.mThresholdType = type;    
  }
  
  
  public void setThresholdValue(Double thresholdVal) {
    this.mThresholdValue = thresholdVal;    
  }
  
  public void setEdgeWeight(AttributeInterface<Edge> edgeStrength) {
    this.mEdgeWeight = edgeStrength;
  }
  
  public AttributeInterface<Edge> getEdgeWeight() {
	return mEdgeWeight;
  }

  public void setPercentage(double d) {
    mPercentage = d;
  }
  
  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Binary;
  }

  public void setKeepConnectivity(boolean keepConn){
    this.keepConnectivity = keepConn;
  }
  
  public Boolean getConnectivity(){
    return keepConnectivity;
  }
  
  public static enum ThresholdType{
    Treshold_Value{
      @Override
      public String toString() {
        return "treshold_value";
      }
    }, 
    Percentage{
      @Override
      public String toString() {
        return "percentage";
      }
    }
    
  };
}
