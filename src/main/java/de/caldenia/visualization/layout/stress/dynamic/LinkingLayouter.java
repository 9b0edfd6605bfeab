package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Lays out all networks of the collection in one joint stress minimization. Node slots are laid
 * out in blocks: the node with aggregation index idx in network i sits at slot i * noOfNodes +
 * idx.
 */
public class LinkingLayouter extends CollectionLayouter {
  public static enum LINKING_TYPE {CONSTANT, GAUSSIAN, WINDOW1}

  private static final Logger logger = Logger.getLogger(LinkingLayouter.class);

  private LINKING_TYPE linkingType = LINKING_TYPE.GAUSSIAN;
  private double gaussianVariance = 1.0;
  private double gaussianShift = 0.0;

  private boolean doInitializationOnly = false;

  @Override
  public void doLayout(double edgeLength, boolean isDirect) {
    //compute distances / distance matrices
    initializeDistanceManager();

    // The aggregate layout is computed only for direct layouts or when initialization by aggregate
    // is chosen.
    if (isDirect || initialzeBy == CollectionLayouter.INITIALIZE_BY_OPTION.AGGREGATE) {
      //compute initial layout of layouts for correct number of iterations
      computeAggregationLayout(m_numberOfIterations, edgeLength, isDirect);
    }
    //copy aggregate layout in corresponding single networks
    initializeLayout(edgeLength);

    //align networks
    doProcrustesOnCollection();

    //do stress minimization
    if (!doInitializationOnly) {
      // With doInitializationOnly set, the networks keep their initialized and aligned positions
      // and stress is not minimized.
      linkedStressMinimization(m_numberOfIterations, edgeLength);
      //align networks
      if (m_doProcrustesAfterLayout) {
        doProcrustesOnCollection();
      }
    }
  }

  private void initializeLayout(double edgelength) {
    for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
      initializeLayout(i, edgelength);
    }
  }

  /**
   * Does linked stress minimization on all networks from the collection. The
   * Stress Core StressCore is used for this and the positions are written
   * back.
   *
   * @param iter number of iterations
   * @param edgelength edge length
   */
  private void linkedStressMinimization(int iter, double edgelength) {
    HashMap<Object, Node> id2Node = distanceManager.getMap();
    int networkSize = 0;
    int noOfNodes = distanceManager.getAggregationGraph().nodeCount();
    for (Network n : networkCollection.getNetworks()) {
      networkSize += n.getGraph2D().nodeCount();
    }
    //list to store all node positions of all networks
    ArrayList<P2D> positions = initizalizePositions(id2Node, noOfNodes);
    //list to store all stress terms (for every node one) of all networks
    ArrayList<StressTerm> stressTerms = new ArrayList<StressTerm>(networkSize);
    buildStressTerms(edgelength, id2Node, noOfNodes, positions, stressTerms);
    //minimize stress of all networks at once
    StressCore stressMajorization = new StressCore();
    stressMajorization.setPositions(positions);
    stressMajorization.setStressTerms(stressTerms);
    stressMajorization.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, iter, true);

    for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
      Network network = networkCollection.getNetwork(i);
      // extract graph from network
      Graph2D graph = network.getGraph2D();
      // get node attribute from actual network
      AttributeInterface<Node> atr = network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
      NodeCursor nc = graph.nodes();
      while (nc.ok()) {
        Node v = nc.node();
        graph.setCenter(v, (stressMajorization.getPositions().get(
                id2Node.get(atr.get(v)).index() + (i * noOfNodes))).convert2YPoint());
        nc.next();
      }
    }
    // Positions have already been copied into the graphs, so the core can be cleared.
    stressMajorization.clear();
  }

  private ArrayList<P2D> initizalizePositions(HashMap<Object, Node> id2Node, int noOfNodes) {
    //list to store all node positions of all networks
    ArrayList<P2D> positions = new ArrayList<P2D>(networkCollection.getNetworkCount() * noOfNodes);
    // Every slot starts as the shared P2D.UNDEFINED instance. Slots of nodes a network does not
    // contain keep it, and buildStressTerms detects them by reference comparison.
    for (int i = 0; i < networkCollection.getNetworkCount() * noOfNodes; i++) {
      positions.add(P2D.UNDEFINED);
    }
    for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
      Network network = networkCollection.getNetwork(i);
      // extract graph from network
      Graph2D graph = network.getGraph2D();
      // get node attribute from actual network
      AttributeInterface<Node> atr = network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
      for (Node v : graph.getNodeArray()) {
        // A fresh P2D is stored for every present node, so only absent slots are identical to
        // P2D.UNDEFINED.
        positions.set((i * noOfNodes) + id2Node.get(atr.get(v)).index(), new P2D(graph.getCenter(v)));
      }
    }
    return positions;
  }

  private void buildStressTerms(double edgelength,
          HashMap<Object, Node> id2Node, int noOfNodes,
          ArrayList<P2D> positions, ArrayList<StressTerm> stressTerms) {
    for (int i = 0; i < networkCollection.getNetworkCount(); i++) {
      Network network = networkCollection.getNetwork(i);
      // extract graph from network
      Graph2D graph = network.getGraph2D();
      // get node attribute from actual network
      AttributeInterface<Node> atr = network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());

      double[][] desiredDistances = new double[graph.nodeCount()][graph.nodeCount()];
      double[][] adjustedWeights = new double[graph.nodeCount()][graph.nodeCount()];

      distanceManager.getAdjustedDistancesForNetwork(network, i, edgelength, desiredDistances, adjustedWeights);
      int nodeOffset = i * noOfNodes;
      for (Node v : graph.getNodeArray()) {
        int idx = id2Node.get(atr.get(v)).index();
        StressTerm cur_term = new StressTerm(nodeOffset + idx);
        // Layout quality is weighted by 1 - stability; each anchor block is weighted by stability
        // times the linking scale.
        TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1 - stability, graph.nodeCount());
        for (Node w : graph.getNodeArray()) {
          // Self pairs are skipped by comparing graph-local indices, which also index the distance
          // and weight matrices.
          if (v.index() != w.index()) {
            int idx2 = id2Node.get(atr.get(w)).index();
            Term t = new Term(nodeOffset + idx2, desiredDistances[v.index()][w.index()], adjustedWeights[v.index()][w.index()]);
            block.addTerm(t);
          }
        }
        cur_term.addBlock(block);
        // With stability 0 no anchors are added, and each network is minimized independently of
        // the others.
        if (stability != 0) {
          //add anchors to term
          double adjToLayout = getAnchorWeight(adjustedWeights, v.index());
          for (int j = 0; j < networkCollection.getNetworkCount(); j++) {
            if (i != j) {
              //if node not on same level and other network not empty
              int cui = (j * noOfNodes) + idx;
              // An anchor is added only if the same node exists in network j.
              if (positions.get(cui) != P2D.UNDEFINED) {
                //check if current linking is not zero
                double curLinking = getLinkingScale(i, j);
                // Zero linking adds no block; WINDOW1 returns zero for all networks that are not
                // adjacent.
                if ((0.0 != curLinking)) {
                  TermBlock newBlock = new TermBlock(TermBlock.BLOCK_TYPE.ANCHORED, stability * curLinking, 1);
                  // Desired distance 0 pulls the node toward its copy in network j.
                  Term t = new Term(cui, 0, adjToLayout);
                  newBlock.addTerm(t);
                  cur_term.addBlock(newBlock);
                }
              }
            }
          }
        }
        stressTerms.add(cur_term);
      }
    }
  }

  private double getLinkingScale(int i, int j) {
    switch (linkingType) {
      case CONSTANT:
        return 1.0;
      case GAUSSIAN:
        return getGaussian(i, j);
      case WINDOW1:
        // Only networks directly next to each other in collection order are linked.
        return Math.abs(i - j) == 1 ? 1.0 : 0.0;
      default:
        return 1.0;
    }
  }

  private double getGaussian(int i, int j) {
    // gaussianVariance is squared here, so it acts as a standard deviation. With variance 1 and
    // shift 0, a difference of 1 gives exp(-0.5) ≈ 0.61 and a difference of 2 gives exp(-2) ≈
    // 0.14. A nonzero shift makes the weight asymmetric in j - i.
    return Math.exp(-1 * ((((j - i) - gaussianShift) * ((j - i) - gaussianShift)) / (2.0 * gaussianVariance * gaussianVariance)));
  }

  public void setGaussianVariance(double gaussianVariance) {
    this.gaussianVariance = gaussianVariance;
  }

  public void setGaussianShift(double gaussianShift) {
    this.gaussianShift = gaussianShift;
  }

  public void setLinkingType(LINKING_TYPE linkingType) {
    this.linkingType = linkingType;
  }

  public void setDoInitializationOnly(boolean doInitializationOnly) {
    this.doInitializationOnly = doInitializationOnly;
  }
}
