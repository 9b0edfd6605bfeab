package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the Scale Score of the nodes of a directed network.
 */
public class ScaleScore extends AnalysisAlgorithm {

  // weight attribute for s_i calculation
  private AttributeInterface<Edge> weight;
  
  // node map holding q values for all nodes
  private NodeMap qValues;
  
  private Node[] nodes;
  
  // weighted in- and out-degrees
  private NodeMap inDegrees;
  private NodeMap outDegrees;
  
  // maximum number of computations of the current measure that shall be done 
  private int limit;
  
  private double damp;
  
  

  @Override
protected void doMainAnalysis()
  {
    Graph2D g = network.getGraph2D();
    nodes = g.getNodeArray();
    qValues = g.createNodeMap();
    
    nodeResult = g.createNodeMap();
    
    inDegrees = g.createNodeMap();
    outDegrees = g.createNodeMap();
    
    // initialize the nodemap with zeros
    for (Node v : nodes) {
      // The degree totals must start at zero because setDegrees adds each edge weight onto the
      // stored value.
      inDegrees.setDouble(v, 0d);
      outDegrees.setDouble(v, 0d);
      qValues.setDouble(v, 0d);
    }
      
    // set in- and out-degrees of the graph's nodes
    setDegrees();
    
    // initialize each node with the first part of the s_i computation
    initSi();
    
    // This must run after initSi, because the neighbour averages are built from the scores that
    // initSi has just stored.
    calculateQs();
    
    // calculate the second, recurisive part of s_i
    finalSi();
  }
  
  /**
   * Initializes s_i with what's left of the formula when recursive part is ommited 
   */
  private void initSi() {
    double prefix = Math.sqrt(2*Math.PI);
    // initialize each node with the first part of the s_i computation
    for (Node v : nodes) {
      // The numerator simplifies to out - in, so the score is sqrt(2*pi)*(out-in)/(2*(out+in)).
      // For example, out=3 and in=1 give 2.5066*2/8 ≈ 0.627.
      nodeResult.setDouble(v, (outDegrees.getDouble(v) + inDegrees.getDouble(v)) == 0 ? 0d : prefix * (2*outDegrees.getDouble(v) - (outDegrees.getDouble(v) + inDegrees.getDouble(v))) / (2*(outDegrees.getDouble(v) + inDegrees.getDouble(v)))); 
    }  
  }
  
  /**
   * Computes s_i recursively
   */
  private void finalSi() {
    double old=0;
    int counter = 0;
    boolean converges= false;
    while (!converges) {
      converges = true;
      counter++;
      for (Node v : nodes) {
      
        old=nodeResult.getDouble(v);
        // For out=3 and in=1 the first term is 2*2/4 = 1, and damp times the neighbour average is
        // added to it.
        double sInew = ((outDegrees.getDouble(v) + inDegrees.getDouble(v)) == 0 ? 0d : (2*(outDegrees.getDouble(v) - inDegrees.getDouble(v)) / (outDegrees.getDouble(v) + inDegrees.getDouble(v)))) + damp * qValues.getDouble(v);
        nodeResult.setDouble(v, sInew);
        
        // Once counter reaches limit, no node can clear converges, so this pass is the last one.
        if (counter >= limit) {
          System.out.println("s_i does not converge, stop after " + limit + " recursive calls");
        }
        
        // check for convergence
        if (Math.abs(sInew-old)>1e-10 && counter<limit) {
          // A change above 1e-10 at any single node forces another full pass.
          converges=false;
        } 
      }
      
      // compute new qValues if new epoch is necessary
      if (!converges) {
        // The neighbour averages are refreshed only between passes, so every node in a pass uses
        // the averages from the previous pass.
        calculateQs();
      }
      
    }
  }
  

  /**
   * Sets all the in- and out-degrees for all the correspondent nodes
   */
  private void setDegrees() {
    EdgeCursor edges = network.getGraph2D().edges();
    
    // iterate over edges, add up in- and out-degree
    while (edges.ok()) {
      Node source = edges.edge().source();
      Node target = edges.edge().target();      
      // The weight of each edge is added to both totals, so parallel edges add up.
      outDegrees.setDouble(source, outDegrees.getDouble(source)+weight.getDouble(edges.edge()));
      inDegrees.setDouble(target, inDegrees.getDouble(target)+weight.getDouble(edges.edge()));
      edges.next();
    }
  }

  /**
   * Store q_i for all nodes in a node map 
   */
  private void calculateQs() {

    for (Node v : nodes) {
      // initialize q 
      int counter = 0;
      qValues.setDouble(v, 0.0);
      NodeCursor neighbors = v.neighbors();
      
      // sum all si's of neighbour nodes, count them
      while (neighbors.ok()) 
      {
        qValues.setDouble(v, qValues.getDouble(v)+ nodeResult.getDouble(neighbors.node()));
        counter++;
        
        neighbors.next();
      }
      
      // average si over neighbours
      if (counter > 0) {
        qValues.setDouble(v, qValues.getDouble(v)/counter);
      }
    }
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Decimal;
  }
  
  public void setWeight(AttributeInterface<Edge> weight) {
    this.weight = weight;
  }
  
  public void setDamp(double newDamp) {
    this.damp = newDamp;
  }
  
  public void setLimit(int newLimit) {
    this.limit = newLimit;
  }
}
