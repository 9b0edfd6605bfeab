/*
 * Provides the options panel for sampling a stochastic blockmodel, in which each node of the
 * current network is a cluster and each edge is a block between its two end clusters.
 * initializePanel builds six choosers. setParameters reads those choosers against the current
 * network and hands the resulting attributes to the algorithm. collectParameterWarnings reads the
 * same choices to flag sizes and weights that make sampling fail. Both of these methods
 * dereference the boxes, so initializePanel must have run first; copy mode is pinned off and
 * selection handling is disabled.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.generators.RandomGraphSBM.GenerationType;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.UniformAttributeFactory;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.network.SBMGeneratorAlgorithm;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Control for the stochastic blockmodel sample generator.
 * 
 *
 */
public class StochasticBlockmodelControl extends AbstractTransformationControl<SBMGeneratorAlgorithm> {
  /**
   * Selects the GenerationType; Bernoulli and ConfigurationUniform decide which weight checks
   * apply in collectParameterWarnings.
   */
  private DropdownOptionItem<GenerationType> modelBox;
  private NodeAttributeComboBox clusterSizesBox;
  private NodeAttributeComboBox clusterLabelsBox;
  private EdgeAttributeComboBox blockWeightsBox;
  private EdgeAttributeComboBox edgeLabelsBox;
  private EdgeAttributeComboBox generateLoopsBox;
 
  /**
   * constructor
   * 
   * Initializes the stochastic blockmodel generator
   * 
   * @param name - the caption
   * @param mediator - data backend
   * @param theAlgo - a new instance of the algorithm
   */
  public StochasticBlockmodelControl(String name, Mediator mediator,
        SBMGeneratorAlgorithm theAlgo) {
    super(name, mediator, theAlgo, true);
    // Sets the inherited flag directly, and because setWorkOnCopy below ignores its argument, the
    // flag stays false for this control.
    workOnCopy = false;
  }
  
  @Override
  protected void setParameters(Network currentNet) {
    // Cluster sizes and block weights have no uniform entry, so they are always read as
    // attributes, while the two label choices fall back to null when their uniform entry
    // ("sequential" or "none") is selected.
    AttributeInterface clusterSizes = clusterSizesBox.getValue().getAttribute(currentNet);
    AttributeInterface clusterLabels = null;
    if(!clusterLabelsBox.isValueUniform()) {
      clusterLabels = clusterLabelsBox.getValue().getAttribute(currentNet);
    }
    AttributeInterface blockWeights = blockWeightsBox.getValue().getAttribute(currentNet);
    AttributeInterface edgeLabels = null;
    if(!edgeLabelsBox.isValueUniform()) {
      edgeLabels = edgeLabelsBox.getValue().getAttribute(currentNet);
    }
    AttributeFactory<AttributeInterface<Edge>> loopsFactory = generateLoopsBox.getValue();
    AttributeInterface loops = null;
    // loops stays null only for the uniform entry named LOOPS_OPTION_NONE. The uniform "allowed"
    // entry passes the first test as false, but its name differs, so its attribute is fetched; any
    // real binary edge attribute is fetched too.
    if(!(loopsFactory instanceof UniformAttributeFactory) ||
          !LOOPS_OPTION_NONE.equals(loopsFactory.getName())) {
      loops = loopsFactory.getAttribute(currentNet);
    }
    algo.setMediator(mediator);
    algo.setGenerationType(modelBox.getValue());
    algo.setClusterSizes(clusterSizes);
    algo.setClusterLabels(clusterLabels);
    algo.setBlockWeights(blockWeights);
    algo.setEdgeLabels(edgeLabels);
    algo.setGenerateLoops(loops);
  }
  
  @Override
  protected void initializePanel() {
    modelBox = new DropdownOptionItem<GenerationType>(GenerationType.values());
    addOptionItem(modelBox, "model");
    
    // Only Integer node attributes are offered, matching the getInt reads of cluster sizes in the
    // warning checks.
    clusterSizesBox = new NodeAttributeComboBox(false, AttributeStructure.AttributeType.Integer);
    addOptionItem(clusterSizesBox, "cluster sizes");
    
    clusterLabelsBox = new NodeAttributeComboBox(false, AttributeStructure.AttributeCategory.All);
    clusterLabelsBox.addUniform("sequential");
    addOptionItem(clusterLabelsBox, "cluster labels");
    
    edgeLabelsBox = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.All);
    edgeLabelsBox.addUniform("none");
    addOptionItem(edgeLabelsBox, "edge labels");
    
    // Any numeric edge attribute may serve as weights; they are read with getDouble, and a Decimal
    // type combined with ConfigurationUniform raises a rounding warning.
    blockWeightsBox = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
    addOptionItem(blockWeightsBox, "block weights");
    
    generateLoopsBox = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Binary);
    // The name of this first uniform entry is what setParameters and collectParameterWarnings
    // compare against to leave loops null.
    generateLoopsBox.addUniform(LOOPS_OPTION_NONE);
    generateLoopsBox.addUniform("allowed");
    addOptionItem(generateLoopsBox, "loops");
  }
  
  @Override
  public String getURL() {
    return "Stochastic_blockmodel";
  }
  
  @Override
  public boolean canWorkOnCopy() {
    return false;
  }
  
  @Override
  public boolean workOnCopyDefault() {
    return true;
  }
  
  /**
   * Ignores the argument, so the workOnCopy value set in the constructor is never changed through
   * this method.
   */
  @Override
  public void setWorkOnCopy(boolean workOnCopy) {
    // ignore
  }
  
  @Override
  public boolean respectSelectionLegacy() {
    return false;
  }
  
  @Override
  public boolean respectSelectionEnabled() {
    return false;
  }
  
  // ***************************************************************************
  // Warnings
  // ***************************************************************************

  private static final String LOOPS_OPTION_NONE = "none";
  
  @Override
  protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network network) {
    AttributeInterface clusterSizes = clusterSizesBox.getValue().getAttribute(network);
    AttributeInterface loops = null;
    AttributeFactory<AttributeInterface<Edge>> loopsFactory = generateLoopsBox.getValue();
    // Uses the same rule as setParameters, so the warnings judge exactly the loops attribute a run
    // would receive.
    if(!(loopsFactory instanceof UniformAttributeFactory) ||
          !LOOPS_OPTION_NONE.equals(loopsFactory.getName())) {
      loops = loopsFactory.getAttribute(network);
    }
    // check for negative cluster sizes
    NodeCursor nodeCursor = network.getGraph2D().nodes();
    while(nodeCursor.ok()) {
      // Stops at the first negative size, so at most one such warning is added however many
      // clusters are negative.
      if(clusterSizes.getInt(nodeCursor.node()) < 0) {
        warnings.addWarning("some cluster sizes are negative", clusterSizes.getName(),
              network, "the sampling will fail");
        break;
      }
      nodeCursor.next();
    }
    // check whether to be expected edge counts are integral (if that matters)
    GenerationType generationType = modelBox.getValue();
    AttributeInterface blockWeights = blockWeightsBox.getValue().getAttribute(network);
    // Judged from the attribute type alone, so a Decimal attribute holding only whole values such
    // as 3.0 still triggers the rounding warning.
    if(generationType == GenerationType.ConfigurationUniform &&
          blockWeights.getType() == AttributeType.Decimal) {
      warnings.addWarning("expected block edge counts are not of an integer type",
            blockWeights.getName(), network, "the block edge counts will be rounded down to integers");
    }
    // check for negative and out-of-range block edge counts/probabilities
    // or those positive block edge counts not fitting to the given counts
    EdgeCursor edgeCursor = network.getGraph2D().edges();
    while(edgeCursor.ok()) {
      Edge edge = edgeCursor.edge();
      double blockWeight = blockWeights.getDouble(edge);
      // For Bernoulli the weight is a probability: 1.5 or -0.2 trips this check and ends the scan,
      // so the negative check below never sees those edges.
      if(generationType == GenerationType.Bernoulli &&
            (blockWeight < 0.0 || blockWeight > 1.0)) {
        warnings.addWarning("block edge probabilities are not in range [0,1]",
              blockWeights.getName(), network, "the sampling will fail");
        break;
      }
      // Reached for other types and for in-range Bernoulli weights, which cannot be negative; the
      // message speaks of counts for ConfigurationUniform and of multiplicities otherwise.
      if(blockWeight < 0.0) {
        warnings.addWarning(generationType == GenerationType.ConfigurationUniform ?
              "expected block edge counts are negative" :
              "expected block edge multiplicites are negative",
              blockWeights.getName(), network, "the sampling will fail");
        break;
      }
      // Only weights of at least 1 are compared with cluster sizes, so a ConfigurationUniform
      // weight of 0.5 skips this block entirely.
      if(generationType == GenerationType.ConfigurationUniform && blockWeight >= 1.0) {
        Node source = edge.source();
        Node target = edge.target();
        int sourceSize = clusterSizes.getInt(source);
        int targetSize = clusterSizes.getInt(target);
        if(sourceSize == 0 || targetSize == 0) {
          warnings.addWarning("positive block edge count but clusters have no vertices",
                blockWeights.getName(), network, "the sampling will fail");
          break;
        }
        // A loop edge on a one-node cluster has no pair of distinct nodes, so a positive count
        // needs loops allowed for that edge; for example, size 1, weight 2 and null loops give
        // this warning. No break follows, so the scan continues and may add it again for another
        // such edge.
        if(source == target && sourceSize == 1 &&
              (loops == null || !loops.getBool(edge))) {
          warnings.addWarning("positive block edge count but block has no non-loop dyads",
                blockWeights.getName(), network, "the sampling will fail");
        }
      }
      edgeCursor.next();
    } 
  }
  
}
