/*
 * Caches, for each collection of node sets, the intersection of those sets and one graph node that
 * stands for it. reprNodes maps an intersection to its node, so collections with equal
 * intersections share a node. resultIntersection maps each processed collection to its
 * intersection. For more than two sets, intersection() reuses the stored result of the collection
 * minus one member, so smaller collections must be processed first. clear() empties both caches
 * between runs.
 */
package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.calderio.graphml.h.Node;

public class SetNodeConnector {
	
	/**
	 * A collection seen before returns its stored node. Otherwise the intersection is computed and
	 * a node is found or created for it.
	 */
	public Node createIntersectionNode(final Set<Set<Node>> sets, Network network) {
		Node node = getRepresentingNodeOfIntersection(sets);
		
		if (node == null) {
			node = setResultOfIntersection(sets, intersection(sets), network);
		}
		
		return node;
	}
	
	public Set<Node> intersection(final Set<Set<Node>> sets) {
		// Collections of zero, one or two sets are intersected directly.
		if (sets.size() <= 2) {
			return simpleIntersection(sets);
		}
		
		final Iterator<Set<Node>> it = sets.iterator();
		final Set<Node> tmp = it.next();
		// Removing one set makes the collection equal to a smaller one already used as a key. For
		// {A,B,C}, removing A looks up the stored result for {B,C}, which is then narrowed by A.
		it.remove();
		
		final Set<Node> oldIntersection = getIntersectionFromOldSet(sets);
		
		final Set<Node> newIntersection = new HashSet<Node>();
		newIntersection.addAll(oldIntersection);
		newIntersection.retainAll(tmp);
		
		// Puts the removed set back, so the caller's collection keeps its members.
		sets.add(tmp);
		
		return newIntersection;
	}
	
	public void clear() {
		reprNodes.clear();
		resultIntersection.clear();
	}
	
	@Override
	public String toString() {
		return "newNodes is now " + reprNodes + "\nresultIntersection is now " + resultIntersection;
	}
	
	public Node getRepresentingNodeOfIntersection(final Set<Set<Node>> sets) {
		return getRepresentingNode(getIntersectionFromOldSet(sets));
	}
	
	public Set<Node> getIntersectionFromOldSet(final Set<Set<Node>> sets) {
		return resultIntersection.get(sets);
	}
	
	public HashMap<Set<Node>, Node> getRepresentingNodes() {
		return reprNodes;
	}
	
	private final HashMap<Set<Node>, Node> reprNodes = new HashMap<Set<Node>, Node>();
	private final HashMap<Set<Set<Node>>, Set<Node>> resultIntersection = new HashMap<Set<Set<Node>>, Set<Node>>();
	
	private Node createNodeCorrespondingToSet(final Set<Node> s, Network network) {
		// Equal intersections from different collections map to the same node.
		Node node = getRepresentingNode(s);
		if (node == null) {
			node = network.getGraph2D().createNode();
			
			reprNodes.put(s, node);
		}
		
		return node;
	}
	
	@Deprecated
	private void createNodeCorrespondingToSets(final Set<Set<Node>> sets, Network network) {
		for (Set<Node> s : sets) {
			createNodeCorrespondingToSet(s, network);
		}
	}
	
	private Node setResultOfIntersection(final Set<Set<Node>> sets, final Set<Node> intersection, Network network) {
		final Node node = createNodeCorrespondingToSet(intersection, network);
		
		resultIntersection.put(sets, intersection);
		
		return node;
	}
	
	private Node getRepresentingNode(final Set<Node> set) {
		return reprNodes.get(set);
	}
	
	private Set<Node> simpleIntersection(final Set<Set<Node>> sets) {
		Set<Node> res = null;
		for (final Iterator<Set<Node>> it = sets.iterator(); it.hasNext();) {
			final Set<Node> tmp = it.next();
			if (res != null) {
				res.retainAll(tmp);
			} else {
				res = new HashSet<Node>();
				res.addAll(tmp);
			}
		}
		
		// An empty collection gives an empty set rather than null.
		if (res == null) {
			res = new HashSet<Node>();
		}
		
		return res;
	}
	
}
