/*
 * Generates a random network from a stochastic block model described by the current network. Each
 * node stands for one block, whose size comes from a node attribute. Each edge gives a connection
 * between two blocks, with a weight, an optional label and an optional loop flag. doTransformation
 * reads block sizes and labels into arrays indexed by node index, wraps them with the original
 * network in NetworkBlockmodel, and hands that to RandomGraphSBM, which fills a fresh network from
 * the mediator. The new network then replaces the current one and gets the default layout.
 * setMediator must be called before running, and setClusterSizes too unless the network has no
 * nodes.
 */
package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.generators.RandomGraphSBM;
import de.caldenia.generators.RandomGraphSBM.Blockmodel;
import de.caldenia.generators.RandomGraphSBM.BlockmodelConnection;
import de.caldenia.generators.RandomGraphSBM.GenerationType;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.LayoutUtils;

import java.util.Iterator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Generator for stochastic block models.
 */
public class SBMGeneratorAlgorithm extends TransformationAlgorithm {

  /**
   * Integer size per block node; each value must be zero or more, or doTransformation throws.
   */
  private AttributeInterface<Node> clusterSizesAttribute;
  private AttributeInterface<Edge> blockWeightsAttribute;
  private AttributeInterface<Node> clusterLabelsAttribute;
  private AttributeInterface<Edge> edgeLabelsAttribute;
  /**
   * Per-connection flag read with getBool; when it is unset, every connection reports false for
   * loops.
   */
  private AttributeInterface<Edge> generateLoopsAttribute;
  private GenerationType generationType = GenerationType.Bernoulli;

  private Mediator mediator;


  /**
   * Adapts a network and the arrays built from it to the Blockmodel interface, reading block
   * connections from the network's edges when they are iterated.
   */
  public static final class NetworkBlockmodel implements Blockmodel {

    private Network blockmodelNetwork;
    private int[] clusterSizes;
    private AttributeInterface<Edge> blockWeights;
    private Object[] clusterLabels;
    private AttributeType clusterLabelType;
    private AttributeInterface<Edge> edgeLabels;
    private AttributeInterface<Edge> generateLoops;

    public NetworkBlockmodel(Network network, int[] clusterSizes, AttributeInterface<Edge> blockWeights, Object[] clusterLabels, AttributeType clusterLabelType, AttributeInterface<Edge> edgeLabels, AttributeInterface<Edge> generateLoops) {
      super();
      this.blockmodelNetwork = network;
      this.clusterSizes = clusterSizes;
      this.blockWeights = blockWeights;
      this.clusterLabels = clusterLabels;
      // Without labels, each block's label is its int index, so the type is forced to Integer
      // whatever was passed.
      this.clusterLabelType = clusterLabels == null ? AttributeType.Integer : clusterLabelType;
      this.edgeLabels = edgeLabels;
      this.generateLoops = generateLoops;
    }

    @Override
    public int getNumberOfClusters() {
      return clusterSizes.length;
    }

    @Override
    public int getClusterSize(int index) {
      return clusterSizes[index];
    }

    @Override
    public Object getClusterLabel(int index) {
      return clusterLabels == null ? index : clusterLabels[index];
    }

    @Override
    public AttributeType getClusterLabelType() {
      return clusterLabelType;
    }

    @Override
    public AttributeType getEdgeLabelType() {
      // A null type signals that connections carry no edge labels.
      return edgeLabels != null ? edgeLabels.getType() : null;
    }

    @Override
    public Iterable<BlockmodelConnection> getConnections() {
      // Each call of iterator() opens a new edge cursor, so the connections can be walked more
      // than once, and each walk reflects the graph as it is at that moment.
      return () -> new Iterator<BlockmodelConnection>() {
                    private EdgeCursor ec = blockmodelNetwork.getGraph2D().edges();

                    @Override
                    public boolean hasNext() {
                      return ec.ok();
                    }

                    @Override
                    public BlockmodelConnection next() {
                      // next reads the current edge without checking the cursor, so callers must
                      // check hasNext first.
                      Edge e = ec.edge();
                      ec.next();
                      // Endpoints are given as node index() values. These are the same indices used
                      // for clusterSizes in doTransformation.
                      return new BlockmodelConnection(
                              e.source().index(), e.target().index(),
                              blockmodelNetwork.isDirected(e),
                              blockWeights.getDouble(e),
                              edgeLabels != null ? edgeLabels.get(e) : null,
                              generateLoops != null ? generateLoops.getBool(e) : false);
                    }
                  };
    }


  }


  @Override
  protected void doTransformation() {
    // The original network is kept because NetworkBlockmodel reads its edges lazily during
    // generate, after this.network has been replaced.
    Network oldNetwork = this.network;
    Graph2D oldGraph = this.network.getGraph2D();
    // The arrays are sized by node count and indexed by v.index(), so index() must range over 0..N-1.
    // clusterSizesAttribute must be set.
    int[] clusterSizes = new int[oldGraph.nodeCount()];
    // When no label attribute is set, the array stays null and NetworkBlockmodel falls back to
    // block indices.
    Object[] clusterLabels = clusterLabelsAttribute != null ? new Object[oldGraph.nodeCount()] : null;
    AttributeType clusterLabelType = clusterLabelsAttribute != null ? clusterLabelsAttribute.getType() : AttributeType.Integer;
    for ( NodeCursor nc = oldGraph.nodes(); nc.ok(); nc.next() ) {
      Node v = nc.node();
      int index = v.index();
      clusterSizes[index] = clusterSizesAttribute.getInt(v);
      if ( clusterLabels != null ) clusterLabels[index] = clusterLabelsAttribute.get(v);
      // The check runs before any new network is created, so a negative size aborts the run and
      // leaves the current network in place.
      if ( clusterSizes[index] < 0 ) throw new IllegalArgumentException("Block representative " + index + " assigned negative cluster size");
    }

    // From here on, this.network is the new, empty network that RandomGraphSBM fills, and the old
    // one is reached only through oldNetwork.
    this.network = mediator.createDummyNetwork();
    this.network.initializeNetwork();
    this.network.fireNetworkModificationPreEvent("SBM generation");
    // The finally sends the post event even if generation throws, so the pre event above is always
    // matched.
    try {
      new RandomGraphSBM(new NetworkBlockmodel(oldNetwork, clusterSizes, blockWeightsAttribute, clusterLabels, clusterLabelType, edgeLabelsAttribute, generateLoopsAttribute), generationType)
              .generate(network);
    } finally {
      this.network.fireNetworkModificationPostEvent("SBM generation");
    }

    // The mediator receives the new network only after generation has finished, never while it is
    // partly built.
    mediator.setNetwork(network);
    LayoutUtils.doDefaultLayout(network);
  }


  public void setMediator(Mediator mediator) {
    this.mediator = mediator;
  }

  public void setClusterSizes(AttributeInterface<Node> clusterSizesAttribute) {
    this.clusterSizesAttribute = clusterSizesAttribute;
  }

  public void setClusterLabels(AttributeInterface<Node> clusterLabelsAttribute) {
    this.clusterLabelsAttribute = clusterLabelsAttribute;
  }

  public void setEdgeLabels(AttributeInterface<Edge> edgeLabelsAttribute) {
    this.edgeLabelsAttribute = edgeLabelsAttribute;
  }

  public void setBlockWeights(AttributeInterface<Edge> blockWeightsAttribute) {
    this.blockWeightsAttribute = blockWeightsAttribute;
  }

  public void setGenerateLoops(AttributeInterface<Edge> generateLoopsAttribute) {
    this.generateLoopsAttribute = generateLoopsAttribute;
  }

  public void setGenerationType(GenerationType generationType) {
    this.generationType = generationType;
  }

}
