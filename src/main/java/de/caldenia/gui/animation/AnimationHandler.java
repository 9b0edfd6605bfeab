package de.caldenia.gui.animation;

import de.caldenia.analysis.gui.tab.AbstractCollectionsComboBoxModel;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.AnimationPoint;
import org.calderio.graphml.P.AnimationRepaintManager;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.RealizerAnimationFactory;
import org.calderio.graphml.g.AnimationFactory;
import org.calderio.graphml.g.ConcurrentAnimation;
import org.calderio.graphml.g.FrameAnimationPlayer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

/**
 * Plays a collection of networks as an animation. One animation graph is created from the first
 * network and then changed in place at each step, so objects common to two consecutive networks
 * keep their animation objects across steps.
 */
public class AnimationHandler {

    private static final Logger logger = Logger.getLogger(AnimationHandler.class);

    // model combo box
    private final Mediator mediator;
    private final AbstractCollectionsComboBoxModel collectionModel;

    private NetworkCollection networkCollection;
    private String idAttribute;
    private List<Network> networkList;

    // animation settings
    private Network currentNetwork;

    private Network targetNetwork;
    private int currentNetworkIndex;
    private int targetNetworkIndex;
    private int numberOfNetworks;

    private Graph2D animationGraph;

    // maps the objects of the networks to the objects of the animation graph and back
    private Map<Object, Object> animationObjectMap;

    /**
     * Holds both directions in one map, current to target and target to current. containsKey is
     * therefore true for a common node of either network. Only nodes whose id value occurs in both
     * networks are present.
     */
    private Map<Node, Node> nodeMap;

    // stores the edges that stay visible
    private Map<Edge, Edge> edgeMap;
    // stores the edges that will be faded out/deleted in the movement animation
    private List<Edge> oldEdgeList;
    // stores edges that have to appear
    private List<Edge> newEdgeList;

    private long fadeTime;
    private long moveTime;
    private final static long DEFAULT_MINIMAL_FADETIME = 100L;
    private final static long DEFAULT_MINIMAL_MOVETIME = 200L;

    // window
    private final AnimationWindow animationWindow;

    protected enum AnimationMode {
        NEXT, PREV, PLAY, CUSTOM
    };

    /**
     * Alpha 0, so edges created with this color start invisible.
     */
    private final Color colorAppear = new Color(34, 139, 34, 0);
    private final Color colorDisappear = new Color(205, 0, 0);

    /**
     * Volatile because the PLAY loop reads the flag on each step while it may be changed from
     * another thread to stop playback.
     */
    private volatile boolean isPlaying = false;

    public AnimationHandler(Mediator mediator, NetworkCollection collection) {
        this.mediator = mediator;
        collectionModel = new AbstractCollectionsComboBoxModel(mediator) {
            private static final long serialVersionUID = -7406899943997337178L;

            @Override
            protected boolean acceptNetworkSet(NetworkSet set) {
                // Only collections with at least two networks are offered. initializeForCollection
                // reads the first network and sets the target index to 1.
                return set.isCollection() && set.getNetworkCount() > 1;
            }
        };
        // Paired with becomesInvisible in disposeCollectionModel.
        collectionModel.becomesVisible();
        collectionModel.setSelectedItem(collection);

        // initialize animation settings
        fadeTime = DEFAULT_MINIMAL_FADETIME;
        moveTime = DEFAULT_MINIMAL_MOVETIME;
        // Animation state is set up before the window is created, since the window is handed this
        // handler.
        initializeForCollection(collection);

        // use animation window
        animationWindow = new AnimationWindow(mediator, this);
        animationWindow.setModal(true);
        // The window is modal, so setVisible blocks until it is closed.
        animationWindow.setVisible(true);
    }

    /**
     * Always restarts at the first network: the current index becomes 0 and the target index 1. An
     * empty network list throws here.
     */
    protected void initializeForCollection(final NetworkCollection networkCollection) {
        this.networkCollection = networkCollection;
        this.idAttribute = this.networkCollection.getAttribute();
        this.networkList = this.networkCollection.getNetworks();
        this.currentNetwork = networkList.get(0);
        this.numberOfNetworks = networkList.size();
        this.currentNetworkIndex = networkList.indexOf(currentNetwork);
        this.targetNetworkIndex = currentNetworkIndex + 1;

        createAnimationGraph();
    }

    protected void updateCollection() {
        if (collectionModel.getSelectedItem() != null) {
            initializeForCollection((NetworkCollection) collectionModel.getSelectedItem());

            animationWindow.updateAnimationView();
            animationWindow.updateControls();
            animationWindow.setTitle(getTitle());
        } else {
            // Placeholder state: an empty animation graph and a list holding only the active
            // network, so getNetworkList is never empty.
            this.animationGraph = new Graph2D();
            this.networkList = new ArrayList<>();
            this.networkList.add(mediator.getActiveNetwork());
            animationWindow.disableAnimationWindow();
            animationWindow.setTitle("No collection available");
        }
    }

    public AbstractCollectionsComboBoxModel getCollectionModel() {
        return collectionModel;
    }

    /**
     * 
     * Creates the initial animation graph. While copying nodes and edges from the current network it stores mapping
     * information in the animationObjectMap
     * 
     */
    private void createAnimationGraph() {

        animationGraph = new Graph2D();
        animationObjectMap = new HashMap<>();

        // create nodes
        for (NodeCursor nodeCursor = currentNetwork.getGraph2D().nodes(); nodeCursor.ok(); nodeCursor.next()) {
            Node node = nodeCursor.node();
            Node animationNode = animationGraph.createNode();

            animationObjectMap.put(node, animationNode);
            animationObjectMap.put(animationNode, node);
            animationGraph.setRealizer(animationNode, currentNetwork.getGraph2D().getRealizer(node).createCopy());
            animationGraph.setSize(animationNode, currentNetwork.getGraph2D().getSize(node));
            animationGraph.setCenter(animationNode, currentNetwork.getGraph2D().getCenter(node));
        }

        // create edges
        for (EdgeCursor edgeCursor = currentNetwork.getGraph2D().edges(); edgeCursor.ok(); edgeCursor.next()) {
            Edge edge = edgeCursor.edge();
            // Edges can be created only after the node loop, because their end nodes are found
            // through animationObjectMap.
            Edge animationEdge = animationGraph.createEdge((Node) animationObjectMap.get(edge.source()),
                    (Node) animationObjectMap.get(edge.target()), currentNetwork.getGraph2D().getRealizer(edge)
                            .createCopy());

            animationObjectMap.put(edge, animationEdge);
            animationObjectMap.put(animationEdge, edge);
        }
    }

    /**
     * Performs the animation.
     * 
     * @param mode
     *            The mode of animation. If animation mode is "CUSTOM", it will jump to
     *            <code>targetNetworkIndex</code>.
     */
    protected void doAnimate(final AnimationMode mode) {
        switch (mode) {
        case NEXT:
            // Precondition: the current network is not the last one, otherwise get throws. The
            // same holds for PREV and the first network.
            startAnimation(networkList.get(networkList.indexOf(currentNetwork) + 1));
            break;
        case PREV:
            startAnimation(networkList.get(networkList.indexOf(currentNetwork) - 1));
            break;
        case PLAY:
            try {
                // Stops when isPlaying is cleared or the thread is interrupted. Thread.interrupted
                // also clears the interrupt flag.
                for (int i = networkList.indexOf(currentNetwork); i < networkList.size() - 1 && isPlaying && !Thread.interrupted(); i++) {
                    startAnimation(networkList.get(i + 1));
                }
            } finally {
                // Runs even if a step throws, so the play state and controls are always reset.
                setPlaying(false);
                runOnEDT(animationWindow::updateControls);
            }
            break;
        case CUSTOM:
            // An out-of-range target is ignored, but the controls are still refreshed.
            if (0 <= targetNetworkIndex && targetNetworkIndex < numberOfNetworks) {
                startAnimation(networkList.get(targetNetworkIndex));
            }
            runOnEDT(animationWindow::updateControls);
            break;
        default:
        }
    }

    private void runOnEDT(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private void runOnEDTNow(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e1) {
                // Restores the interrupt flag so a running PLAY loop sees it and stops.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * 
     * Actually performs an animation step.
     * 
     */
    private void startAnimation(final Network targetNetwork) {

        // The order of steps matters. The edge map needs nodeMap, and the old and new edge lists
        // need both maps. All of these look up animation objects still keyed by current-network
        // objects, so the remap below must come after the three animation phases.
        this.targetNetwork = targetNetwork;

        logger.debug("start animation");

        // create node and edge map of the current animation step

        // nodeMap contains the common node set of the current and target network
        // nodeMap: [nodes in current network] -> [nodes in target network]
        nodeMap = createNodeMap(currentNetwork, this.targetNetwork);

        // edgeMap contains the common edge set of the current and target network
        // edgeMap: [edges in current network] -> [edges in target network]
        createEdgeMap();

        // oldEdgeList contains all edges that do not stay in the network in the target network
        // these edges will be fade out
        oldEdgeList = getOldEdgeList();

        // newEdgeList contains all edges that do not appear in the initial network
        // these edges will be faded in
        newEdgeList = createNewEdgeList();

        preMovementAnimation();
        movementAnimation();
        postMovementAnimation();

        // remap animation graph objects
        updateAnimationObjectMap();
        // Waits for the EDT so the animation graph carries the target realizers before the current
        // network is switched and any next step starts.
        runOnEDTNow(this::updateAllRealizers);

        // Switched last, because every step above reads currentNetwork as the source network.
        currentNetwork = this.targetNetwork;
        currentNetworkIndex = networkList.indexOf(currentNetwork);
        runOnEDT(animationWindow::updateControls);
    }

    private void updateAllRealizers() {
        for (Node node : targetNetwork.getGraph2D().getNodeArray()) {
            if (animationObjectMap.containsKey(node)) {
                Node animationNode = (Node) animationObjectMap.get(node);
                animationGraph.setRealizer(animationNode, targetNetwork.getGraph2D().getRealizer(node).createCopy());
            }
        }
        for (Edge edge : targetNetwork.getGraph2D().getEdgeArray()) {
            if (animationObjectMap.containsKey(edge)) {
                Edge animationEdge = (Edge) animationObjectMap.get(edge);
                animationGraph.setRealizer(animationEdge, targetNetwork.getGraph2D().getRealizer(edge).createCopy());
            }
        }
        animationGraph.updateViews();
    }

    /**
     * Rebinds the animation objects of common nodes and edges to their target-network
     * counterparts. nodeMap and edgeMap give the current-network object, which is still the key in
     * animationObjectMap. Objects created for new nodes and edges were already mapped to target
     * objects.
     */
    private void updateAnimationObjectMap() {
        for (Node node : targetNetwork.getGraph2D().getNodeArray()) {
            if (nodeMap.containsKey(node)) {
                Node mapped = nodeMap.get(node);
                Node animationNode = (Node) animationObjectMap.get(mapped);
                animationObjectMap.put(node, animationNode);
                animationObjectMap.put(animationNode, node);
            }
        }
        for (Edge edge : targetNetwork.getGraph2D().getEdgeArray()) {
            if (edgeMap.containsKey(edge)) {
                Edge mapped = edgeMap.get(edge);
                Edge animationEdge = (Edge) animationObjectMap.get(mapped);
                animationObjectMap.put(edge, animationEdge);
                animationObjectMap.put(animationEdge, edge);
            }
        }
    }

    /**
     * Matches nodes by the string value of the id attribute. If two nodes of network1 share a
     * value, only the last one read is kept. Nodes without a partner are left out.
     */
    private Map<Node, Node> createNodeMap(final Network network1, final Network network2) {
        Map<Node, Node> nodeMap = new HashMap<>();

        Map<String, Node> nodeMapByName = new HashMap<>();
        AttributeInterface at1 = (AttributeInterface) network1.getNodeAttributeManager().getAttribute(idAttribute);
        AttributeInterface at2 = (AttributeInterface) network2.getNodeAttributeManager().getAttribute(idAttribute);

        // create hash table using names of nodes on network1
        for (NodeCursor nodeCursor1 = network1.getGraph2D().nodes(); nodeCursor1.ok(); nodeCursor1.next()) {
            nodeMapByName.put(at1.getString(nodeCursor1.node()), nodeCursor1.node());
        }
        // compare table using nodes of network2
        for (NodeCursor nodeCursor2 = network2.getGraph2D().nodes(); nodeCursor2.ok(); nodeCursor2.next()) {
            Node node2 = nodeCursor2.node();
            Node node1 = nodeMapByName.get(at2.getString(node2));

            if (node1 != null) {
                nodeMap.put(node1, node2);
                nodeMap.put(node2, node1);
            }
        }
        return nodeMap;
    }

    /**
     * Pairs edges of the current and target network that join the same common nodes, with a merge
     * join over two lists sorted on the same key. Parallel edges are paired in the order of index(),
     * one to one; surplus ones stay unmatched. The result holds both directions, like nodeMap.
     */
    private void createEdgeMap() {
        List<Edge> edgeList1 = new LinkedList<>();
        List<Edge> edgeList2 = new LinkedList<>();

        for (EdgeCursor edgeCursor1 = currentNetwork.getGraph2D().edges(); edgeCursor1.ok(); edgeCursor1.next()) {
            edgeList1.add(edgeCursor1.edge());
        }

        for (EdgeCursor edgeCursor2 = targetNetwork.getGraph2D().edges(); edgeCursor2.ok(); edgeCursor2.next()) {
            edgeList2.add(edgeCursor2.edge());
        }

        // remove edges if either source or target is not in the node set
        Iterator<Edge> it = edgeList1.iterator();
        while (it.hasNext()) {
            Edge edge1 = it.next();
            if (!nodeMap.containsKey(edge1.source()) || !nodeMap.containsKey(edge1.target())) {
                it.remove();
            }
        }
        it = edgeList2.iterator();
        while (it.hasNext()) {
            Edge edge2 = it.next();
            if (!nodeMap.containsKey(edge2.source()) || !nodeMap.containsKey(edge2.target())) {
                it.remove();
            }
        }

        // sort edgeLists
        // sorted by using the index of its source and target nodes
        // NOTE: the edge indices does not represent the geometric order of edges
        // belonging to the same pair of nodes!
        Collections.sort(edgeList1, new Comparator<Edge>() {
            @Override
            public int compare(Edge e1, Edge e2) {
                int src = Double.compare(e1.source().index(), e2.source().index());

                if (src != 0) {
                    return src;
                } else {
                    int tgt = Double.compare(e1.target().index(), e2.target().index());

                    if (tgt != 0) {
                        return tgt;
                    } else {
                        return Double.compare(e1.index(), e2.index());
                    }
                }
            }
        });
        // Target edges are sorted by their mapped current-network nodes, so both lists are ordered
        // on the same keys and can be merged.
        Collections.sort(edgeList2, new Comparator<Edge>() {
            @Override
            public int compare(Edge e1, Edge e2) {

                int src = Double.compare((nodeMap.get(e1.source())).index(), (nodeMap.get(e2.source()))
                        .index());

                if (src != 0) {
                    return src;
                } else {
                    int tgt = Double.compare((nodeMap.get(e1.target())).index(), (nodeMap.get(e2.target()))
                            .index());

                    if (tgt != 0) {
                        return tgt;
                    } else {
                        return Double.compare(e1.index(), e2.index());
                    }
                }
            }
        });

        edgeMap = new HashMap<>();
        Iterator<Edge> itr1 = edgeList1.iterator();
        Iterator<Edge> itr2 = edgeList2.iterator();

        Edge e1 = null;
        Edge e2 = null;

        if (itr1.hasNext()) {
            e1 = itr1.next();
        }
        if (itr2.hasNext()) {
            e2 = itr2.next();
        }

        while (e1 != null && e2 != null) {
            boolean itr1Update = false;
            boolean itr2Update = false;

            // Stays true when the two edges do not match, so exactly one iterator is advanced.
            boolean l = true;

            // Key of e2 is taken through nodeMap, as in the second sort. The merge below advances
            // whichever list has the smaller key. Example: keys (1,2),(1,2),(3,4) against
            // (1,2),(3,4) pair the first (1,2) and the (3,4). The second (1,2) of the current
            // network stays unmatched and later becomes an old edge.
            int srcCheck = Double.compare(e1.source().index(), (nodeMap.get(e2.source())).index());
            int tgtCheck = Double.compare(e1.target().index(), (nodeMap.get(e2.target())).index());

            if (srcCheck == 0) {
                if (tgtCheck == 0) {
                    itr1Update = true;
                    itr2Update = true;

                    edgeMap.put(e1, e2);
                    edgeMap.put(e2, e1);

                    l = false;
                }
            }
            if (l) {
                if (srcCheck < 0) {
                    itr1Update = true;
                } else if (srcCheck == 0) {
                    if (tgtCheck < 0) {
                        itr1Update = true;
                    } else {
                        itr2Update = true;
                    }
                } else {
                    itr2Update = true;
                }
            }
            if (itr1Update) {
                e1 = null;
                if (itr1.hasNext()) {
                    e1 = itr1.next();
                }
            }
            if (itr2Update) {
                e2 = null;
                if (itr2.hasNext()) {
                    e2 = itr2.next();
                }
            }

        }
    }

    /**
     * 
     * Returns a list of all edges in the initial network that connect common nodes but do not appear in the target
     * network. Note that the edge objects returned by this function belong to the animation graph and not to the
     * initial network!
     * 
     * @return list of edges of the animation graph
     * 
     */
    private List<Edge> getOldEdgeList() {
        // Must run before the animation object map is remapped, since it looks up animation edges
        // by current-network edges.
        List<Edge> oldEdgeList = new ArrayList<>();

        for (EdgeCursor edgeCursor1 = currentNetwork.getGraph2D().edges(); edgeCursor1.ok(); edgeCursor1.next()) {
            if (nodeMap.containsKey(edgeCursor1.edge().source())
                    && nodeMap.containsKey(edgeCursor1.edge().target())
                    && !edgeMap.containsKey(edgeCursor1.edge())) {
                oldEdgeList.add((Edge) animationObjectMap.get(edgeCursor1.edge()));
            }
        }
        return oldEdgeList;
    }

    /**
     * Creates and returns a list of all edges that are new in the target network, which means they do not appear in the
     * initial network. The edges appear with a transparent color.
     * 
     * @return A list containing all new edges.
     * 
     */
    private List<Edge> createNewEdgeList() {

        List<Edge> newEdgeList = new ArrayList<>();

        for (EdgeCursor edgeCursor2 = targetNetwork.getGraph2D().edges(); edgeCursor2.ok(); edgeCursor2.next()) {
            Edge edge2 = edgeCursor2.edge();

            Node source = nodeMap.get(edge2.source());
            Node target = nodeMap.get(edge2.target());

            if (source != null && target != null && !edgeMap.containsKey(edge2)) {
                Node newSource = (Node) animationObjectMap.get(source);
                Node newTarget = (Node) animationObjectMap.get(target);

                // set transparency of edges
                EdgeRealizer edgeRealizer = targetNetwork.getGraph2D().getRealizer(edge2).createCopy();
                edgeRealizer.setLineColor(colorAppear);
                // The edge starts straight; addBendMovementAnimations then animates it to the
                // bends of the target path.
                edgeRealizer.clearBends();

                // creates new edge in the animation graph and maps it to corresponding edge in the target network
                Edge newEdge = animationGraph.createEdge(newSource, newTarget, edgeRealizer);

                animationObjectMap.put(edge2, newEdge);
                animationObjectMap.put(newEdge, edge2);

                newEdgeList.add(newEdge);
            }
        }
        return newEdgeList;
    }

    /**
     * This is called in the pre-movement part of the animation. All nodes and edges that are not in both the initial and
     * target network will be faded out. All old edges will change their color to red.
     */
    private void preMovementAnimation() {
        FrameAnimationPlayer player = new FrameAnimationPlayer();
        player.setBlocking(true);
        ConcurrentAnimation group = AnimationFactory.createConcurrentAnimation();
        AnimationRepaintManager vc = new AnimationRepaintManager(animationWindow.getView());
        RealizerAnimationFactory anim = new RealizerAnimationFactory(vc);
        player.addListener(vc);

        // fade out old nodes that do not appear in the target network
        NodeCursor nodeCursor1 = currentNetwork.getGraph2D().nodes();

        // while fading out the edge belonging to the deleted node will be fadeout as well
        while (nodeCursor1.ok()) {
            if (!nodeMap.containsKey(nodeCursor1.node())) {
                Node animationNode = (Node) animationObjectMap.get(nodeCursor1.node());
                group.addAnimation(anim.fadeOut(animationGraph.getRealizer(animationNode), RealizerAnimationFactory.KEEP_FINAL_STATE,
                        fadeTime));
            }
            nodeCursor1.next();
        }

        // fadeout old edges
        // edges can have nodes that are common to the target network, therefore we treat their edges independent of
        // the handling of the nodes
        EdgeCursor edgeCursor = currentNetwork.getGraph2D().edges();

        while (edgeCursor.ok()) {
            if (!nodeMap.containsKey(edgeCursor.edge().source())
                    || !nodeMap.containsKey(edgeCursor.edge().target())) {
                Edge animationEdge = (Edge) animationObjectMap.get(edgeCursor.edge());
                group.addAnimation(anim.fadeOut(animationGraph.getRealizer(animationEdge), RealizerAnimationFactory.KEEP_FINAL_STATE,
                        fadeTime));
            }
            edgeCursor.next();
        }

        // let old edges get red
        CaldeniaAnimationFactory animFact = new CaldeniaAnimationFactory(vc);
        for (Edge edge : oldEdgeList) {
            group.addAnimation(animFact.changeColor(animationGraph.getRealizer(edge), colorDisappear, fadeTime));
        }
        player.animate(group);
    }

    /**
     * This is called in the mid-movement part of the animation. Here all nodes that appear in both the initial and
     * target network are moved to their positions in the target network. The bend points of the edges are animated.
     * All new edges become fully opaque and all old edges become transparent.
     */
    private void movementAnimation() {
        FrameAnimationPlayer player = new FrameAnimationPlayer();
        player.setBlocking(true);
        ConcurrentAnimation group = AnimationFactory.createConcurrentAnimation();
        AnimationRepaintManager vc = new AnimationRepaintManager(animationWindow.getView());
        RealizerAnimationFactory anim = new RealizerAnimationFactory(vc);
        player.addListener(vc);

        // move nodes to their updated location
        for (NodeCursor nodeCursor1 = currentNetwork.getGraph2D().nodes(); nodeCursor1.ok(); nodeCursor1.next()) {
            if (nodeMap.containsKey(nodeCursor1.node())) {
                Point newPos = targetNetwork.getGraph2D().getCenter(nodeMap.get(nodeCursor1.node()));
                Node animationNode = (Node) animationObjectMap.get(nodeCursor1.node());
                group.addAnimation(anim.move(animationGraph.getRealizer(animationNode),
                        AnimationPoint.create(newPos), RealizerAnimationFactory.KEEP_FINAL_STATE, moveTime));
            }
        }

        // let new edges appear with full color
        addTransparencyAnimations(newEdgeList, 255, vc, group);

        // let old edges disappear
        addTransparencyAnimations(oldEdgeList, 0, vc, group);

        // animate update of intermediate points of new and old edges
        addBendMovementAnimations(1.0, vc, group);

        // let surviving nodes morph to their new shape
        addNodeColorMorphingAnimations(vc, group);

        player.animate(group);

        // Old edges are removed only after their fade-out group has been handed to the player.
        // Later phases and the remap therefore no longer see them.
        for (Edge edge : oldEdgeList) {
            animationGraph.removeEdge(edge);
        }
    }

    private void addNodeColorMorphingAnimations(AnimationRepaintManager vc, ConcurrentAnimation group) {
        RealizerAnimationFactory anim = new RealizerAnimationFactory(vc);
        for (NodeCursor nodeCursor1 = currentNetwork.getGraph2D().nodes(); nodeCursor1.ok(); nodeCursor1.next()) {
            Node n1 = nodeCursor1.node();
            if (nodeMap.containsKey(n1)) {
                Node n1Animation = (Node) animationObjectMap.get(n1);
                group.addAnimation(anim.morph(animationGraph.getRealizer(n1Animation), targetNetwork.getGraph2D()
                        .getRealizer(nodeMap.get(n1)).createCopy(), RealizerAnimationFactory.KEEP_FINAL_STATE, moveTime));
            }
        }
    }

    /**
     * Creates animations for changing the transparency of given edges.
     * 
     * @param a
     *            target transparency value
     * @param group
     *            animation group
     */
    private void addTransparencyAnimations(List<Edge> edges, int a, AnimationRepaintManager vc, ConcurrentAnimation group) {
        CaldeniaAnimationFactory animFact = new CaldeniaAnimationFactory(vc);
        for (Edge edge : edges) {
            group.addAnimation(animFact.changeTransparency(animationGraph.getRealizer(edge), a, moveTime));
        }
    }

    /**
     * Creates animations for the intermediate points of new and old edges.
     */
    private void addBendMovementAnimations(final double alpha, final AnimationRepaintManager vc, final ConcurrentAnimation group) {
        Set<Edge> newEdgeSet = new HashSet<>(newEdgeList);
        Set<Edge> oldEdgeSet = new HashSet<>(oldEdgeList);
        CaldeniaAnimationFactory animFact = new CaldeniaAnimationFactory(vc);
        for (EdgeCursor edgeCursor = animationGraph.edges(); edgeCursor.ok(); edgeCursor.next()) {
            Edge edge = edgeCursor.edge();
            // Edges touching an invisible node get no shape animation.
            if (animationGraph.getRealizer(edge.source()).isVisible() && animationGraph.getRealizer(edge.target()).isVisible()) {
                ItemList target = null;
                if (newEdgeSet.contains(edge)) {
                    target = targetNetwork.getGraph2D().getPathList((Edge) animationObjectMap.get(edge));
                } else {
                    Edge e1 = (Edge) animationObjectMap.get(edge);
                    // Old edges join common nodes by construction, so nodeMap yields both target
                    // nodes here.
                    if (oldEdgeSet.contains(edge)) {
                        // old edges should straighten
                        target = new ItemList(new Point[] { targetNetwork.getGraph2D().getCenter(nodeMap.get(e1.source())),
                                targetNetwork.getGraph2D().getCenter(nodeMap.get(e1.target())) });
                    } else {
                        // Edges that stay keep their current edge in the map and take the path of
                        // the matched target edge.
                        target = targetNetwork.getGraph2D().getPathList(edgeMap.get(e1));
                    }
                }
                EdgeRealizer r = animationGraph.getRealizer(edge);
                // Edges that are straight both before and after are skipped, since moving their
                // end nodes already animates them.
                if (target.size() > 2 || r.bendCount() > 0) {
                    group.addAnimation(animFact.changeShape(animationGraph, r, target, alpha, moveTime));
                }
            }
        }
    }

    /**
     * This is called in the post-movement part of the animation. All nodes and edges that are not in both initial and
     * target networks will be faded in.
     */
    private void postMovementAnimation() {
        FrameAnimationPlayer player = new FrameAnimationPlayer();
        player.setBlocking(true);
        ConcurrentAnimation group = AnimationFactory.createConcurrentAnimation();
        AnimationRepaintManager vc = new AnimationRepaintManager(animationWindow.getView());
        RealizerAnimationFactory anim = new RealizerAnimationFactory(vc);
        player.addListener(vc);

        List<Node> newNodeList = new ArrayList<>();
        Node newNode;

        // fadein all new nodes
        for (NodeCursor nodeCursor2 = targetNetwork.getGraph2D().nodes(); nodeCursor2.ok(); nodeCursor2.next()) {
            Node node2 = nodeCursor2.node();

            if (!nodeMap.containsKey(node2)) {
                NodeRealizer newNodeLayout = targetNetwork.getGraph2D().getRealizer(node2).createCopy();
                // New nodes start invisible at their final center and are then faded in.
                newNodeLayout.setVisible(false);

                newNode = animationGraph.createNode(newNodeLayout);

                newNodeList.add(newNode);
                animationObjectMap.put(node2, newNode);
                animationObjectMap.put(newNode, node2);

                animationGraph.setCenter(newNode, targetNetwork.getGraph2D().getCenter(node2));

                group.addAnimation(anim.fadeIn(animationGraph.getRealizer(newNode), fadeTime));
            }
        }

        // moves the animation nodes of all nodes of the target network to the end of the node list,
        // in the order of the target network
        for (NodeCursor nodeCursor2 = targetNetwork.getGraph2D().nodes(); nodeCursor2.ok(); nodeCursor2.next()) {
            Node n = nodeCursor2.node();
            Node a = (Node) animationObjectMap.get(n);
            if (nodeMap.containsKey(n)) {
                a = (Node) animationObjectMap.get(nodeMap.get(n));
            }
            animationGraph.moveToLast(a);
        }

        // fadein all new edges that are not in the map
        // connects new nodes with existing nodes
        for (EdgeCursor finalEdgeCursor = targetNetwork.getGraph2D().edges(); finalEdgeCursor.ok(); finalEdgeCursor
                .next()) {
            Edge finalEdge = finalEdgeCursor.edge();

            Node finalSource = nodeMap.get(finalEdge.source());
            Node finalTarget = nodeMap.get(finalEdge.target());

            // Only edges with at least one new end node are created here. Edges between common
            // nodes were handled by the edge map or createNewEdgeList.
            if (finalSource == null || finalTarget == null) {
                Node animationNodeSource;
                Node animationNodeTarget;

                if (finalSource == null) {
                    animationNodeSource = (Node) animationObjectMap.get(finalEdge.source());
                } else {
                    animationNodeSource = (Node) animationObjectMap.get(finalSource);
                }
                if (finalTarget == null) {
                    animationNodeTarget = (Node) animationObjectMap.get(finalEdge.target());
                } else {
                    animationNodeTarget = (Node) animationObjectMap.get(finalTarget);
                }

                EdgeRealizer newEdgeRealizer = targetNetwork.getGraph2D().getRealizer(finalEdge).createCopy();
                newEdgeRealizer.setVisible(false);

                Edge newEdge = animationGraph.createEdge(animationNodeSource, animationNodeTarget, newEdgeRealizer);

                animationObjectMap.put(finalEdge, newEdge);
                animationObjectMap.put(newEdge, finalEdge);

                group.addAnimation(anim.fadeIn(animationGraph.getRealizer(newEdge), fadeTime));
            }
        }
        // let new edges to get final color
        CaldeniaAnimationFactory animFact = new CaldeniaAnimationFactory(vc);
        // New edges were shown with their target color at alpha 0, then raised to 255. This
        // restores the exact target line color. The map yields the target edge for each of them.
        for (Edge edge : newEdgeList) {
            group.addAnimation(animFact.changeColor(animationGraph.getRealizer(edge), targetNetwork.getGraph2D()
                    .getRealizer((Edge) animationObjectMap.get(edge)).getLineColor(), fadeTime));
        }

        player.animate(group);
    }

    protected boolean isCurrentNetworkFirstNetwork() {
        // Compares by identity, not equals.
        return currentNetwork == networkList.get(0);
    }

    protected boolean isCurrentNetworkLastNetwork() {
        return currentNetwork == networkList.get(networkList.size() - 1);
    }

    public List<Network> getNetworkList() {
        return networkList;
    }

    public Graph2D getAnimationGraph() {
        return animationGraph;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public void setPlaying(final boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setAnimationSpeed(int value) {
        // The value scales both minimal durations. Example: 3 gives fadeTime 300 and moveTime 600;
        // 0 gives 0 for both.
        fadeTime = value * DEFAULT_MINIMAL_FADETIME;
        moveTime = value * DEFAULT_MINIMAL_MOVETIME;
    }

    public int getCurrentNetworkIndex() {
        return currentNetworkIndex;
    }

    public int getTargetNetworkIndex() {
        return targetNetworkIndex;
    }

    public void setTargetNetworkIndex(final int index) {
        targetNetworkIndex = index;
    }

    public int getNumberOfNetworks() {
        return numberOfNetworks;
    }

    public String getTitle() {
        return networkCollection.getName();
    }

    public void disposeCollectionModel() {
        collectionModel.becomesInvisible();
    }

    protected void doExportTo(File file) {
        // Exports the whole collection, independent of the step currently shown. A message is
        // shown only on success.
        SVGExport svgExport = new SVGExport(networkCollection, idAttribute, file);
        if (svgExport.exportStagedAnimation()) {
            JOptionPane.showMessageDialog(animationWindow,
                    "The animation has been exported to: " + file.toString(),
                    "SVG Export",
                    JOptionPane.PLAIN_MESSAGE);
        }
    }
}
