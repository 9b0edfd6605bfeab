/*
 * Partitions the graph's nodes into clusters by greedy union-find merging. doTransformation
 * deletes existing group nodes, computes a spanning tree over the edge weights, then walks the
 * edges from heaviest to lightest. For each edge whose ends lie in different clusters, and which
 * is a tree edge unless alternative testing is on, the chosen criterion decides whether the two
 * clusters join. At the end every node gets an integer "cluster" attribute holding its union-find
 * root. The edge attribute and the criterion must be set before running: the tree and the sort
 * read the attribute, and switching on a null enum throws a NullPointerException.
 */
package de.caldenia.transformation.network;

import de.caldenia.algorithms.datastructures.UnionFind;
import de.caldenia.algorithms.trees.MST;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * This transformation clusters a network.
 * 
 * The criteria of clustering can be specified with setClusteringCriteria.
 *
 */
public class ConnectivityClustering extends TransformationAlgorithm {

  /*
   * start parameter definition
   */

  public enum CRITERIA {
    DENSITY, TRIANGLES, REAL_CLUSTERING_COEFFICENT, WRONG_CLUSTERING_COEFFICENT, MODULARITY
  };

  
  
  /**
   * When true, every edge is a merge candidate, not only the edges of the spanning tree.
   */
  private boolean m_testAlternatives;
  private CRITERIA m_criteria;
  private double m_threshold;
  /**
   * Edge weights that drive both the spanning tree and the heaviest-first processing order.
   */
  private AttributeInterface<Edge> m_edgeAttr;

  public void setEdgeAttribute(AttributeInterface<Edge> edgeAttr) {
    m_edgeAttr = edgeAttr;
  }

  public void setClusteringCriteria(CRITERIA  criteria) {
    m_criteria = criteria;
  }
  
  public void setAlternativeTesting(boolean useAlternative) {
    m_testAlternatives = useAlternative;
  }
  
  public void setThreshold(double threshold) {
    m_threshold = threshold;
  }
  
  
  /*
   * end paramerter definition
   */


  @Override
  protected void doTransformation() {
    network.deleteAllGroupNodes();
    Graph2D g = network.getGraph2D();
    // Holds one slot per node, addressed by Node.index(), and every node starts as its own
    // cluster.
    UnionFind uf = new UnionFind(g.nodeCount());
    
    // Unless m_testAlternatives is set, only edges in this tree may cause a merge.
    Set<Edge> mst = new MST().computeMST(g, MST.MAX_MST, m_edgeAttr.getDataMap());
    
    // edges are processed by descending weight
    Edge[] edges = g.getEdgeArray();
    sortEdges(edges);
    for (Edge e : edges) {
      if (m_testAlternatives || mst.contains(e)) {
        Node u = e.source();
        Node v = e.target();
        
        // Endpoints that already share a root need no test.
        if (uf.find(u.index()) != uf.find(v.index())) {
          // Each decision is made against the partition as it stands, so merges from heavier edges
          // shape the tests for lighter ones.
          if (toMerge(g, uf, u, v)) {
            uf.union(u.index(), v.index());
          }
        }
      }
    }
    
    drawGroupNodes(g, uf);
  }

  
  private void drawGroupNodes(Graph2D g, UnionFind uf) {
    HierarchyNetwork hnet = (HierarchyNetwork)network;
    // Called for its side effect: calcClusters writes the "cluster" node attribute while it builds
    // the map.
    HashMap<Integer, NodeList> clusters =  calcClusters(g, uf);
  }
  
  private HashMap<Integer,NodeList> calcClusters(Graph g, UnionFind uf) {
    // A fresh Integer attribute named "cluster" is created on each call and receives each node's
    // root index.
    AttributeInterface<Node> clusters = (AttributeInterface)network.getNodeAttributeManager().createAttribute("cluster", AttributeStructure.AttributeType.Integer);
    HashMap<Integer, NodeList> map = new HashMap<Integer, NodeList>();
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      // The union-find root serves as the cluster id; for example, if nodes 0, 3 and 5 were merged
      // under root 3, all three get id 3.
      int id = uf.find(nc.node().index());
      if (!map.containsKey(id)) {
        map.put(id, new NodeList());
      }
      clusters.setInt(nc.node(),id);
      map.get(id).add(nc.node());
      nc.next();
    }
    
    return map;
  }
  
  
  /**
   * Tests if the clusters of two nodes should be merged. 
   * @param g the current graph
   * @param uf current partitioning of the vertices
   * @param u 
   * @param v
   * @return true if the clusters of u,v should be merged
   */
  private boolean toMerge(Graph2D g, UnionFind uf, Node u, Node v) {
    switch (m_criteria) {
      case DENSITY: 
        return densityCriteria(g, uf, u, v);
      case TRIANGLES: 
        return triangleCriteria(g, uf, u, v);
      case REAL_CLUSTERING_COEFFICENT: 
        return clusteringCriteria(g, uf, u, v);
      case WRONG_CLUSTERING_COEFFICENT: 
        return wrongClusteringCriteria(g, uf, u, v);
      case MODULARITY: 
        return modularity(g, uf, u, v);
    }
    // Reached only for an enum value with no case above.
    return true;
  }

  /**
   * Tests if the two clusters should be merged
   * The quality of the given partitioning is compared to the 
   * quality measured after merging the clusters.
   * @param g the current graph
   * @param uf current partitioning of the vertices
   * @param u node u
   * @param v node v
   * @return true if quality is not decreased
   */
  private boolean modularity(Graph2D g, UnionFind uf, Node u, Node v) {
    // A Decimal attribute named "test" is created on each call and filled with the current root
    // ids, so the unchanged partition can be scored first.
    AttributeInterface<Node> clusters = (AttributeInterface)network.getNodeAttributeManager().createAttribute("test", AttributeStructure.AttributeType.Decimal);
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      clusters.set(nc.node(), uf.find(nc.node().index()));
      nc.next();
    }
    double quality = ClusterQualityAnalysis.computeClusterQuality(ClusterQualityAnalysis.Measure.Modularity, g, clusters);
    
    int id1 = uf.find(u.index());
    int id2 = uf.find(v.index());

    // Relabels every node of v's cluster with u's id, which simulates the merge without changing
    // uf.
    for (Node node : g.getNodeArray()) {
      if (uf.find(node.index()) == id2) {
        clusters.set(node, id1);
      } 
    }
    
    // Equal modularity counts as no decrease, so ties lead to a merge.
    return ClusterQualityAnalysis.computeClusterQuality(ClusterQualityAnalysis.Measure.Modularity, g, clusters) >= quality;
  }

  
  
  /**
   * Tests if the clusters should be merged
   * The average cluster density is compared to the density between the clusters.
   * @param g the current graph
   * @param uf current partitioning of the vertices
   * @param u 
   * @param v
   * @return true if the clusters of u,v should be merged
   */
  private boolean densityCriteria(Graph g, UnionFind uf, Node u, Node v) {
    int idU = uf.find(u.index());
    int idV = uf.find(v.index());
    double verticesU = 0, verticesV = 0;
    int edgesU = 0;
    int edgesV = 0;
    int edgesUV = 0;
    NodeCursor nc = g.nodes(); 
    while (nc.ok()) {
      Node n = nc.node();
      int id = uf.find(n.index());
      if (id == idU || id == idV) {
        // targetID is this node's own cluster and sourceID is the other one of the pair;
        // neighbours in any third cluster are ignored.
        int targetID = idU;
        int sourceID = idV;
        if (id == idV) {
          targetID = idV;
          sourceID = idU;
        }
        int edges = 0, edgesOtherCluster = 0;
        NodeCursor n2c = n.neighbors();
        while (n2c.ok()) {
          Node n2 = n2c.node();
          // An internal edge is seen from both of its ends, so edgesU and edgesV hold twice the
          // internal edge count, and edgesUV holds twice the cross-edge count.
          if (uf.find(n2.index()) == targetID) {
            edges += 1;
          } else if (uf.find(n2.index()) == sourceID) {
            edgesOtherCluster += 1;
          }
          n2c.next();
        }
        
        if (id == idU) {
          verticesU += 1;
          edgesU += edges;
        } else {
          verticesV += 1;
          edgesV += edges;
        }
        edgesUV += edgesOtherCluster;
      }
      nc.next();
    }
    
    double densityU = calcDensity(edgesU, verticesU);
    double densityV = calcDensity(edgesV, verticesV);
    // Example: U has 3 nodes and 2 internal edges, giving 4/(3*2)=0.67; V has 2 nodes and 1 edge,
    // giving 2/(2*1)=1; one cross edge gives (4+2+2)/(5*4)=0.4. Since 0.4 is not above 0.67, there
    // is no merge.
    double densityCluster = calcDensity(edgesU + edgesV + edgesUV, verticesU + verticesV);
    return densityCluster > Math.min(densityU, densityV);
  }
  
  private double calcDensity(double edges, double verticies) {
    // An edgeless cluster gets density 0, which also avoids 0/0 for a single-vertex cluster.
    if (edges == 0) return 0.0;
    return edges / ((verticies) * (verticies - 1));
  }
  
  
  /**
   * Tests if the clusters should be merged
   * Using the triangles between clusters
   * @param g the current graph
   * @param uf current partitioning of the vertices
   * @param u 
   * @param v
   * @return true if the clusters of u,v should be merged
   */
  private boolean triangleCriteria(Graph g, UnionFind uf, Node u, Node v) {
    int idU = uf.find(u.index());
    int idV = uf.find(v.index());
    
    HashSet<Node> set1 = new HashSet();
    HashSet<Node> set2 = new HashSet();
    // Scratch marks indexed by node index, shared by both calls below; each call clears the marks
    // it sets, so the array is all false between nodes.
    boolean[] closedNeighbourhood = new boolean[g.nodeCount()];
    
    fillSets(g.nodes(), uf, idU, set1, idV, set2);
    // small clusters are always merged
    if (set1.size() < 7 || set2.size() < 7) return true;

    // Index 0 counts triangles with two corners in the first set and one in the second; index 1
    // counts triangles entirely inside the first set.
    int[] testA = innerVsBetweenTriangles(set1, set2, closedNeighbourhood);
    int[] testB = innerVsBetweenTriangles(set2, set1, closedNeighbourhood);
    int innerEdge = testA[0] + testB[0];
    int betweenEdge = testA[1] + testB[1];
    // A triangle inside one set is found 6 times (3 start nodes times 2 neighbour orders), and a
    // triangle spanning both sets is found twice from its two same-set corners, hence the
    // divisors. Both divisions are integer divisions: for example, 5 cross hits give 2 and 13
    // inner hits give 2, and 2 >= 2 merges.
    return  (innerEdge / 2 >= betweenEdge / 6);
  }

  private int[] innerVsBetweenTriangles(HashSet<Node> set1, HashSet<Node> set2, boolean[] closedNeighbourhood) {
    int[] resTriangles = new int[2];
    for (Node node: set1) {
      NodeCursor nc = node.neighbors();
      while (nc.ok()) {
        // Marking the node's neighbours makes the check of whether nb2 also touches node a
        // constant-time array lookup.
        closedNeighbourhood[nc.node().index()] = true;
        nc.next();
      } 
      
      nc = node.neighbors();
      while (nc.ok()) {
        Node nb = nc.node();
        if (set1.contains(nb)) {

          NodeCursor nc2 = nb.neighbors();
          while (nc2.ok()) {
            Node nb2 = nc2.node();
            if (closedNeighbourhood[nb2.index()]) {
              if (set2.contains(nb2)) {
                resTriangles[0] += 1;
              } else if (set1.contains(nb2)) {
                //inside cluster!
                resTriangles[1] += 1;
              }
            }
            nc2.next();
          }
        }
        
        nc.next();
        
      }
      
      nc = node.neighbors();
      while (nc.ok()) {
        // Unmarks only what was marked, keeping the shared array clean for the next node and the
        // next call.
        closedNeighbourhood[nc.node().index()] = false;
        nc.next();
      } 
    }
    return resTriangles;
  }
  
  
  private boolean wrongClusteringCriteria(Graph g, UnionFind uf, Node u, Node v) {
    int idU = uf.find(u.index());
    int idV = uf.find(v.index());
    
    HashSet<Node> set1 = new HashSet();
    HashSet<Node> set2 = new HashSet();
    // Scratch neighbour marks, used the same way as in triangleCriteria.
    boolean[] nb = new boolean[g.nodeCount()];
    fillSets(g.nodes(), uf, idU, set1, idV, set2);
    // small clusters are always merged
    if (set1.size() < 7 || set2.size() < 7) return true;

    double clusteringCoefficentDiff1 = wongClusteringCoefficentDiff(set1, set2, nb);
    double clusteringCoefficentDiff2 = wongClusteringCoefficentDiff(set2, set1, nb);
    // The clusters merge only when the summed differences are strictly positive.
    return clusteringCoefficentDiff1 + clusteringCoefficentDiff2 > 0;
  }

  private double wongClusteringCoefficentDiff(HashSet<Node> set1, HashSet<Node> set2, boolean[] nb) {
    double clusteringCoefficentDiff = 0;
    // For each node, size counts its neighbours in its own set and distSize counts its neighbours
    // in the other set. innerEdge counts ordered pairs of own-set neighbours that are adjacent to
    // each other. interEdges counts every other such pair inside the two sets.
    for (Node node: set1) {
      double innerEdge = 0;
      double interEdges = 0;
      int size = 0, distSize = 0;
      NodeCursor nc = node.neighbors();
      while (nc.ok()) {
        nb[nc.node().index()] = true;
        nc.next();
      } 
      
      nc = node.neighbors();
      while (nc.ok()) {
        Node neighbour = nc.node();
        if (set1.contains(neighbour) || set2.contains(neighbour)) {
          boolean innerCluster = set1.contains(neighbour);
          if (innerCluster) {
            size += 1;
          } else {
            distSize += 1;
          }
            
          NodeCursor nc2 = neighbour.neighbors();
          while (nc2.ok()) {
            Node nb2 = nc2.node();
            if (nb[nb2.index()]) {
              if (set1.contains(nb2) || set2.contains(nb2)) {
                if (innerCluster && set1.contains(nb2)) {
                  innerEdge += 1;
                } else {
                  interEdges += 1;
                }
              }
            }
            nc2.next();
          }
        }
        
        nc.next();
      }
      
      double doubleSize = size, distDoubleSize = distSize;
      // Ordered pairs among the own-set neighbours, which matches innerEdge counting each link
      // twice.
      double degree = doubleSize * (doubleSize - 1);
      double distDegree = doubleSize * distDoubleSize;

      double clusteringCoefficent1 = 0;
      if (innerEdge > 0) {
        clusteringCoefficent1 = innerEdge / degree;
      }
      double clusteringCoefficent2 = 0;
      if (interEdges > 0) {
        clusteringCoefficent2 = interEdges / distDegree;
      }
      
      double combinedSize = distDoubleSize + doubleSize;
      double densInCluster = 0;
      if (innerEdge + interEdges > 0) {
        densInCluster = (innerEdge + interEdges) / (combinedSize * (combinedSize - 1));
      }
      nc = node.neighbors();
      while (nc.ok()) {
        nb[nc.node().index()] = false;
        nc.next();
      } 
      // Adds the share of links reaching across, minus the node's clustering within its own set;
      // densInCluster does not feed into the sum.
      clusteringCoefficentDiff += (clusteringCoefficent2 - clusteringCoefficent1);
    }
    return clusteringCoefficentDiff;
  }

  
  private boolean clusteringCriteria(Graph g, UnionFind uf, Node u, Node v) {
    int idU = uf.find(u.index());
    int idV = uf.find(v.index());
    
    HashSet<Node> set1 = new HashSet();
    HashSet<Node> set2 = new HashSet();
    boolean[] nb = new boolean[g.nodeCount()];
    
    
    fillSets(g.nodes(), uf, idU, set1, idV, set2);
    // small clusters are always merged
    if (set1.size() < 2 || set2.size() < 2) return true;
    double clusteringCoefficentDiff1 = clusteringCoefficentDiff(set1, set2, nb);
    double clusteringCoefficentDiff2 = clusteringCoefficentDiff(set2, set1, nb);
    // A zero total still merges, unlike the strict test in wrongClusteringCriteria.
    return clusteringCoefficentDiff1 + clusteringCoefficentDiff2 >= 0;
  }
  
  /**
   * Counts neighbours and neighbour links the same way as wongClusteringCoefficentDiff, but uses a
   * different denominator for the cross term.
   */
  private double clusteringCoefficentDiff(HashSet<Node> set1, HashSet<Node> set2, boolean[] nb) {
    double clusteringCoefficentDiff = 0;
    for (Node node: set1) {
      double innerEdge = 0;
      double interEdges = 0;
      int size = 0, distSize = 0;
      NodeCursor nc = node.neighbors();
      while (nc.ok()) {
        nb[nc.node().index()] = true;
        nc.next();
      } 
      
      nc = node.neighbors();
      while (nc.ok()) {
        Node neighbour = nc.node();
        if (set1.contains(neighbour) || set2.contains(neighbour)) {
          boolean innerCluster = set1.contains(neighbour);
          if (innerCluster) {
            size += 1;
          } else {
            distSize += 1;
          }
            
          NodeCursor nc2 = neighbour.neighbors();
          while (nc2.ok()) {
            Node nb2 = nc2.node();
            if (nb[nb2.index()]) {
              if (set1.contains(nb2) || set2.contains(nb2)) {
                if (innerCluster && set1.contains(nb2)) {
                  innerEdge += 1;
                } else {
                  interEdges += 1;
                }
              }
            }
            nc2.next();
          }
        }
        
        nc.next();
      }
      
      double doubleSize = size, distDoubleSize = distSize;
      double degree = doubleSize * (doubleSize - 1);
      double clusteringCoefficent1 = 0;
      if (innerEdge > 0) {
        clusteringCoefficent1 = innerEdge / degree;
      }
      double clusteringCoefficent2 = 0;
      if (interEdges > 0) {
        // Example: size=2 and distSize=1, with the two own-set neighbours linked (innerEdge=2) and
        // the outside neighbour linked to one of them (interEdges=2). Then c1=2/(2*1)=1,
        // distDegree=1*0+1*2=2 and c2=1, so the difference is 0.
        double distDegree = distDoubleSize * (distDoubleSize - 1);
        if (size > 0) {
          distDegree += distDoubleSize * doubleSize;
        }
        clusteringCoefficent2 = interEdges / distDegree;
      }
      nc = node.neighbors();
      while (nc.ok()) {
        nb[nc.node().index()] = false;
        nc.next();
      } 
      // Nodes with no neighbour in the other set add nothing, so purely internal nodes do not pull
      // the sum below zero.
      if (distSize > 0) {
        clusteringCoefficentDiff += clusteringCoefficent2 - clusteringCoefficent1;
      }
    }
    return clusteringCoefficentDiff;
  }
  
  /**
   * Consumes the given cursor, putting each node of cluster idU in set1 and each node of cluster
   * idV in set2; all other nodes are skipped.
   */
  private void fillSets(NodeCursor clusters, UnionFind uf, int idU,
      HashSet<Node> set1, int idV, HashSet<Node> set2) {
    while (clusters.ok()) {
      Node n = clusters.node();
      int id = uf.find(n.index());
      if (id == idU) {
        set1.add(n);
      } else if (id == idV) {
        set2.add(n);
      }
      clusters.next();
    }
  }
  
  
  /**
   * Sorts heaviest first. Arrays.sort on objects is stable, so edges with equal weight keep their
   * order from getEdgeArray.
   */
  private void sortEdges(Edge[] edges) {
    Arrays.sort(edges, new Comparator<Edge>() {

      public int compare(Edge e1, Edge e2) {
        if (m_edgeAttr.getDouble(e1) > m_edgeAttr.getDouble(e2)) {
          return -1;
        } else if (m_edgeAttr.getDouble(e1) < m_edgeAttr.getDouble(e2)) {
          return 1;
        }
        return 0; 
      }
    });
  }
}
