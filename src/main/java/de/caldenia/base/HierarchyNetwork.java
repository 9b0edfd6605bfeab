/*
 * Adds folding of group nodes to the base network: a hierarchy manager tracks groups, folders and
 * their children, and most public methods forward to it. The class records each folder's center
 * when the folder is closed. When the folder is opened, or when positions are committed, the
 * folder's displacement since that record is applied to its hidden children. Copying, saving and
 * analysis first commit these pending moves. Copying and analysis then open every folder
 * temporarily, remembering them in a list so they can be closed again afterwards, in the copy as
 * well.
 */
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
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Q.DefaultHierarchyGraphFactory;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.Q.HierarchyListener;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.Q.InterEdgeConfigurator;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.HierarchyGraphFactory;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;

public class HierarchyNetwork extends DefaultNetwork {

  private final HierarchyManager mHierarchyManager;
  /**
   * Center of each folder node as recorded at initialization, on closing or by a recursive commit;
   * set to null when the folder is opened, and read by openFolder and commitMovement to get how
   * far the folder has moved.
   */
  private NodeMap mGroupNodePosition;
  private final static Logger LOGGER = Logger.getLogger(HierarchyNetwork.class);

  /**
   * Folders opened by openAllFolderNodes that still have to be closed again; null when none are
   * pending, which restoreAfterAnalysis and createDummyCopy check before closing.
   */
  private List<Node> closedFolderNodes;

  public HierarchyNetwork() {
	  this(null);
  }
  
  public HierarchyNetwork(Mediator mediator) {
    super(mediator);
    mHierarchyManager = new HierarchyManager(getGraph2D());
    initialize();
  }

  private void initialize() {
	  mGroupNodePosition = getGraph2D().createNodeMap();
	  DefaultHierarchyGraphFactory factory = (DefaultHierarchyGraphFactory)mHierarchyManager.getGraphFactory();
	  // Both the group and the folder default realizers are set from the same configured group
	  // node realizer.
	  factory.setDefaultGroupNodeRealizer(ConfigurationManager.standardGroupNodeRealizer());
	  factory.setDefaultFolderNodeRealizer(ConfigurationManager.standardGroupNodeRealizer());
  }
  
  @Override
public void initializeNetwork() {
	super.initializeNetwork();
	Graph2D network = getGraph2D();
	// initialize positions
	for (Node node : (Iterable<Node>) mHierarchyManager.getFolderNodes(network, true)) {
		mGroupNodePosition.set(node, network.getCenter(node));
	}
  }
  
  public void closeGroupNode(Node node) {
	  if (!mHierarchyManager.isGroupNode(node)) {
		  throw new RuntimeException("called closeGroupNode on a non-groupNode");
	  }
	  Graph2D network = getGraph2D();
	  // The change mode is switched off in finally, so it is reset even if closing throws.
	  setHierarchyChangeModeEnabled(true);
	  try {
		mHierarchyManager.closeGroup(node);
		((GroupNodeRealizer)network.getRealizer(node)).setGroupClosed(true);
		// Recorded after closing, so it is the closed folder's center; openFolder later subtracts
		// it from the then-current center.
		mGroupNodePosition.set(node, network.getCenter(node));
	  } finally {
		setHierarchyChangeModeEnabled(false);
	  }
  }

  public void openFolder(Node folderNode) {	  
	  if (!mHierarchyManager.isFolderNode(folderNode)) {
		  throw new RuntimeException("called openFolderNode on a non-folderNode");
	  }
	  setHierarchyChangeModeEnabled(true);
	  try {
		Graph2D network = getGraph2D();
		// The folder needs a recorded position, set by closeGroupNode, initializeNetwork or a
		// recursive commit.
		Point newP = getGraph2D().getCenter(folderNode);
		Point oldP = (Point)mGroupNodePosition.get(folderNode);
		mGroupNodePosition.set(folderNode, null);
		// Hidden children are shifted by how far the folder moved since it was recorded, before
		// the folder opens; e.g. recorded (100, 50) and now (130, 40) moves every child by (30,
		// -10).
		commitMovement(getChildren(folderNode), newP.x - oldP.x, newP.y - oldP.y, false);
		mHierarchyManager.openFolder(folderNode);
		((GroupNodeRealizer)network.getRealizer(folderNode)).setGroupClosed(false);
		// The realizer is fetched again after opening, and its auto-size bounds are recomputed now
		// that the children have been moved.
		NodeRealizer baseRealizer = network.getRealizer(folderNode);
		if (baseRealizer instanceof GroupNodeRealizer) {
			((GroupNodeRealizer)baseRealizer).updateAutoSizeBounds();
		}
	  } finally {
		setHierarchyChangeModeEnabled(false);
	  }
  }
  
  /**
   * filters {@code nodes} to an item will have no ancestor in returnedNodes list
   * minus some recursive nodes on the assumption that we traverse the hierarchy from the top
   */
  public List<Node> getTopHierarchyLevel(List<Node> nodes) {
	  List<Node> topNodes = new LinkedList<Node>();
	  HashSet<Node> nodeSet = new HashSet<> (nodes);
	  
	  // Depths are stored for every node in the graph, not only the input, because parents are
	  // queued later and the comparator reads their depth too.
	  NodeMap depthMap = getGraph2D().createNodeMap();
	  try {
		  // make sure most child nodes are up first
		  for (Node node : (Iterable<Node>) () -> getGraph2D().nodeObjects()) {
			  depthMap.setInt(node, getLocalGroupDepth(node));
		  }
		  // The node with the highest getLocalGroupDepth value is polled first, so children are
		  // handled before the parents they may add.
		  PriorityQueue<Node> elements = new PriorityQueue<>(
				  Comparator.comparingInt(depthMap::getInt).reversed());
		  elements.addAll(nodes);
		  // traverse from children to parents. this might pick up a parent too much, but that will be filtered later
		  while (!elements.isEmpty()) {
			  Node node = elements.poll();
			  Node parent = getParentNode(node);
			  // A parent that is already selected needs no check, and a node without a parent has
			  // nothing to add.
			  if (parent == null || nodeSet.contains(parent)) {				  
			      continue;
			  }
			  
			  // A parent is added only when all of its children are selected, so a fully selected
			  // group is represented by the group itself; e.g. group G with children a and b:
			  // input [a, b] adds G and the final pass keeps only G, while input [a] leaves G out
			  // and keeps a.
			  boolean addParentToQueue = true;
			  // if for each child of the parent node there is a child in nodes, add parent to queue
			  for (NodeCursor cursor = mHierarchyManager.getChildren(parent); cursor.ok(); cursor.next()) {
				  if (!nodeSet.contains(cursor.node())) {
					  addParentToQueue = false;
					  break;
				  }
			  }
			  if (addParentToQueue) {
				  // Added parents also go into the caller's list, so nodes must be modifiable and
				  // the caller sees the additions; queuing the parent lets its own parent be
				  // checked in turn.
				  nodes.add(parent);
				  nodeSet.add(parent);
				  elements.add(parent);
			  }
		  }
      } finally {
		  // The temporary map is released in finally even if the traversal throws.
		  getGraph2D().disposeNodeMap(depthMap);
	  }
	  
	  // Keeps a node only if no ancestor at any level is selected, walking up parent by parent
	  // until one is found or the top is passed.
	  for (Node node : nodes) {
		  Node parent = node;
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

  public Node createGroupNode(Node node) {
    return mHierarchyManager.createGroupNode(node);
  }

  public void addHierarchyListener(HierarchyListener hierarchyListener) {
    mHierarchyManager.addHierarchyListener(hierarchyListener);
  }

  public boolean contains(Graph dataElement) {
    return mHierarchyManager.contains(dataElement);
  }

  public boolean containsGroups() {
    return mHierarchyManager.containsGroups();
  }

  public void convertToGroupNode(Node node) {
    mHierarchyManager.convertToGroupNode(node);
    // closeGroupNode and openFolder cast the realizer to GroupNodeRealizer, so a converted node
    // with another kind of realizer gets a copy of the default group realizer.
    if (!(getGraph2D().getRealizer(node) instanceof GroupNodeRealizer)) {
      final DefaultHierarchyGraphFactory factory = (DefaultHierarchyGraphFactory) mHierarchyManager.getGraphFactory();
      getGraph2D().setRealizer(node, factory.getDefaultGroupNodeRealizer().createCopy());
    }
  }

  public void convertToNormalNode(Node node) {
    mHierarchyManager.convertToNormalNode(node);
  }

  public Edge createEdge(Node source, Node target) {
    return mHierarchyManager.createEdge(source, target);
  }

  public Node createGroupNode(Graph dataElement) {
    return mHierarchyManager.createGroupNode(dataElement);
  }

  public void dispose() {
    mHierarchyManager.dispose();
  }

  public NodeCursor getChildren(Node node) {
    return mHierarchyManager.getChildren(node);
  }

  public HierarchyGraphFactory getGraphFactory() {
    return mHierarchyManager.getGraphFactory();
  }

  public DataProvider getGroupNodeDataProvider() {
    return mHierarchyManager.getGroupNodeDataProvider();
  }

  public int getLocalGroupDepth(Node node) {
    return mHierarchyManager.getLocalGroupDepth(node);
  }

  public Graph getNearestCommonAncestor(Graph dataElement0, Graph dataElement1) {
    return mHierarchyManager.getNearestCommonAncestor(dataElement0, dataElement1);
  }

  public Node getNearestCommonAncestor(NodeList nodeSet) {
    return mHierarchyManager.getNearestCommonAncestor(nodeSet);
  }

  public DataProvider getNodeIdDataProvider() {
    return mHierarchyManager.getNodeIdDataProvider();
  }

  public Graph getParentGraph(Graph dataElement) {
    return mHierarchyManager.getParentGraph(dataElement);
  }

  public Node getParentNode(Node node) {
    return mHierarchyManager.getParentNode(node);
  }

  public DataProvider getParentNodeIdDataProvider() {
    return mHierarchyManager.getParentNodeIdDataProvider();
  }

  public Node getRealSource(Edge edge) {
    return mHierarchyManager.getHiddenEdgeSource(edge);
  }

  public Node getRealTarget(Edge edge) {
    return mHierarchyManager.getHiddenEdgeTarget(edge);
  }

  public Node getRepresentative(Node node, Graph dataElement) {
    return mHierarchyManager.getRepresentative(node, dataElement);
  }

  public Graph getRootGraph() {
    return mHierarchyManager.getRootGraph();
  }

  public Object[] getTreePath(Object node) {
    return mHierarchyManager.getTreePath(node);
  }

  public Object[] getTreePath(Object node, boolean leadingNull) {
    return mHierarchyManager.getTreePath(node);
  }

  public void groupSubgraph(NodeList nodeSet, Node groupNode) {
    mHierarchyManager.groupNodes(nodeSet, groupNode);
  }

  public boolean isAncestor(Node node0, Node node1) {
    return mHierarchyManager.isAncestor(node0, node1);
  }

  public boolean isGroupNode(Node node) {
    return mHierarchyManager.isGroupNode(node);
  }

  public boolean isInterEdge(Edge edge) {
    return mHierarchyManager.isFolderInterEdge(edge);
  }

  public boolean isNormalNode(Node node) {
    return mHierarchyManager.isNormalNode(node);
  }

  public boolean isRootGraph(Graph dataElement) {
    return mHierarchyManager.isRootGraph(dataElement);
  }

  public void moveToFirst(Node node) {
    mHierarchyManager.moveToFirst(node);
  }

  public void moveToLast(Node node) {
    mHierarchyManager.moveToLast(node);
  }

  public Iterator<Node> postTraversal() {
    return mHierarchyManager.postTraversal();
  }

  public Iterator<Node> postTraversal(Node node) {
    return mHierarchyManager.postTraversal(node);
  }

  public void postTraverse(HierarchyManager.NodeVisitor visitor) {
    mHierarchyManager.postTraverse(visitor);
  }

  public void postTraverse(Node node, HierarchyManager.NodeVisitor visitor) {
    mHierarchyManager.postTraverse(node, visitor);
  }

  public Iterator<Node> preTraversal() {
    return mHierarchyManager.preTraversal();
  }

  public Iterator<Node> preTraversal(Node node) {
    return mHierarchyManager.preTraversal(node);
  }

  public void preTraverse(HierarchyManager.NodeVisitor visitor) {
    mHierarchyManager.preTraverse(visitor);
  }

  public void preTraverse(Node node, HierarchyManager.NodeVisitor visitor) {
    mHierarchyManager.preTraverse(node, visitor);
  }

  public void removeGroupNode(Node node) {
    mHierarchyManager.removeGroupNode(node);
  }

  public void removeHierarchyListener(HierarchyListener hierarchyListener) {
    mHierarchyManager.removeHierarchyListener(hierarchyListener);
  }

  public void setGraphFactory(HierarchyGraphFactory factory) {
    mHierarchyManager.setGraphFactory(factory);
  }

  public void setInterEdgeConfigurator(InterEdgeConfigurator interEdgeConfigurator) {
    mHierarchyManager.setInterEdgeConfigurator(interEdgeConfigurator);
  }

  public void setParentNode(NodeList nodeSet, Node parent) {
    mHierarchyManager.setParentNode(nodeSet, parent);
  }

  public void setParentNode(Node node, Node parent) {
    mHierarchyManager.setParentNode(node, parent);
  }

  public void ungroupSubgraph(NodeList nodeSet) {
    mHierarchyManager.ungroupNodes(nodeSet);
  }

  public boolean isFolderNode(Node node) {
    return mHierarchyManager.isFolderNode(node);
  }
  
  @Override
public Network createDummyCopy() {
	// A zero offset with recursion only applies each folder's pending displacement to its children
	// before the folders are opened.
	commitMovement(getGraph2D().nodes(), 0, 0, true);
	// The pre and post events bracket the whole copy as one block of changes; the post event fires
	// in the outer finally even if copying fails.
	getGraph2D().firePreEvent();
	try {
		try {
			openAllFolderNodes();
			return super.createDummyCopy();
		} finally {
			// If copyAdditionalInfo has run, it has already closed the folders and cleared the
			// list, so the null check keeps them from being closed twice.
			if (closedFolderNodes != null)
				closeAllOpenedFolderNodes();
		}
	} finally {
		getGraph2D().firePostEvent();
	}
  }
  
  private void openAllFolderNodes() {
	// Each opened folder is remembered in opening order so it can be closed again; the new list
	// replaces any earlier one.
	closedFolderNodes = new LinkedList<Node>();
	for (Node node : (Iterable<Node>) mHierarchyManager.getFolderNodes(getGraph2D(), true) ) {
		openFolder(node);
		closedFolderNodes.add(node);
	}
  }
  
  private void closeAllOpenedFolderNodes() {
	// Each remembered folder is an open group again at this point, so the group check in
	// closeGroupNode passes and its center is recorded anew.
	for (Node node : closedFolderNodes) {
		closeGroupNode(node);
	}
	closedFolderNodes = null;
  }

  /**
   * copies group-node specific info from HierarchyNetwork.
   */
  @Override
  protected void copyAdditionalInfo(Network network, Map<Node, Node> nodeMap) {
	  // The target must be a HierarchyNetwork, and nodeMap must map every node of this graph to
	  // its copy.
	  HierarchyNetwork hNetwork = (HierarchyNetwork) network;
	  // With all folders opened beforehand, former folders also count as group nodes here and get
	  // their children regrouped in the copy.
	  for (Node node : getGraph2D().getNodeArray()) {
		  if (isGroupNode(node)) {
			  hNetwork.convertToGroupNode(nodeMap.get(node));
			  NodeCursor childCursor = getChildren(node);
			  List<Node> children = new ArrayList<>(childCursor.size());
			  while (childCursor.ok()) {
				  children.add(nodeMap.get(childCursor.current()));
				  childCursor.next();
			  }
			  hNetwork.groupSubgraph(new NodeList(children.iterator()), nodeMap.get(node));
		  }
	  }
	  // Requires closedFolderNodes to be set by openAllFolderNodes; the copy's counterparts are
	  // closed first, then this network's folders are closed and the list is cleared.
	  for (Node node : closedFolderNodes) {
		hNetwork.closeGroupNode(nodeMap.get(node));
	  }
	  closeAllOpenedFolderNodes();
  }

  public void prepareForSaving() {
	  if (containsGroups() || containsFolderNodes()) {
		  // A zero offset with recursion only pushes each folder's displacement since its last
		  // recorded center down to its hidden children, so stored child coordinates follow the
		  // folders.
		  commitMovement(getGraph2D().nodes(), 0, 0, true);
	  }
  }

private boolean containsFolderNodes() {
	return !mHierarchyManager.getFolderNodes(getGraph2D(), false).isEmpty();
}

/**
   * moves nodes by (dx, dy), including the children of group nodes. if
   * recursive==true, the children of folder nodes are moved as well, by the
   * displacement of the folder node since its position was last recorded.
 */
private void commitMovement(NodeCursor elemCursor, double dx, double dy, boolean recursive) {
	  Graph2D network = getGraph2D();
	  NodeCursor nc = elemCursor;
	  for (; nc.ok(); nc.next()) {
		  Node node = nc.node();
		  // Each node first gets the caller's offset, so a folder's new center below already
		  // includes dx and dy.
		  network.moveBy(node, dx, dy);
		  // For a folder in recursive mode, its children get the folder's own displacement since
		  // its recorded center instead of dx and dy, and the record is updated so it is not
		  // applied twice; e.g. recorded (10, 10) and now (40, 10) moves the children by (30, 0).
		  if (recursive && isFolderNode(node)) {
			  Point newP = network.getCenter(node);
			  Point oldP = (Point)mGroupNodePosition.get(node);
			  if (oldP != null) {				  
				  mGroupNodePosition.set(node, newP);
			  
				  commitMovement(getChildren(node), newP.x - oldP.x, newP.y - oldP.y, true);
			  } else {
				  // Without a record the warning is logged and the children only get the parent's
				  // offset.
				  LOGGER.warn("Incomplete positional data on folder nodes; wrong node positions likely!");
				  commitMovement(getChildren(node), dx, dy, true);
			  }
		  } else if (isGroupNode(node)) {
			  // Children of an open group follow the group's offset, and the recursive flag is
			  // passed on so folders nested inside groups are handled too.
			  commitMovement(getChildren(node), dx, dy, recursive);
		  }
	  }
  }

/**
 * take care about folder nodes.
 */
public void prepareForAnalysis() {
	if ((containsGroups() || containsFolderNodes())) {
		// Positions are committed before the folders open so their children appear at the folders'
		// current places; restoreAfterAnalysis must follow to close them again.
		commitMovement(getGraph2D().nodes(), 0, 0, true);
		openAllFolderNodes();
	}
}

public void restoreAfterAnalysis() {
	// Does nothing unless prepareForAnalysis opened folders.
	if (closedFolderNodes != null) {
		closeAllOpenedFolderNodes();
	}
}
}
