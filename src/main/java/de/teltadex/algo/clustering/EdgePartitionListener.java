/*
 * Maintains, for a clustering of a graph, which edges lie inside one cluster (inner) and which
 * cross a cluster boundary (border), together with per-cluster and global edge weights and counts.
 * Each clustered edge end is tied to a list cell through two edge maps. An inner edge has the same
 * cell of its cluster's inner list in both maps. A border edge has, for each clustered end, a cell
 * in that end's cluster border list, and null for an unclustered end. Event handlers either update
 * these lists, maps and totals incrementally or, when getPolicy() is true, only mark the data
 * invalid. Every query calls assertValidity first, so invalid data is rebuilt by reset before any
 * value is read.
 */
package de.teltadex.algo.clustering;

import de.teltadex.algo.util.GYCursor;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Keeps "partitioned structure" of the edges.
 */
final class EdgePartitionListener extends DefaultListener {
	// valid
	private boolean valid = false;
	
	/**
	 * Per edge, the list cell held for its source end: the shared inner cell, the source cluster's
	 * border cell, or null when the source end is in no cluster.
	 */
	private EdgeMap sourceCell = null;
	/**
	 * Mirror of sourceCell for the target end; for inner edges both maps hold the same cell, which
	 * several handlers test by comparing the two.
	 */
	private EdgeMap targetCell = null;
	
	/**
	 * Total number of inner edges across all clusters; outer counts are derived from it as the
	 * graph's edge count minus this value.
	 */
	private int innerEdgeCount;
	/**
	 * Sum of all edge weights, written only by reset; the other handlers read it but never change
	 * it.
	 */
	private double overAllWeight;
	/**
	 * Weight of edges not inner to any cluster; most handlers keep it equal to overAllWeight minus
	 * the summed inner weights by adding a cluster's inner weight back before changing it and
	 * subtracting the new value afterwards.
	 */
	private double outerWeight;
	
	/**
	 * Per-cluster inner and border lists with their weights; reset replaces the entries, and
	 * deleteEvent sets a cluster's entry to null.
	 */
	private ClusterMap<ClusterInfo> info = null;
	
	
	/**
	 * Creates the per-cluster map and both edge maps on the clustering's graph, which this
	 * listener holds until disposeEvent releases them; valid starts false, so the first query
	 * triggers reset.
	 */
	EdgePartitionListener(Clustering clusting) {
		super(clusting);
		info = new ClusterMap<ClusterInfo>(clusting);
		sourceCell = clusting.getGraph().createEdgeMap();
		targetCell = clusting.getGraph().createEdgeMap();
	}
	
	/**
	 * With deferred false, invalid data is rebuilt at once instead of on the next query.
	 */
	@Override
	protected void policyChanged(boolean deferred) {
		if (!deferred) {
			assertValidity();
		}
	}

	/**
	 * The overall weight.
	 * 
	 * @return
	 */
	double getOverAllWeight() {
		assertValidity();
		return overAllWeight;
	}
	
	/**
	 * The number of inner edges of a cluster.
	 * 
	 * @return
	 */
	int getInnerEdgeCount(Cluster cluster) {
		assertValidity();
		return get(cluster).inner.size();
	}

	/**
	 * A cursor for all inner edges.
	 * @param cluster
	 * @return
	 */
	EdgeCursor innerEdges(Cluster cluster) {
		assertValidity();
		return get(cluster).inner.edges();
	}

	/**
	 * A cursor for all border edges.
	 * @param cluster
	 * @return
	 */
	EdgeCursor borderEdges(Cluster cluster) {
		assertValidity();
		return get(cluster).border.edges();
	}
	
	/**
	 * The number of all border edges.
	 * 
	 * @return
	 */
	int getBorderEdgeCount(Cluster cluster) {
		assertValidity();
		return get(cluster).border.size();
	}

	/**
	 * The outer weight.
	 * 
	 * @return
	 */
	double getOuterWeight() {
		assertValidity();
		return outerWeight;
	}

	/**
	 * The inner weight within a cluster.
	 * 
	 * @return
	 */
	double getInnerWeight(Cluster cluster) {
		assertValidity();
		return get(cluster).innerWeight;
	}
	
	/**
	 * Derived rather than stored: total weight minus outer weight, e.g. 10.0 overall with 3.5
	 * outer gives 6.5 inner.
	 */
	double getInnerWeight() {
		assertValidity();
		return getOverAllWeight()-getOuterWeight();
	}

	/**
	 * The border weight within a cluster.
	 * 
	 * @param cluster
	 * @return
	 */
	double getBorderWeight(Cluster cluster) {
		assertValidity();
		return get(cluster).borderWeight;
	}
	
	/**
	 * The number of all inner edges.
	 * 
	 * @return
	 */
	int getInnerEdgeCount() {
		assertValidity();
		return innerEdgeCount;
	}

	/**
	 * The number of all outer edges.
	 * 
	 * @return
	 */
	int getOuterEdgeCount() {
		// Edges that are not inner, including those with an unclustered end; e.g. 12 edges with 7
		// inner gives 5.
		assertValidity();
		return clustering.getGraph().edgeCount()-innerEdgeCount;
	}
	
	/**
	 * The failure count.
	 * 
	 * @return
	 */
	int getFailureEdgeCount() {
		// Counts node pairs inside a cluster that have no edge, plus edges that are not inner. The
		// sum of n(n-1) over clusters is twice the number of intra-cluster pairs, and
		// edgeCount-2*inner equals (edgeCount-inner)-inner. For one cluster of 3 nodes with 2
		// inner edges in a graph of 5 edges: 6/2 + (5-4) = 4, i.e. 1 missing pair plus 3 crossing
		// edges.
		assertValidity();
		int sum = 0;
		GYCursor c = clustering.clusters();
		while (c.ok()) {
			Cluster cluster = (Cluster)c.active();
			sum += cluster.size()*(cluster.size()-1);
			c.next();
		}
		return sum/2+(clustering.getGraph().edgeCount()-2*innerEdgeCount);
	}

	/**
	 * Returns a cluster's bookkeeping without a validity check, so event handlers read the
	 * incrementally kept state directly.
	 */
	ClusterInfo get(Cluster cluster) {
		return info.get(cluster);
	}
	
	// VALIDITY ASSURANCE
	
	private void assertValidity() {
		// Data stays stale after an invalidating event until some query reaches this point.
		if (!valid) {
			reset();
		}
	}
	
	/**
	 * Rebuilds all bookkeeping in one pass over the edges and then sets valid. It installs fresh
	 * ClusterInfo objects for the current clusters, so the lists of earlier infos are no longer
	 * reached through info.
	 */
	protected void reset() {
		// first initialize infos
		GYCursor cl = clustering.clusters();		
		while (cl.ok()) {
			Cluster cluster = (Cluster)cl.active();
			info.set(cluster, new ClusterInfo());
			cl.next();
		}
		// The totals are zeroed here because the edge loop only accumulates into them.
		overAllWeight = 0;
		innerEdgeCount = 0;
		outerWeight = 0.0;
		// Local sum of inner weights, used once at the end to derive outerWeight.
		double innerWeight = 0.0;
		
		// sort edges
		EdgeCursor edges = clustering.getGraph().edges();	
		while (edges.ok()) {
			Edge edge = edges.edge();
			double weight = clustering.getInterpretation().getWeight(edge); 
			overAllWeight+=weight;
			Node src = edge.source();		// source node
			Node trg = edge.target();		// target node
			Cluster srcCl = clustering.getCluster(src);
			Cluster trgCl = clustering.getCluster(trg);
			// Both ends in the same real cluster make an inner edge; two unclustered ends also
			// compare equal, hence the null check, and such an edge counts as outer.
			if (srcCl==trgCl && srcCl!=null) {
				ListCell c = get(srcCl).inner.addLast(edge);
				innerEdgeCount++;
				sourceCell.set(edge,c);
				targetCell.set(edge,c);
				get(srcCl).innerWeight += weight;
				innerWeight += weight;
			}
			else {
				// Both cells are cleared first so that an end without a cluster stays null; an
				// edge between two distinct clusters ends up in both border lists, with each end's
				// map pointing into its own cluster's list.
				sourceCell.set(edge,null);
				targetCell.set(edge,null);
				if (srcCl != null) {
					sourceCell.set(edge,get(srcCl).border.addLast(edge));
					get(srcCl).borderWeight += weight;
				}
				if (trgCl != null) {
					targetCell.set(edge,get(trgCl).border.addLast(edge));
					get(trgCl).borderWeight += weight;
				}
			}
			edges.next();
		}
		// Outer weight is everything not inner, e.g. 10.0 total with 6.5 inner gives 3.5.
		outerWeight = overAllWeight-innerWeight;
		valid = true;
	}
	
	@Override
	protected void defaultEvent() {
		// When getPolicy() is true the data is only marked stale; otherwise it is rebuilt
		// immediately.
		if (getPolicy()) {
			valid = false;
		}
		else {
			reset();
		}
	}
	
	@Override
	protected void newClusterEvent(boolean deferred, Cluster cluster) {
		// As in the other handlers, a true policy only invalidates, and the incremental update
		// runs on the call with deferred false.
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		Clustering clustering = getClustering();
		// Builds the new cluster's lists from its members' edges; inner edges are taken from the
		// out-edge side only, so each is added once.
		ClusterInfo se = new ClusterInfo();
		info.set(cluster, se);
		NodeCursor c = cluster.members();
		while (c.ok()) {
			Node node = c.node();
			EdgeCursor dd = node.outEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node srcM = edge.target();
				// Self-loops land here too, because the target is the member itself.
				if (clustering.getCluster(srcM) == cluster) {
					ListCell cell = se.inner.addLast(edge);
					innerEdgeCount++;
					se.innerWeight+=weight;
					sourceCell.set(edge,cell);
					targetCell.set(edge,cell);
				}
				else {
					// A border edge leaving the cluster gets a cell only at its source end; the
					// target end's map entry belongs to the other side and is left unchanged.
					ListCell cell = se.border.addLast(edge);
					se.borderWeight+=weight;
					sourceCell.set(edge,cell);
				}
				dd.next();
			}
			dd = node.inEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node trgM = edge.source();
				// Edges whose source is also a member were already recorded as inner from that
				// member's out-edges, so only incoming border edges are added here.
				if (clustering.getCluster(trgM) != cluster) {
					ListCell cell = se.border.addLast(edge);
					se.borderWeight+=weight;
					targetCell.set(edge,cell);
				}
				dd.next();
			}
			c.next();
		}
		// The new cluster's inner weight leaves the outer share; there is no earlier entry whose
		// weight would need adding back first.
		outerWeight-=se.innerWeight;
	}
	
	@Override
	protected void deleteEvent(boolean deferred, Cluster cluster) {
		// Unlike most handlers, the update here runs on the call with deferred true.
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (!deferred) {
			return;
		}
		ClusterInfo se = get(cluster);
		// Removes the cluster's inner edges from the global count and returns their weight to the
		// outer share.
		innerEdgeCount-=getInnerEdgeCount(cluster);
		outerWeight+=se.innerWeight;
		// Inner edges share one cell, so both maps are cleared.
		EdgeCursor dd = se.inner.edges();
		while (dd.ok()) {
			Edge edge = dd.edge();
			sourceCell.set(edge,null);
			targetCell.set(edge,null);
			dd.next();
		}
		dd = se.border.edges();
		while (dd.ok()) {
			Edge edge = dd.edge();
			// A border edge has only one end in this cluster; the map of the end whose node maps
			// to this cluster is cleared, and the other end's cell is kept.
			if (getClustering().getCluster(edge.source())==cluster) {
				sourceCell.set(edge,null);
			}
			else {
				targetCell.set(edge,null);
			}
			dd.next();
		}
		// Drops the cluster's entry, so later lookups through get no longer reach its lists.
		info.set(cluster,null);
	}
	
	@Override
	protected void addEvent(boolean deferred, Cluster cluster, NodeCursor nodes) {
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		// Nodes join an existing cluster. Its inner weight is added back to outer here and
		// subtracted again at the end, so outerWeight changes only by the inner weight the cluster
		// gains.
		ClusterInfo se = get(cluster);
		outerWeight+=se.innerWeight;
		while (nodes.ok()) {
			Node node = nodes.node();
			EdgeCursor dd = node.outEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = getClustering().getInterpretation().getWeight(edge);
				Node trgM = edge.target();
				Cluster trg = getClustering().getCluster(trgM);
				// An out-edge with no source cell whose target lies outside the cluster gets a new
				// border cell at its source end.
				if (sourceCell.get(edge) == null && trg!=cluster) {
					// unseen edge
					ListCell cell = se.border.addLast(edge);
					se.borderWeight+=weight;
					sourceCell.set(edge,cell);
				}
				else if (targetCell.get(edge) != null) {
					// unseen now (with target cluster trg) in se, or unseen edge whose other end is
					// already in se as border
					se.border.removeCell((ListCell)targetCell.get(edge));
					// The cell removed above was the target end's border entry in se. The edge now
					// counts as inner, with one cell shared by both maps; e.g. an edge from an
					// added node to a node already in the cluster.
					se.borderWeight-=weight;
					ListCell cell = se.inner.addLast(edge);
					innerEdgeCount++;
					sourceCell.set(edge,cell);
					targetCell.set(edge,cell);
					se.innerWeight+=weight;
				}
				// else noting to do, already in border						
				dd.next();
			}
			dd = node.inEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = getClustering().getInterpretation().getWeight(edge);
				Node srcM = edge.source();
				Cluster src = getClustering().getCluster(srcM);
				// Mirror of the out-edge cases for in-edges, with the roles of the two cell maps
				// swapped.
				if (targetCell.get(edge) == null && src!=cluster) {
					// unseen edge
					ListCell cell = se.border.addLast(edge);
					se.borderWeight+=weight;
					targetCell.set(edge,cell);
				}
				else if (sourceCell.get(edge) != null) {
					// unseen now (with source cluster src) in se, or unseen edge whose other end is
					// already in se as border
					se.border.removeCell((ListCell)sourceCell.get(edge));
					se.borderWeight-=weight;
					ListCell cell = se.inner.addLast(edge);
					innerEdgeCount++;
					sourceCell.set(edge,cell);
					targetCell.set(edge,cell);
					se.innerWeight+=weight;
				}
				// else noting to do, already in border						
				dd.next();
			}
			nodes.next();
		}
		// Subtracts the updated inner weight, completing the add-back started before the loop.
		outerWeight-=se.innerWeight;
	}
	
	@Override
	protected void extractEvent(boolean deferred, Cluster cluster, NodeCursor nodes) {
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		Clustering clustering = getClustering();
		// Nodes leave the cluster; outerWeight uses the same add-back and subtract pattern as
		// addEvent.
		ClusterInfo se = get(cluster);
		outerWeight+=se.innerWeight;
		while (nodes.ok()) {
			Node node = nodes.node();
			EdgeCursor dd = node.outEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node trgM = edge.target();
				Cluster trg = clustering.getCluster(trgM);
				// Only ends that hold a cell are touched; an out-edge without a source cell has no
				// entry on this side.
				if (sourceCell.get(edge) != null) {
					// The target is still a member, so the inner edge becomes a border edge seen
					// from its target end: the shared cell is replaced by a border cell in
					// targetCell, and the source cell is cleared.
					if (trg == cluster) {
						// seen and still in cluster
						se.inner.removeCell((ListCell)sourceCell.get(edge));
						innerEdgeCount--;
						se.innerWeight-=weight;
						ListCell cell = se.border.addLast(edge);
						se.borderWeight+=weight;
						targetCell.set(edge,cell);
						sourceCell.set(edge,null);
					}
					else if (trg != null) {
						// seen for now
						se.border.removeCell((ListCell)sourceCell.get(edge));
						// The target lies in another cluster, so the edge was a border of this
						// cluster at its source end; only that entry is removed, and the other
						// cluster's cell is kept.
						se.borderWeight-=weight;
						sourceCell.set(edge,null);
					}
					else if (targetCell.get(edge) == null) {
						// seen for now
						se.border.removeCell((ListCell)sourceCell.get(edge));
						// The target is unclustered and has no cell, so this is a plain border
						// edge and is removed from the border list.
						se.borderWeight-=weight;
						sourceCell.set(edge,null);
					}
					else {
						// seen for now
						se.inner.removeCell((ListCell)sourceCell.get(edge));
						// The target is unclustered but still holds a cell. Because inner edges
						// share one cell, this is an inner edge whose target end was extracted as
						// well, so it leaves the inner list and both maps are cleared.
						innerEdgeCount--;
						se.innerWeight-=weight;
						targetCell.set(edge,null);
						sourceCell.set(edge,null);
					}
				}
				dd.next();
			}
			dd = node.inEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node srcM = edge.source();
				Cluster src = clustering.getCluster(srcM);
				// In-edges mirror the out-edge cases with the two maps swapped; an edge already
				// handled from its other end is skipped here, because its target cell was cleared
				// there.
				if (targetCell.get(edge) != null) {
					if (src == cluster) {
						// seen and still in cluster
						se.inner.removeCell((ListCell)targetCell.get(edge));
						innerEdgeCount--;
						se.innerWeight-=weight;
						ListCell cell = se.border.addLast(edge);
						se.borderWeight+=weight;
						sourceCell.set(edge,cell);
						targetCell.set(edge,null);
					}
					else if (src != null) {
						// seen for now
						se.border.removeCell((ListCell)targetCell.get(edge));
						se.borderWeight-=weight;
						targetCell.set(edge,null);
					}
					else if (sourceCell.get(edge) == null) {
						// seen for now
						se.border.removeCell((ListCell)targetCell.get(edge));
						se.borderWeight-=weight;
						targetCell.set(edge,null);
					}
					else {
						// seen for now
						se.inner.removeCell((ListCell)targetCell.get(edge));
						innerEdgeCount--;
						se.innerWeight-=weight;
						sourceCell.set(edge,null);
						targetCell.set(edge,null);
					}
				}
				dd.next();
			}
			nodes.next();
		}
		outerWeight-=se.innerWeight;
	}
	
	@Override
	protected void resetEvent(boolean deferred) {
		// Clears every edge's cells and makes all weight outer; the per-cluster entries in info
		// are not touched.
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		// there should be no clusters at this point!
		EdgeCursor cur = getClustering().getGraph().edges();
		while (cur.ok()) {
			Edge edge = cur.edge();
			sourceCell.set(edge,null);
			targetCell.set(edge,null);
			cur.next();
		}
		// overAllWeight is not recomputed here, so it keeps the value from the last reset.
		outerWeight=overAllWeight;
		innerEdgeCount=0;
	}

	@Override
	protected void resetSingletonsEvent(boolean deferred) {
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		Clustering clustering = getClustering();
		outerWeight=overAllWeight;
		innerEdgeCount=0;
		GYCursor cl = clustering.clusters();		
		while (cl.ok()) {
			Cluster cluster = (Cluster)cl.active();
			info.set(cluster,new ClusterInfo());
			Node member = cluster.members().node();
			EdgeCursor dd = member.outEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				if (edge.target() == member) {
					ListCell cell = get(cluster).inner.addLast(edge);
					innerEdgeCount++;
					sourceCell.set(edge,cell);
					targetCell.set(edge,cell);
					get(cluster).innerWeight += clustering.getInterpretation().getWeight(edge);
				}
				else {
					ListCell cell = get(cluster).border.addLast(edge);
					sourceCell.set(edge,cell);
					get(cluster).borderWeight += clustering.getInterpretation().getWeight(edge);
				}
				dd.next();
			}
			// Self-loops were already added as inner from the out-edge side, so only edges from
			// other nodes are added as border at their target end.
			dd = member.inEdges();
			while (dd.ok()) {
				Edge edge = dd.edge();
				if (edge.source() != member) {
					ListCell cell = get(cluster).border.addLast(edge);
					targetCell.set(edge,cell);
					get(cluster).borderWeight += clustering.getInterpretation().getWeight(edge);
				}
				dd.next();
			}
			// Each cluster's self-loop weight leaves the outer share, starting from the
			// overAllWeight set above.
			outerWeight-=get(cluster).innerWeight;
			cl.next();
		}
	}

	@Override
	protected void resetLargeClusterEvent(boolean deferred, Cluster cluster) {
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		Clustering clustering = getClustering();
		info.set(cluster,new ClusterInfo());
		EdgeCursor dd = clustering.getGraph().edges();
		while (dd.ok()) {
			Edge edge = dd.edge();
			ListCell cell = get(cluster).inner.addLast(edge);
			innerEdgeCount++;
			sourceCell.set(edge,cell);
			targetCell.set(edge,cell);
			dd.next();
		}
		get(cluster).innerWeight = overAllWeight;
		outerWeight=0;
		// This assignment fixes the count at the graph's edge count, whatever its value was before
		// the loop.
		innerEdgeCount=this.clustering.getGraph().edgeCount();
	}

	@Override
	protected void splitEvent(boolean deferred, Cluster cluster, Cluster newCluster) {
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (deferred) {
			return;
		}
		Clustering clustering = getClustering();
		info.set(newCluster,new ClusterInfo());
		
		// all border cells
		EdgeCursor dd = get(cluster).border.edges();
		while (dd.ok()) {
			Edge edge = dd.edge();
			double weight = clustering.getInterpretation().getWeight(edge);
			Node n1 = edge.source();
			Node n2 = edge.target();
			Cluster c1 = clustering.getCluster(n1);
			Cluster c2 = clustering.getCluster(n2);
			// A border edge of cluster with an end now in newCluster moves entirely to
			// newCluster's border, and that end's map is repointed to the new cell.
			if (c1 == newCluster || c2 == newCluster) {
				get(cluster).border.removeAt(dd);
				get(cluster).borderWeight-=weight;
				ListCell cell = get(newCluster).border.addLast(edge);
				get(newCluster).borderWeight+=weight;
				if (c1 == newCluster) {
					sourceCell.set(edge,cell);
				}
				else {
					targetCell.set(edge,cell);
				}
			}
			// else stay in cluster
			dd.next();
		}
		
		// all inner cells
		dd = get(cluster).inner.edges();
		while (dd.ok()) {
			Edge edge = dd.edge();
			double weight = clustering.getInterpretation().getWeight(edge);
			Node n1 = edge.source();
			Node n2 = edge.target();
			Cluster c1 = clustering.getCluster(n1);
			Cluster c2 = clustering.getCluster(n2);
			// The ends now lie in different clusters, so the former inner edge becomes a border
			// edge of both, with each end's map pointing into its own cluster's list; e.g. an edge
			// of weight 2.0 moves 2.0 from inner to outer.
			if (c1 != c2) {
				// from inner to border
				get(cluster).inner.removeAt(dd);
				innerEdgeCount--;
				get(cluster).innerWeight-=weight;
				outerWeight+=weight;
				ListCell cell = get(cluster).border.addLast(edge);
				get(cluster).borderWeight+=weight;
				ListCell cell0 = get(newCluster).border.addLast(edge);
				get(newCluster).borderWeight+=weight;
				if (c1 == cluster) {
					sourceCell.set(edge,cell);
					targetCell.set(edge,cell0);
				}
				else {
					sourceCell.set(edge,cell0);
					targetCell.set(edge,cell);
				}
			}
			else if (c1 == newCluster) {
				// move to new cluster
				get(cluster).inner.removeAt(dd);
				// Both ends are in newCluster: the edge stays inner and the global count nets to
				// zero, but its shared cell now lives in newCluster's inner list.
				innerEdgeCount--;
				get(cluster).innerWeight-=weight;
				ListCell cell = get(newCluster).inner.addLast(edge);
				innerEdgeCount++;
				get(newCluster).innerWeight+=weight;
				sourceCell.set(edge,cell);
				targetCell.set(edge,cell);
			}
			// else stay in cluster
			dd.next();
		}
	}
	
	@Override
	protected void moveEvent(boolean deferred, Cluster source,
			Cluster target, NodeCursor nodes) {
		// Runs on the call with deferred true. Both clusters' inner weights are added back to
		// outer before the loop and subtracted after it.
		if (getPolicy()) {
			valid = false;
			return;
		}
		if (!deferred) {
			return;
		}
		Clustering clustering = getClustering();
		ClusterInfo srcInfo = get(source);
		ClusterInfo trgInfo = get(target);
		outerWeight+=trgInfo.innerWeight;
		outerWeight += srcInfo.innerWeight;
		while (nodes.ok()) {
			Node node = nodes.node();
			EdgeCursor dd = node.outEdges();
			// source
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node trgNode =  edge.target();
				Cluster c = clustering.getCluster(trgNode);
				// The other end stayed in source, so the inner edge of source splits into border
				// entries of both clusters, with the moved end pointing into target's border.
				if (c==source) {
					// from source -> target was inner to target -> source was border -> target now border
					// 1. cell move to border of source and border of target
					srcInfo.inner.removeCell((ListCell)sourceCell.get(edge));
					ListCell bs = srcInfo.border.addLast(edge);
					ListCell bt = trgInfo.border.addLast(edge);
					sourceCell.set(edge,bt);
					targetCell.set(edge,bs);
					srcInfo.innerWeight -= weight;
					innerEdgeCount--;
					srcInfo.borderWeight += weight;
					trgInfo.borderWeight += weight;
				}
				// The edge now runs inside target, so it ends up in one shared inner cell.
				if (c==target && sourceCell.get(edge)==targetCell.get(edge)) {
					// both ends moved: inner of source becomes inner of target
					srcInfo.inner.removeCell((ListCell)sourceCell.get(edge));
					// Only the out-edge side makes this move, because the in-edge loop skips
					// shared cells; an edge between two moved nodes is therefore moved once, and
					// the inner count is unchanged.
					ListCell in = trgInfo.inner.addLast(edge);
					sourceCell.set(edge,in);
					targetCell.set(edge,in);
					srcInfo.innerWeight -= weight;
					trgInfo.innerWeight += weight;
				}
				else if (c==target) {
					// from source -> target was outer/border to source -> target now inner
					srcInfo.border.removeCell((ListCell)sourceCell.get(edge));
					// The edge was a border of source at one end and a border of target at the
					// other. Both entries are removed and the edge joins target's inner list; e.g.
					// weight 1.5 leaves both border sums and is added to target's inner weight.
					trgInfo.border.removeCell((ListCell)targetCell.get(edge));
					ListCell in = trgInfo.inner.addLast(edge);
					sourceCell.set(edge,in);
					targetCell.set(edge,in);
					srcInfo.borderWeight -= weight;
					trgInfo.borderWeight -= weight;
					trgInfo.innerWeight += weight;
					innerEdgeCount++;
				}
				// The other end is in a third cluster or in none, so only this end's border entry
				// moves from source to target.
				if (c!=source && c!=target) {
					// from source -> c was border to source -> target now border
					srcInfo.border.removeCell((ListCell)sourceCell.get(edge));
					sourceCell.set(edge,trgInfo.border.addLast(edge));
					srcInfo.borderWeight -= weight;
					trgInfo.borderWeight += weight;
				}
				dd.next();
			}
			dd = node.inEdges();
			// target
			while (dd.ok()) {
				Edge edge = dd.edge();
				double weight = clustering.getInterpretation().getWeight(edge);
				Node src =  edge.source();
				Cluster c = clustering.getCluster(src);
				// In-edges repeat the out-edge cases with the two maps swapped.
				if (c==source) {
					// from source -> target was inner to target -> source was border -> target now border
					// 1. cell move to border of source and border of target
					srcInfo.inner.removeCell((ListCell)targetCell.get(edge));
					ListCell bs = srcInfo.border.addLast(edge);
					ListCell bt = trgInfo.border.addLast(edge);
					targetCell.set(edge,bt);
					sourceCell.set(edge,bs);
					srcInfo.innerWeight -= weight;
					innerEdgeCount--;
					srcInfo.borderWeight += weight;
					trgInfo.borderWeight += weight;
				}
				// A shared inner cell here means both ends moved; the source side handles it.
				if (c==target && sourceCell.get(edge)!=targetCell.get(edge)) {
					// from source -> target was outer/border to source -> target now inner
					srcInfo.border.removeCell((ListCell)targetCell.get(edge));
					trgInfo.border.removeCell((ListCell)sourceCell.get(edge));
					ListCell in = trgInfo.inner.addLast(edge);
					targetCell.set(edge,in);
					sourceCell.set(edge,in);
					srcInfo.borderWeight -= weight;
					trgInfo.borderWeight -= weight;
					trgInfo.innerWeight += weight;
					innerEdgeCount++;
				}
				if (c!=source && c!=target) {
					// from source -> c was border to source -> target now border
					srcInfo.border.removeCell((ListCell)targetCell.get(edge));
					targetCell.set(edge,trgInfo.border.addLast(edge));
					srcInfo.borderWeight -= weight;
					trgInfo.borderWeight += weight;
				}
				dd.next();
			}
			nodes.next();
		}
		// Completes the add-back pattern, so outerWeight changes by the net inner weight gained by
		// both clusters together.
		outerWeight-=trgInfo.innerWeight;
		outerWeight -= srcInfo.innerWeight;
	}


	@Override
	protected void disposeEvent() {
		// The inherited disposed flag keeps repeated calls from releasing the edge maps twice; the
		// superclass call comes last.
		if (disposed) {
			return;
		}
		clustering.getGraph().disposeEdgeMap(sourceCell);
		clustering.getGraph().disposeEdgeMap(targetCell);
		info.dispose();
		super.disposeEvent();
	}

	@Override
	protected String id() {
		return "EdgePartitionListener";
	}
	
	
	// **************** helper class **************** //

	protected static class ClusterInfo {
		/**
		 * Edges with both ends in the cluster, each holding the cell shared by both edge maps.
		 */
		protected EdgeList inner   = new EdgeList();
		/**
		 * Edges with exactly one end in the cluster; an edge between two clusters appears in the
		 * border list of each.
		 */
		protected EdgeList border  = new EdgeList();

		/**
		 * Weight sums of the inner and border lists, which the handlers adjust together with the
		 * lists.
		 */
		protected double innerWeight  = 0;
		protected double borderWeight = 0;
		
		protected ClusterInfo() {
		}
	}
}
