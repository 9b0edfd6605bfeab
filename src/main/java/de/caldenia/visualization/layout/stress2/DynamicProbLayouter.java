package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4NodeMatching;
import de.caldenia.visualization.layout.MDS;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.NodeToItsInitialPositionStressTerm;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * this class is used for probalistic dynamic layouting of a network
 * collection by use of a {@link DyadAttribute} holding distances and an
 * optional {@link DyadAttribute} holding weights of every network. An
 * attribute identifies unique nodes between different networks.<br/>
 * Every network is first laid out on its own; afterwards the networks are
 * processed from the last to the second one, starting from the layout of the
 * previous network.<br/>
 * Most parameters are cleared after a layout has been conducted, so they have
 * to be set again before the next layout process.
 */
public final class DynamicProbLayouter implements StressMajorizationCaller, Layouter {

  private final List<StressTermObject> termList;

  /**
   * the used stress to conduct the layout process
   */
  private final StressMajorization stress = new StressMajorization(this);

  private final MDS mds;

  /**
   * list of networks that will be layed out
   */
  private List<Network> networkCollection;

  private int numberOfIter;

  /**
   * actual graph which will be layed out
   */
  private Network net2Layout;

  /**
   * weight type of the anchor term (mean or line sum weights)
   */
  private TermManager.WEIGHT_TYPE weightType;

  private double uniformEdgeLength;

  /**
   * stability parameter in case a S-stress or a-stress (with one reference
   * point per node) will be minimized
   */
  private double alpha;

  /**
   * the attribute name which identifies nodes between layouting steps
   */
  private String attr;

  /**
   * contains the distance values between nodes
   */
  private double[][] distances;

  /**
   * contains optional weight values between nodes
   */
  private double[][] weights;

  /**
   * name of the distance attribute
   */
  private String distAttr;

  /**
   * name of the weight attribute in case of weights different from distances
   */
  private String weightAttr;

  /**
   * indicates if the initial layout of the graph is still conducted
   */
  private boolean iniLayout;

  // For interpolating distances

  private boolean interpolate;

  private double minIntVal;

  private double maxIntVal;

  private static final int NUMBER_OF_PIVOTS = 200;
  private AttributeStructureManager<DyadAttribute> dyadAttributeManager;

  /**
   * initializes the stress and MDS settings;
   * the quality term is only provided while iniLayout is true
   */
  public DynamicProbLayouter() {

    // Connected components are not laid out separately by this layouter.
    stress.doConnectedComponentLayout(false);
    termList = new ArrayList<StressTermObject>();
    // The quality term uses stability 0; alpha is applied only to the probability and anchor
    // terms.
    StressTermObject globalTerm = new StressTermObject(TermManager.STRESS_TYPE.QUALITY,
        TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2, 0);

    // quality term used for the initial layouts
    termList.add(globalTerm);
    mds = new MDS();
    mds.setEdgeLength(uniformEdgeLength);
    mds.setDynamic(false);
    mds.setDilationAllowed(false);
    mds.setNumberOfPivots(NUMBER_OF_PIVOTS);
  }

  // ======================= handling parameters ======================

  /**
   * sets how often a layout process will be iterated
   * 
   * @param numberOfIter
   *          number of iterations
   */
  public void setNumberOfIterations(int numberOfIter) {
    this.numberOfIter = numberOfIter;
  }

  /**
   * defines the edge length of a distance one in a graph
   * 
   * @param uniformEdgeLength
   *          edge length longer 0
   */
  public void setEdgeLength(double uniformEdgeLength) {
    this.uniformEdgeLength = uniformEdgeLength;
    mds.setEdgeLength(uniformEdgeLength);
  }

  /**
   * defines the stability parameter for the S-stress of A-stress minimization
   * 
   * @param alpha
   *          positive value stabilizing layouts
   */
  public void setStability(double alpha) {
    this.alpha = alpha;
  }

  /**
   * defines how the weights of the anchor term are built: mean weights (MEAN)
   * or line sum weights (any other type)
   * 
   * @param weightType
   *          weight type
   */
  public void setWeightType(TermManager.WEIGHT_TYPE weightType) {
    this.weightType = weightType;
  }

  /**
   * the network attribute which identifies (means unique value) equal nodes in
   * different time steps or network.
   * 
   * @param attr
   *          attribute name
   */
  public void setAttrName(String attr) {
    this.attr = attr;
  }

  /**
   * the collection of networks which should be layed out in the order of
   * revolution
   * 
   * @param networkCollection
   *          list of networks
   */
  public void setNetworkCollection(List<Network> networkCollection) {
    this.networkCollection = networkCollection;
  }

  /**
   * interpolates minimum and maximum values in case of dissimilarity matrix
   * entries resulting from measurement. If <code>true</code> the values within
   * the distances matrix are interpolated between chosen maximum and minimum.
   * 
   * @see #setInterpolationValues(double, double)
   * @param interpolate
   *          flag activating interpolation of minmum and maximum values
   */

  public void useInterpolation(boolean interpolate) {
    this.interpolate = interpolate;
  }

  /**
   * In case of setting {@link #useInterpolation(boolean)} to <code>true</code>
   * the values in the dissimilarity matrix bewteen minimum and maximum value are
   * interpolated to the range between minInterpolationValue and
   * maxInterpolationValue;
   * 
   * @param minInterpolationValue
   *          minimum of interpolated dissimilarities
   * @param maxInterpolationValue
   *          maximum of interplated dissimilarities
   */
  public void setInterpolationValues(double minInterpolationValue, double maxInterpolationValue) {
    this.minIntVal = minInterpolationValue;
    this.maxIntVal = maxInterpolationValue;
  }

  /**
   * clears parameters and matrices
   */
  private void clear() {
    // numberOfIter, uniformEdgeLength and the interpolation settings are kept; alpha falls back to
    // 0.
    this.networkCollection = null;

    this.weightType = null;
    this.distAttr = null;
    this.weightAttr = null;
    this.alpha = 0.0;
    this.distances = null;
    this.weights = null;
    this.attr = null;
  }

  /***************************************************************************
   * layout method
   **************************************************************************/

  /**
   * conducts the layouting process related to the set parameters and networks
   */
  public void doLayout() {

    // check the required parameters
    // 检查所需参数
    if (!canLayout()) {
      // canLayout only returns true or throws, so this return is never taken.
      return;
    }

    // 1. optimze layout of every network within the collection
    // 1.优化收集中每个网络的布局
    doBestLayout();

    // 2. process networks from the last to the second one by initializing
    // positions based on the layout of the previous network
    // 2.从最后一个网络开始，基于前一个网络的布局初始化位置
    for (int i = networkCollection.size() - 1; i > 0; i--) {
      net2Layout = networkCollection.get(i);
      Graph2D graph = net2Layout.getGraph2D();
      // a)set layout based on ID map and
      // b)mark nodes not contained in the previous network
      // a）基于ID映射设置布局和b）标记上一个网络中不存在的新节点
      setLayout2PrevLayout(graph, networkCollection.get(i - 1));

      // 3. run actual prob layouter
      // 3.运行实际的概率布局函数
      doProbLayout(graph);

      // remove localized network values
      // 移除局部的netgrahp值
      weights = null;
      distances = null;
    }
    // clear all parameters for next layouting process
    // 清除所有参数下一个布局函数处理
    clear();

  }

  /**
   * conducts probabilistic dynamic layout for the given graph
   * 对给定的图跑一次概率动态布局函数处理
   * 
   * @param graph
   */
  private void doProbLayout(Graph2D graph) {

    NodeList[] nodeSets = {new NodeList(graph.getNodeArray())};
    // get distance and weight matrices of the actual network
    // 此处获取最短路径矩阵和权重
    getProbMatrices();
    int size = distances.length;

    // initialize prob terms
    // 初始化概率term
    setProbabilityTerms(graph, size);

    // add anchor term to the stress terms
    HashMap linearTerms = stress.getTermList();

    // build matrix based on the positions of the initial positions
    // 基于初始化位置构建矩阵
    double[][] anchoredDistances = TermManager.createAnchoredDistanceMatrix(size);
    double[][] anchoredWeights;
    // MEAN selects mean weights; every other weight type falls back to line sum weights.
    if (weightType == TermManager.WEIGHT_TYPE.MEAN) {
      anchoredWeights = TermManager.createMeanWeights(nodeSets, weights, size);
    } else {
      anchoredWeights = TermManager.createLineSumWeights(nodeSets, weights, size);
    }

    // initialize prob layout terms
    // 初始化概率图layout terms
    double stability[] = new double[numberOfIter];
    // One stability value per iteration; with alpha 0 the array keeps its default zeros.
    if (alpha != 0) {
      Arrays.fill(stability, alpha);
    }
    // Reads the marker attribute created in setLayout2PrevLayout, which therefore must run before
    // doProbLayout; the attribute is removed after the stress run.
    NodeToItsInitialPositionStressTerm centerTerm = new NodeToItsInitialPositionStressTerm(
        stress.getLayout(), graph.getNodeArray(), anchoredDistances, anchoredWeights, nodeSets,
        (AttributeInterface) net2Layout.getNodeAttributeManager()
            .getAttribute("m_NeW_nOdEs"));

    // add term
    // 保存损耗函数term 加权矩阵 和遍历时间步
    linearTerms.put(centerTerm, stability);

    // conduct stress optimization based on the actual prob network
    // 基于实际概率网络的stress优化函数处理
    stress.doLayout(graph);
    net2Layout.getNodeAttributeManager().removeAttribute("m_NeW_nOdEs");

  }

  /**
   * gets requested probability matrices that were imported as distance or
   * weights
   */
  private void getProbMatrices() {
    // get actual network values
    // 获取图层
    AttributeStructureManager dyadAttributeManager = net2Layout.getDyadAttributeManager();
    // distAttr must be set through setDist_Attr; canLayout does not check it and clear resets it
    // after every run.
    double[][] dist = ((DyadAttribute) dyadAttributeManager.getAttribute(distAttr)).getDoubleMatrix();
    double[][] optPosWeights = null;
    Node[] nodes = net2Layout.getGraph2D().getNodeArray();

    // initialize arrays
    // 初始化数组
    distances = new double[nodes.length][nodes.length];
    // 获取保存的权重
    if (weightAttr != null) {
      weights = new double[nodes.length][nodes.length];
      optPosWeights = ((DyadAttribute) dyadAttributeManager.getAttribute(weightAttr)).getDoubleMatrix();
    }
    // get id attribute
    // 获取IDAttribute
    IDAttribute idAttr = net2Layout.getNodeAttributeManager().getIDAttribute();
    // Target matrices use index() as row and column, source matrices use the ID attribute position,
    // e.g. index() 2 with position 7 copies row 7 into row 2.
    for (Node node1 : nodes) {
      for (Node node2 : nodes) {
        // use node indices as matrix positions
        int index1 = node1.index();
        int index2 = node2.index();

        // use id value to position values in the matrices
        // 用id值的位置值在矩阵中
        int postion1 = idAttr.getPosition(node1);
        int postion2 = idAttr.getPosition(node2);
        distances[index1][index2] = dist[postion1][postion2];

        if (weightAttr != null) {
          weights[index1][index2] = optPosWeights[postion1][postion2];
        }
      }
    }
  }

  /**
   * creates probabilistic term and sets weight to inverse weight in case no
   * weights were given
   * 
   * @param size
   *          size of the network
   */
  private void setProbabilityTerms(Graph2D graph, int size) {
    // update shortest path matrix in case of interpolation being used
    if (interpolate) {
      // Interpolation runs first so inverse weights are computed from the interpolated distances.
      updateDistances(size);
    }
    // calculate inverse weights if not given
    if (weights == null) {
      calcInverseWeights(size);
    }

    // actual term initialization
    TermManager.initTerms4givenMatrices(stress, graph, distances, weights, numberOfIter, alpha);

  }

  /**
   * calculates inverse distance weights and stores them within the weight
   * matrix
   * 
   * @param size
   *          size of the network
   */
  private void calcInverseWeights(int size) {
    weights = new double[size][size];
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        // The diagonal stays 0. Distance 2 gives weight 0.25; an off-diagonal distance of 0 gives
        // Infinity.
        if (i != j) {
          weights[i][j] = 1 / Math.pow(distances[i][j], 2.0);
        }
      }
    }
  }

  /**
   * interpolate stored values between minIntVal and maxIntVal
   * 对每一个存到的值 在最大值最小值之间进行插值处理
   * 
   * @param size
   *          number of nodes of the current graph
   */
  private void updateDistances(int size) {
    double minDiss = Double.MAX_VALUE;
    double maxDiss = Double.MIN_VALUE;
    // determine minimal and maximal distance value
    double[][] newDist = new double[size][size];
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        // Minimum and maximum are taken over off-diagonal entries only, and the copy has a zero
        // diagonal.
        if (i != j) {
          double actDist = distances[i][j];
          minDiss = Math.min(minDiss, actDist);
          maxDiss = Math.max(maxDiss, actDist);
          newDist[i][j] = actDist;
        }
      }
    }
    distances = newDist;
    // map distances linearly onto the interval between minIntVal and maxIntVal
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        if (i != j) {
          if (minDiss < maxDiss) {
            // Linear mapping, e.g. distances 1..5 onto 10..20 turns 3 into 15.
            distances[i][j] = minIntVal
                + (maxIntVal - minIntVal) * (distances[i][j] - minDiss) / (maxDiss - minDiss);
          } else {
            // All off-diagonal distances equal: every one becomes the midpoint of the target
            // interval.
            distances[i][j] = (minIntVal + maxIntVal) / 2.0;
          }
        }
      }
    }
  }

  /**
   * sets the initial layout of the current graph to the layout of the
   * previous network and marks nodes missing in the previous network
   * 
   * @param currentGraph
   *          graph that will be layed out
   * @param prevNet
   *          previous network within the networkCollection
   */
  private void setLayout2PrevLayout(Graph2D currentGraph, Network prevNet) {
    // setting target layout based on source network
    Graph2D sFrame = prevNet.getGraph2D();
    HashMap idARD = Helper4NodeMatching.getInverseAttrInterface(sFrame,
        (AttributeInterface) prevNet.getNodeAttributeManager().getAttribute(attr));

    AttributeInterface<Node> nodeID = net2Layout
        .getNodeAttributeManager().getAttribute(attr);

    // add temporal attribute holding the new nodes
    AttributeInterface<Node> newNodes = net2Layout
        .getNodeAttributeManager()
        .createAttribute("m_NeW_nOdEs", AttributeStructure.AttributeType.Binary);

    NodeCursor nNodeIt = currentGraph.nodes();
    while (nNodeIt.ok()) {
      Node node = nNodeIt.node();
      Object id = nodeID.get(node);
      // 1. set position of nodes present in the previous network
      if (idARD.containsKey(id)) {
        // Nodes without a counterpart keep their position from doBestLayout and are marked as new.
        currentGraph.setCenter(node, sFrame.getCenter((Node) idARD.get(id)));
        // set attribute
        newNodes.setBool(node, false);
      } else {
        // set attribute
        newNodes.setBool(node, true);
      }
      nNodeIt.next();
    }
  }

  /**
   * executes quality layout process
   * 根据获取所有网络，并对其执行布局功能
   */
  private void doBestLayout() {
    // While this flag is set, getTermList hands the quality term to stress; outside this window it
    // returns null.
    iniLayout = true;// 代表开始布局
    for (Network net : networkCollection) {
      net2Layout = net;
      Graph2D graph = net.getGraph2D();
      graph.getNodeArray();
      // MDS start positions followed by stress majorization
      mds.doLayout(graph);
      stress.doLayout(graph);
    }
    iniLayout = false;
  }

  /**
   * print nodes
   * 在标准输出设备上打印输出信息
   * 
   * @param nodes
   */
  private void print(Node[] nodes) {
    for (Node n : nodes) {
      System.out.print(n.index() + " ");
    }
    System.out.println();
  }

  /**
   * tests if all necessary parameters for a successful layouting are available
   * 测试所有参数为了一次成功的布局，参数包括，networkCol等，不可为空
   * @return <code>true</code> if the layout process can be started
   */
  private boolean canLayout() {
    if (networkCollection == null) {
      throw new NullPointerException("no network collection has been set");
    }
    if (weightType == null) {
      throw new NullPointerException("no weight type has been set");
    }
    if (attr == null) {
      throw new NullPointerException("no identifying attribute has been set");
    }
    return true;
  }

  // ====================================================================================
  // Methods of the layouter interfaces
  // 一些布局参数等
  // ====================================================================================
  @Override
  public int getNumberOfIterations() {
    return numberOfIter;
  }

  @Override
  public boolean useProcrustes() {
    return false;
  }

  @Override
  public boolean hasFixedXCoords() {
    return false;
  }

  @Override
  public boolean hasFixedYCoords() {
    return false;
  }

  @Override
  public List<StressTermObject> getTermList() {
    // 初始化布局时需要返回termlist来初始化stress损耗函数相关参数及函数集
    if (iniLayout) {
      return termList;
    } else {
      return null;
    }

  }

  @Override
  public double getUniformEdgeCosts() {
    return uniformEdgeLength;
  }

  @Override
  public AttributeInterface<Edge> getAttributeInterface() {
    return null;
  }

  @Override
  public Network getActiveNetwork() {
    return this.net2Layout;
  }

  @Override
  public boolean interpolateMinMax() {
    return false;
  }

  @Override
  public double getMinInterpolationValue() {
    return 0;
  }

  @Override
  public double getMaxInterpolationValue() {
    return 0;
  }

  @Override
  public AttributeInterface<Node> getCentralities() {

    return null;
  }

  @Override
  public boolean canLayout(LayoutGraph layoutGraph) {
    return false;
  }

  @Override
  public void doLayout(LayoutGraph layoutGraph) {

  }

  /**
   * Required before doLayout and reset after each run.
   */
  public void setDist_Attr(String distanceAttrName) {
    this.distAttr = distanceAttrName;

  }

  /**
   * Optional; without it weights are the inverse squared distances. Reset after each run.
   */
  public void setWeight_Attr(String weightAttrName) {
    this.weightAttr = weightAttrName;

  }

}
