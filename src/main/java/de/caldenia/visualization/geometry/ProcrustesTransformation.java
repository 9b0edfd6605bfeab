/*
 * Aligns the node layouts of networks by Procrustes fitting. Nodes of two networks are paired by
 * equal values of the collection's attribute, and their centres go to ProcrustesCore. The fit
 * found there is then applied to every node and bend of one graph. Networks are moved either onto
 * one fixed reference or each onto its predecessor in a chain. Every fit replaces the translation,
 * rotation and dilation held by the shared core, so each fit is followed directly by its
 * application.
 */
package de.caldenia.visualization.geometry;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.visualization.layout.Helper4NodeMatching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

public final class ProcrustesTransformation {

  private static final Logger logger = Logger.getLogger(ProcrustesTransformation.class);
  
  private final ProcrustesCore m_procCore;
  
  
  /**
   * by default neither dilation nor rotation is allowed
   */
  public ProcrustesTransformation() {
    m_procCore = new ProcrustesCore();
  }

  public void setDilationAllowed(boolean dialationAllowed) {
    m_procCore.setDilationAllowed(dialationAllowed);
  }
  
  public void setRotationAllowed(boolean rotationAllowed) {
    m_procCore.setRotationAllowed(rotationAllowed);
  }
 
  /**
   * netToAlign is passed as the pre network, so it stays fixed and each other network of the
   * collection is moved onto its layout; netToAlign itself is skipped through equals.
   */
  public void runAnalysis(Network netToAlign, NetworkCollection networks) {
    String procAttr = networks.getAttribute();
    for (Network targetNet : networks.getNetworks()) {
      if (!targetNet.equals(netToAlign)) {
        logger.debug("Applying procrustes transformation for network " + (networks.getNetworks().indexOf(targetNet) + 1) + " of collection " + networks.getName());
        runAnalysis(netToAlign, targetNet, procAttr);
      }
    }    
  }

  /**
   * cascade Procrustes alignment from one network to subsequent ones, using the
   * collection's identifying attribute
   * 
   * @param networks
   *          - the networks to be processed
   */
  public void runAnalysis(NetworkCollection networks) {
    String procAttr;
    Network pre;
    Network cur;
    List<Network> procNetworks;
    
    if (networks.getNetworkCount() <= 1) {
      return;
    }

    procNetworks = networks.getNetworks();
    
    // get key attribute name and first network
    procAttr = networks.getAttribute();
    pre = procNetworks.get(0);
    
    // iterate over networks

    for (int i = 1; i < procNetworks.size(); i++) {
      logger.debug("Applying procrustes transformation for network " + (i + 1) + " of collection " + networks.getName());
      cur = procNetworks.get(i);
      // Order matters: network i is fitted onto network i-1 after that one has already been moved,
      // so the alignment carries down the list from the unmoved first network.
      runAnalysis(pre, cur, procAttr);
      pre = cur;
      
    }
  }

  /**
   * try to fit Network nc onto np given procAttr as identifying attribute
   * 
   * @param np
   *          - pre network
   * @param nc
   *          - current network
   * @param procAttr
   *          - the identifying attribute
   */
  public void runAnalysis(Network np, Network nc, String procAttr) {
    Point curPoint;
    Point prePoint;
    Node curNode;
    Object nodeName;

    // Maps attribute values to nodes of np. A node of nc takes part only when its value is found
    // here, and both lists grow together, so index i holds one matched pair.
    HashMap invAttr = Helper4NodeMatching.getInverseAttrInterface(np, procAttr);

    ArrayList<Point> prePoints = new ArrayList<Point>(Math.min(np.nodeCount(), nc.nodeCount()));
    ArrayList<Point> curPoints = new ArrayList<Point>(Math.min(np.nodeCount(), nc.nodeCount()));

    Graph2D ngP = np.getGraph2D();
    Graph2D ngC = nc.getGraph2D();

    AttributeInterface nai = (AttributeInterface) nc.getNodeAttributeManager().getAttribute(procAttr);

    NodeCursor ncnc = ngC.nodes();
    
    while (ncnc.ok()) {
      curNode = ncnc.node();
      // check if there's a node with that name in the previous network
      if (invAttr.containsKey(nai.get(curNode))) {
        nodeName = nai.get(curNode);
        prePoints.add(ngP.getCenter((Node) invAttr.get(nodeName)));
        curPoints.add(ngC.getCenter(curNode));
      }
      ncnc.next();
    }

    // With fewer than two matches there is nothing to fit. With exactly two, the core still fits
    // the pair, but its statistic is NaN.
    if (curPoints.size() <= 1) {
      return;
    }

    double[][] np2dim = new double[curPoints.size()][2];
    double[][] nc2dim = new double[curPoints.size()][2];

    for (int i = 0; i < curPoints.size(); i++) {
      prePoint = prePoints.get(i);
      np2dim[i][0] = prePoint.x;
      np2dim[i][1] = prePoint.y;

      curPoint = curPoints.get(i);
      nc2dim[i][0] = curPoint.x;
      nc2dim[i][1] = curPoint.y;
    }

    // nc's points are x, the points moved, and np's points are y, the targets; the core centres
    // both arrays in place and keeps their means.
    double pStatistic = m_procCore.calcStatisticOnly(nc2dim, np2dim);
    logger.debug("Procrustes statistic: " + pStatistic);
    
    // Moves every node and bend of nc, matched or not: each is shifted by nc's matched mean,
    // rotated and dilated, then shifted to np's matched mean.
    m_procCore.applyTransformationToGraph(ngC);
  }
}
