package de.caldenia.base;

import de.caldenia.util.ConfigurationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.Q.c;
import org.calderio.graphml.Q.k;
import org.calderio.graphml.Q.o;
import org.calderio.graphml.Q.p;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.l;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;
import org.calderio.graphml.i.m;

/**
 * Wraps a hierarchy manager built on this network's graph and records the center of each closed
 * folder node, so that moving a folder later also moves its hidden children.
 */
public class HierarchyNetwork extends DefaultNetwork {

  private final p mHierarchyManager;
  private s mGroupNodePosition;
  private final static Logger LOGGER = Logger.getLogger(HierarchyNetwork.class);

  private List<org.calderio.graphml.h.p> closedFolderNodes;

  public HierarchyNetwork() {
	  this(null);
  }
  
  public HierarchyNetwork(Mediator mediator) {
    super(mediator);
    // Needs getGraph2D(), so it must come after super(mediator). initialize() in turn needs both
    // the manager and the graph.
    mHierarchyManager = new p(getGraph2D());
    initialize();
  }

  private void initialize() {
	  // Maps a folder node to its center (an m) as recorded when it was last closed or committed.
	  // Null means no recorded position.
	  mGroupNodePosition = getGraph2D().createNodeMap();
	  c factory = (c)mHierarchyManager.b();
	  factory.b(ConfigurationManager.standardGroupNodeRealizer());
	  factory.a(ConfigurationManager.standardGroupNodeRealizer());
  }
  
  @Override
public void initializeNetwork() {
	super.initializeNetwork();
	V network = getGraph2D();
	// initialize positions
	for (org.calderio.graphml.h.p node : (Iterable<org.calderio.graphml.h.p>) mHierarchyManager.a(network, true)) {
		mGroupNodePosition.set(node, network.getCenter(node));
	}
  }
  
  public void closeGroupNode(org.calderio.graphml.h.p node) {
	  // Accepts only nodes for which isGroupNode is true; anything else throws.
	  if (!mHierarchyManager.l(node)) {
		  throw new RuntimeException("called closeGroupNode on a non-groupNode");
	  }
	  V network = getGraph2D();
	  // The change mode is reset in finally, so an exception cannot leave it switched on.
	  setHierarchyChangeModeEnabled(true);
	  try {
		mHierarchyManager.f(node);
		((k)network.getRealizer(node)).setGroupClosed(true);
		// Recorded after closing. openFolder measures how far the folder moved since this point.
		mGroupNodePosition.set(node, network.getCenter(node));
	  } finally {
		setHierarchyChangeModeEnabled(false);
	  }
  }

  public void openFolder(org.calderio.graphml.h.p folderNode) {	  
	  // Accepts only nodes for which isFolderNode is true. The node also needs a recorded
	  // position; otherwise oldP is null and the subtraction throws a NullPointerException.
	  if (!mHierarchyManager.k(folderNode)) {
		  throw new RuntimeException("called openFolderNode on a non-folderNode");
	  }
	  setHierarchyChangeModeEnabled(true);
	  try {
		V network = getGraph2D();
		m newP = getGraph2D().getCenter(folderNode);
		m oldP = (m)mGroupNodePosition.get(folderNode);
		// The record is only meaningful while the node is closed, so it is cleared before
		// reopening.
		mGroupNodePosition.set(folderNode, null);
		// Children are shifted by the folder's displacement before they become visible. For
		// example, recorded (100, 50) and current (130, 40) shift them by (30, -10).
		commitMovement(getChildren(folderNode), newP.x - oldP.x, newP.y - oldP.y, false);
		mHierarchyManager.g(folderNode);
		((k)network.getRealizer(folderNode)).setGroupClosed(false);
		bO baseRealizer = network.getRealizer(folderNode);
		if (baseRealizer instanceof k) {
			((k)baseRealizer).updateAutoSizeBounds();
		}
	  } finally {
		setHierarchyChangeModeEnabled(false);
	  }
  }
  
  /**
   * filters {@code nodes} to an item will have no ancestor in returnedNodes list
   * minus some recursive nodes on the assumption that we traverse the hierarchy from the top
   */
  public List<org.calderio.graphml.h.p> getTopHierarchyLevel(List<org.calderio.graphml.h.p> nodes) {
	  List<org.calderio.graphml.h.p> topNodes = new LinkedList<org.calderio.graphml.h.p>();
	  HashSet<org.calderio.graphml.h.p> nodeSet = new HashSet<> (nodes);
	  
	  s depthMap = getGraph2D().createNodeMap();
	  try {
		  // make sure most child nodes are up first
		  for (org.calderio.graphml.h.p node : (Iterable<org.calderio.graphml.h.p>) () -> getGraph2D().nodeObjects()) {
			  // Depths are cached in a node map so the comparator can read them cheaply. The map
			  // is disposed in finally.
			  depthMap.setInt(node, getLocalGroupDepth(node));
		  }
		  PriorityQueue<org.calderio.graphml.h.p> elements = new PriorityQueue<>(
				  Comparator.comparingInt(depthMap::getInt).reversed());
		  elements.addAll(nodes);
		  // traverse from children to parents. this might pick up a parent too much, but that will be filtered later
		  while (!elements.isEmpty()) {
			  org.calderio.graphml.h.p node = elements.poll();
			  org.calderio.graphml.h.p parent = getParentNode(node);
			  // No parent, or a parent already in the set, means there is nothing to add.
			  if (parent == null || nodeSet.contains(parent)) {				  
			      continue;
			  }
			  
			  boolean addParentToQueue = true;
			  // if for each child of the parent node there is a child in nodes, add parent to queue
			  for (q cursor = mHierarchyManager.q(parent); cursor.ok(); cursor.next()) {
				  if (!nodeSet.contains(cursor.node())) {
					  addParentToQueue = false;
					  break;
				  }
			  }
			  // A parent counts as selected when all of its children are. Example: group G with
			  // children a and b, nodes = [a, b] gives [G].
			  if (addParentToQueue) {
				  nodes.add(parent);
				  nodeSet.add(parent);
				  elements.add(parent);
			  }
		  }
      } finally {
		  getGraph2D().disposeNodeMap(depthMap);
	  }
	  
	  // Second pass: a node is kept only if none of its ancestors is in the set, which removes
	  // parents picked up in the first pass that lie under another selected node.
	  for (org.calderio.graphml.h.p node : nodes) {
		  org.calderio.graphml.h.p parent = node;
		  boolean haveAncestor = false;
		  while (!haveAncestor && (parent = getParentNode(parent)) != null) {
			  haveAncestor = nodeSet.contains(parent);
		  }
		  if (!haveAncestor) {
			  topNodes.add(node);
		  }
	  }
	  return topNodes;
  }

  public org.calderio.graphml.h.p createGroupNode(org.calderio.graphml.h.p node) {
    return mHierarchyManager.b(node);
  }

  public void addHierarchyListener(o hierarchyListener) {
    mHierarchyManager.a(hierarchyListener);
  }

  public boolean contains(h dataElement) {
    return mHierarchyManager.d(dataElement);
  }

  public boolean containsGroups() {
    return mHierarchyManager.i();
  }

  public void convertToGroupNode(org.calderio.graphml.h.p node) {
    mHierarchyManager.d(node);
    if (!(getGraph2D().getRealizer(node) instanceof k)) {
      final c factory = (c) mHierarchyManager.b();
      getGraph2D().setRealizer(node, factory.b().createCopy());
    }
  }

  public void convertToNormalNode(org.calderio.graphml.h.p node) {
    mHierarchyManager.h(node);
  }

  public d createEdge(org.calderio.graphml.h.p source, org.calderio.graphml.h.p target) {
    return mHierarchyManager.a(source, target);
  }

  public org.calderio.graphml.h.p createGroupNode(h dataElement) {
    return mHierarchyManager.c(dataElement);
  }

  public void dispose() {
    mHierarchyManager.a();
  }

  public q getChildren(org.calderio.graphml.h.p node) {
    return mHierarchyManager.q(node);
  }

  public l getGraphFactory() {
    return mHierarchyManager.b();
  }

  public org.calderio.graphml.h.c getGroupNodeDataProvider() {
    return mHierarchyManager.h();
  }

  public int getLocalGroupDepth(org.calderio.graphml.h.p node) {
    return mHierarchyManager.p(node);
  }

  public h getNearestCommonAncestor(h dataElement0, h dataElement1) {
    return mHierarchyManager.a(dataElement0, dataElement1);
  }

  public org.calderio.graphml.h.p getNearestCommonAncestor(r nodeSet) {
    return mHierarchyManager.a(nodeSet);
  }

  public org.calderio.graphml.h.c getNodeIdDataProvider() {
    return mHierarchyManager.f();
  }

  public h getParentGraph(h dataElement) {
    return mHierarchyManager.f(dataElement);
  }

  public org.calderio.graphml.h.p getParentNode(org.calderio.graphml.h.p node) {
    return mHierarchyManager.o(node);
  }

  public org.calderio.graphml.h.c getParentNodeIdDataProvider() {
    return mHierarchyManager.g();
  }

  public org.calderio.graphml.h.p getRealSource(d edge) {
    return mHierarchyManager.b(edge);
  }

  public org.calderio.graphml.h.p getRealTarget(d edge) {
    return mHierarchyManager.c(edge);
  }

  public org.calderio.graphml.h.p getRepresentative(org.calderio.graphml.h.p node, h dataElement) {
    return mHierarchyManager.a(node, dataElement);
  }

  public h getRootGraph() {
    return mHierarchyManager.j();
  }

  public Object[] getTreePath(Object node) {
    return mHierarchyManager.b(node);
  }

  public Object[] getTreePath(Object node, boolean leadingNull) {
    return mHierarchyManager.b(node);
  }

  public void groupSubgraph(r nodeSet, org.calderio.graphml.h.p groupNode) {
    mHierarchyManager.c(nodeSet, groupNode);
  }

  public boolean isAncestor(org.calderio.graphml.h.p node0, org.calderio.graphml.h.p node1) {
    return mHierarchyManager.b(node0, node1);
  }

  public boolean isGroupNode(org.calderio.graphml.h.p node) {
    return mHierarchyManager.l(node);
  }

  public boolean isInterEdge(d edge) {
    return mHierarchyManager.e(edge);
  }

  public boolean isNormalNode(org.calderio.graphml.h.p node) {
    return mHierarchyManager.m(node);
  }

  public boolean isRootGraph(h dataElement) {
    return mHierarchyManager.g(dataElement);
  }

  public void moveToFirst(org.calderio.graphml.h.p node) {
    mHierarchyManager.r(node);
  }

  public void moveToLast(org.calderio.graphml.h.p node) {
    mHierarchyManager.s(node);
  }

  public Iterator<org.calderio.graphml.h.p> postTraversal() {
    return mHierarchyManager.e();
  }

  public Iterator<org.calderio.graphml.h.p> postTraversal(org.calderio.graphml.h.p node) {
    return mHierarchyManager.j(node);
  }

  public void postTraverse(p.b visitor) {
    mHierarchyManager.b(visitor);
  }

  public void postTraverse(org.calderio.graphml.h.p node, p.b visitor) {
    mHierarchyManager.b(node, visitor);
  }

  public Iterator<org.calderio.graphml.h.p> preTraversal() {
    return mHierarchyManager.d();
  }

  public Iterator<org.calderio.graphml.h.p> preTraversal(org.calderio.graphml.h.p node) {
    return mHierarchyManager.i(node);
  }

  public void preTraverse(p.b visitor) {
    mHierarchyManager.a(visitor);
  }

  public void preTraverse(org.calderio.graphml.h.p node, p.b visitor) {
    mHierarchyManager.a(node, visitor);
  }

  public void removeGroupNode(org.calderio.graphml.h.p node) {
    mHierarchyManager.c(node);
  }

  public void removeHierarchyListener(o hierarchyListener) {
    mHierarchyManager.b(hierarchyListener);
  }

  public void setGraphFactory(l factory) {
    mHierarchyManager.a(factory);
  }

  public void setInterEdgeConfigurator(org.calderio.graphml.Q.s interEdgeConfigurator) {
    mHierarchyManager.a(interEdgeConfigurator);
  }

  public void setParentNode(r nodeSet, org.calderio.graphml.h.p parent) {
    mHierarchyManager.b(nodeSet, parent);
  }

  public void setParentNode(org.calderio.graphml.h.p node, org.calderio.graphml.h.p parent) {
    mHierarchyManager.c(node, parent);
  }

  public void ungroupSubgraph(r nodeSet) {
    mHierarchyManager.b(nodeSet);
  }

  public boolean isFolderNode(org.calderio.graphml.h.p node) {
    return mHierarchyManager.k(node);
  }
  
  @Override
public Network createDummyCopy() {
	// Pushes pending folder displacement to hidden children first, so the copy gets consistent
	// coordinates once every folder is opened.
	commitMovement(getGraph2D().nodes(), 0, 0, true);
	// Pre and post events bracket the whole open–copy–close sequence and are always paired through
	// finally.
	getGraph2D().firePreEvent();
	try {
		try {
			openAllFolderNodes();
			return super.createDummyCopy();
		} finally {
			// copyAdditionalInfo may already have closed the folders and set the list to null.
			// This check keeps them from being closed twice.
			if (closedFolderNodes != null)
				closeAllOpenedFolderNodes();
		}
	} finally {
		getGraph2D().firePostEvent();
	}
  }
  
  private void openAllFolderNodes() {
	// Remembers which folders were opened, so exactly these can be closed again.
	closedFolderNodes = new LinkedList<org.calderio.graphml.h.p>();
	for (org.calderio.graphml.h.p node : (Iterable<org.calderio.graphml.h.p>) mHierarchyManager.a(getGraph2D(), true) ) {
		openFolder(node);
		closedFolderNodes.add(node);
	}
  }
  
  private void closeAllOpenedFolderNodes() {
	for (org.calderio.graphml.h.p node : closedFolderNodes) {
		closeGroupNode(node);
	}
	// Null marks that no folders are currently held open. createDummyCopy and restoreAfterAnalysis
	// test for it.
	closedFolderNodes = null;
  }

  /**
   * copies group-node specific info from HierarchyNetwork.
   */
  @Override
  protected void copyAdditionalInfo(Network network, Map<org.calderio.graphml.h.p, org.calderio.graphml.h.p> nodeMap) {
	  // network must be a HierarchyNetwork. nodeMap maps every node of this network to its
	  // counterpart in the copy.
	  HierarchyNetwork hNetwork = (HierarchyNetwork) network;
	  for (org.calderio.graphml.h.p node : getGraph2D().getNodeArray()) {
		  if (isGroupNode(node)) {
			  // The copy's node is turned into a group node before its children are assigned to
			  // it.
			  hNetwork.convertToGroupNode(nodeMap.get(node));
			  q childCursor = getChildren(node);
			  List<org.calderio.graphml.h.p> children = new ArrayList<>(childCursor.size());
			  while (childCursor.ok()) {
				  children.add(nodeMap.get(childCursor.current()));
				  childCursor.next();
			  }
			  hNetwork.groupSubgraph(new r(children.iterator()), nodeMap.get(node));
		  }
	  }
	  // Needs the list filled by openAllFolderNodes in createDummyCopy. Folders closed here are
	  // closed in the copy as well, and afterwards the originals are closed again.
	  for (org.calderio.graphml.h.p node : closedFolderNodes) {
		hNetwork.closeGroupNode(nodeMap.get(node));
	  }
	  closeAllOpenedFolderNodes();
  }

  public void prepareForSaving() {
	  if (containsGroups() || containsFolderNodes()) {
		  // Brings hidden children in line with their folder's current position before the
		  // coordinates are written.
		  commitMovement(getGraph2D().nodes(), 0, 0, true);
	  }
  }

private boolean containsFolderNodes() {
	return !mHierarchyManager.a(getGraph2D(), false).isEmpty();
}

/**
   * moves nodes by (dx, dy), including the children of group nodes. if
   * recursive==true, the children of folder nodes are moved as well, by the
   * displacement of the folder node since its position was last recorded.
 */
private void commitMovement(q elemCursor, double dx, double dy, boolean recursive) {
	  V network = getGraph2D();
	  q nc = elemCursor;
	  for (; nc.ok(); nc.next()) {
		  org.calderio.graphml.h.p node = nc.node();
		  network.moveBy(node, dx, dy);
		  if (recursive && isFolderNode(node)) {
			  m newP = network.getCenter(node);
			  m oldP = (m)mGroupNodePosition.get(node);
			  if (oldP != null) {				  
				  mGroupNodePosition.set(node, newP);
			  
				  commitMovement(getChildren(node), newP.x - oldP.x, newP.y - oldP.y, true);
			  } else {
				  LOGGER.warn("Incomplete positional data on folder nodes; wrong node positions likely!");
				  commitMovement(getChildren(node), dx, dy, true);
			  }
		  } else if (isGroupNode(node)) {
			  // A group node's children move along with it. The recursive flag is passed on
			  // unchanged.
			  commitMovement(getChildren(node), dx, dy, recursive);
		  }
	  }
  }

/**
 * take care about folder nodes.
 */
public void prepareForAnalysis() {
	if ((containsGroups() || containsFolderNodes())) {
		commitMovement(getGraph2D().nodes(), 0, 0, true);
		openAllFolderNodes();
	}
}

public void restoreAfterAnalysis() {
	// Does nothing unless prepareForAnalysis actually opened folders.
	if (closedFolderNodes != null) {
		closeAllOpenedFolderNodes();
	}
}
}
