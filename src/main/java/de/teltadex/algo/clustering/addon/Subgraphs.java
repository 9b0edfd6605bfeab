/*
 * Keeps, for each cluster of a clustering, a cached standalone copy of the cluster's inner nodes
 * and edges with its own partial interpretation, and builds it only when a getter asks for it. The
 * instance registers itself as a listener, and cluster and edge events drop the cached copy of
 * each affected cluster. The next getter call then rebuilds that copy through validate. The
 * forward node and edge maps live on the original graph and are shared by every cached copy, while
 * each copy carries its own reverse maps. Callers obtain an instance through getInstance, which
 * reuses one already registered.
 */
package de.teltadex.algo.clustering.addon;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.ClusterMap;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.DefaultListener;
import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * main data: For each cluster a subgraph is created lazily containing all the
 * inner nodes and edges of the cluster. For every cluster a partial
 * GraphInterpretation is created on the subgraph. Node and edge maps are
 * maintained that lead from the original graph into the subgraphs; each
 * subgraph keeps the reverse maps. A cluster's subgraph is discarded whenever
 * the cluster changes.
 */

public final class Subgraphs extends DefaultListener {

    // ////////////////////////////////////////////////////////
    // Definitions
    private static final String ID = "Subgraphs";

    // ////////////////////////////////////////////////////////
    // Algorithm-dependent structures
    NodeMap forwardNodes;
    /**
     * Each ClusterInfo build writes into both forward maps, so an original node or edge refers to
     * its counterpart in the most recent build of its cluster.
     */
    EdgeMap forwardEdges;

    // ////////////////////////////////////////////////////////
    // per-cluster subgraphs
    ClusterMap<ClusterInfo> info;

    // ////////////////////////////////////////////////////////
    // constructor
    protected Subgraphs(Clustering c) {
        super(c);
        // Registration routes the clustering's events to the handlers below that drop cached
        // subgraphs, and lets getInstance find this instance under ID.
        c.addListener(this);
        forwardNodes = c.getGraph().createNodeMap();
        forwardEdges = c.getGraph().createEdgeMap();
        info = new ClusterMap<ClusterInfo>(c);
    }

    /**
     * Builds the ClusterInfo for c on first use or after an invalidation, stores it in info and
     * returns it. The three getters all go through here, so they see a copy built since the last
     * invalidation of c.
     */
    private ClusterInfo validate(Cluster c) {
        ClusterInfo ci = info.get(c);
        if (ci == null) {
            ci = new ClusterInfo(c);
            info.set(c, ci);
        }
        return ci;
    }

    /**
     * Storing null defers the rebuild until a getter asks, so a cluster changed several times
     * between reads is rebuilt only once.
     */
    private void invalidate(Cluster c) {
        info.set(c, null);
    }

    /**
     * A change to c replaces the returned graph rather than updating it, so callers must fetch it
     * again after c is modified.
     */
    public Graph getGraph(Cluster c) {
        return validate(c).subgraph;
    }

    public GraphInterpretation getInterpretation(Cluster c) {
        return validate(c).interpretation;
    }
    
    /**
     * Maps each node of c's subgraph back to its original node. Use it only with nodes from the
     * same build, because a rebuild creates new nodes and a new map.
     */
    public NodeMap getReverseNodes(Cluster c) {
        return validate(c).reverseNodes;
    }
    

    // ////////////////////////////////////////////////////////
    // creator
    /**
     * acquires the Subgraphs instance from the clustering structure or
     * creates a new one
     */
    public static Subgraphs getInstance(Clustering c) {
        Object o = null;
        // When a listener is registered under ID it is returned; otherwise the constructor creates
        // and registers a new instance.
        Subgraphs s = (Subgraphs) c.getClusteringListener(ID);
        if (s == null)
            return new Subgraphs(c);
        else
            return s;
    }

    protected void disposeEvent() {
        // Both forward maps were created on the clustering's graph in the constructor, so they are
        // released against that same graph before the base class disposes.
        clustering.getGraph().disposeNodeMap(forwardNodes);
        clustering.getGraph().disposeEdgeMap(forwardEdges);
        info.dispose();
        super.disposeEvent();
    }

    // ////////////////////////////////////////////////////////
    // action
    protected void policyChanged(boolean instantaneous) {
    }

    /**
     * Adding nodes changes c's inner node set, so its cached copy is dropped on non-instantaneous
     * events.
     */
    protected void addEvent(boolean instantaneous, Cluster c, NodeCursor nc) {
        if (!instantaneous) {
            invalidate(c);
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // special action
    protected void defaultEvent() {
    }

    // ////////////////////////////////////////////////////////
    // notifications
    protected void edgeCreationEvent(Edge e) {
        // Only an edge with both ends in the same cluster belongs to a cached copy. An edge
        // between two clusters, or one touching a node that is in no cluster, causes no
        // invalidation.
        Cluster c = getClustering().getCluster(e.source());
        if (c != null)
            if (c == getClustering().getCluster(e.target())) {
                invalidate(c);
            }
    }

    protected void edgeRemovalEvent(boolean instantaneous, Edge e) {
        if (instantaneous) {
            return;
        }
        Cluster c = getClustering().getCluster(e.source());
        if (c != null)
            if (c == getClustering().getCluster(e.target())) {
                invalidate(c);
            }
    }

    protected void extractEvent(boolean instantaneous, Cluster c, NodeCursor nc) {
        if (!instantaneous) {
            invalidate(c);
        }

    }

    protected void mergeEvent(boolean instantaneous, Cluster c1, Cluster c2) {
        if (!instantaneous) {
            invalidate(c1);
        }
    }

    /**
     * A move changes the member sets of both clusters, so both cached copies are dropped.
     */
    protected void moveEvent(boolean instantaneous, Cluster c1, Cluster c2,
            NodeCursor nc) {
        if (!instantaneous) {
            invalidate(c1);
            invalidate(c2);
        }
    }

    protected void nodeRemovalEvent(boolean instantaneous, Node n) {
        if (!instantaneous) {
            return;
        }
        // The removed node's cluster is looked up and its copy dropped; a node in no cluster
        // affects no cached copy.
        Cluster c = getClustering().getCluster(n);
        if (c != null) {
            invalidate(c);
        }

    }

    protected void splitEvent(boolean instantaneous, Cluster c1, Cluster c2) {
        if (!instantaneous) {
            invalidate(c1);
            invalidate(c2);
        }

    }

    /**
     * Holds one build of a cluster's subgraph together with both reverse maps. It is filled
     * completely in the constructor and is not updated afterwards.
     */
    private class ClusterInfo {

        Graph subgraph = null;

        GraphInterpretation interpretation = null;

        NodeMap reverseNodes = null;

        private EdgeMap reverseEdges = null;

        private Cluster cluster = null;

        ClusterInfo(Cluster c) {
            cluster = c;
            subgraph = new Graph();
            reverseNodes = subgraph.createNodeMap();
            reverseEdges = subgraph.createEdgeMap();

            {
                // The first pass creates one subgraph node per member and links each pair in both
                // directions. It must finish before the edge pass, which reads forwardNodes for
                // both ends of every edge.
                NodeCursor nc = cluster.members();
                while (nc.ok()) {
                    Node n = nc.node();
                    Node q = subgraph.createNode();
                    forwardNodes.set(n, q);
                    reverseNodes.set(q, n);
                    nc.next();
                }
            }

            {
                NodeCursor nc = cluster.members();
                while (nc.ok()) {
                    Node n = nc.node();
                    // An edge is copied when its end e.target() lies in this same cluster. Edges
                    // leaving the cluster are skipped.
                    EdgeCursor ec = n.outEdges();
                    // Scanning only out-edges copies each inner edge exactly once, from its
                    // source. A self-loop on a member is copied too, because its target lies in
                    // the same cluster.
                    while (ec.ok()) {
                        Edge e = ec.edge();
                        Node n2 = e.target();
                        if (getClustering().getCluster(n2) == cluster) {
                            Edge f = subgraph.createEdge((Node) forwardNodes
                                    .get(n), (Node) forwardNodes.get(n2));
                            forwardEdges.set(e, f);
                            reverseEdges.set(f, e);
                        }
                        ec.next();
                    }
                    nc.next();
                }
            }

            // reverseEdges ties each copied edge to its original, and the clustering's
            // interpretation uses it to derive the partial interpretation for the copy.
            interpretation = getClustering().getInterpretation()
                    .getPartialInterpretation(subgraph, reverseEdges);
        }

        /**
         * Releases the reverse maps when the garbage collector finalizes this object, which can
         * happen only after nothing refers to it any more, for example once invalidate has cleared
         * it.
         */
        protected void finalize() {
            subgraph.disposeNodeMap(reverseNodes);
            subgraph.disposeEdgeMap(reverseEdges);
        }

    }

    protected String id() {
        return ID;
    }
}
