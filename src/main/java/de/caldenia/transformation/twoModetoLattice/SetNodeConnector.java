package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.calderio.graphml.h.p;

/**
 * Caches each family's intersection and one node for each distinct intersection. Both maps key on
 * set contents, so a stored set must not change afterwards.
 */
public class SetNodeConnector {
	
	public p createIntersectionNode(final Set<Set<p>> sets, Network network) {
		p node = getRepresentingNodeOfIntersection(sets);
		
		if (node == null) {
			node = setResultOfIntersection(sets, intersection(sets), network);
		}
		
		return node;
	}
	
	/**
	 * With more than two sets, the family minus one set must already be cached. The removed set is
	 * put back before returning, so the caller's family is left unchanged.
	 */
	public Set<p> intersection(final Set<Set<p>> sets) {
		if (sets.size() <= 2) {
			return simpleIntersection(sets);
		}
		
		final Iterator<Set<p>> it = sets.iterator();
		final Set<p> tmp = it.next();
		it.remove();
		
		final Set<p> oldIntersection = getIntersectionFromOldSet(sets);
		
		final Set<p> newIntersection = new HashSet<p>();
		newIntersection.addAll(oldIntersection);
		newIntersection.retainAll(tmp);
		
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
	
	public p getRepresentingNodeOfIntersection(final Set<Set<p>> sets) {
		return getRepresentingNode(getIntersectionFromOldSet(sets));
	}
	
	public Set<p> getIntersectionFromOldSet(final Set<Set<p>> sets) {
		return resultIntersection.get(sets);
	}
	
	public HashMap<Set<p>, p> getRepresentingNodes() {
		return reprNodes;
	}
	
	private final HashMap<Set<p>, p> reprNodes = new HashMap<Set<p>, p>();
	private final HashMap<Set<Set<p>>, Set<p>> resultIntersection = new HashMap<Set<Set<p>>, Set<p>>();
	
	private p createNodeCorrespondingToSet(final Set<p> s, Network network) {
		p node = getRepresentingNode(s);
		if (node == null) {
			node = network.getGraph2D().createNode();
			
			reprNodes.put(s, node);
		}
		
		return node;
	}
	
	@Deprecated
	private void createNodeCorrespondingToSets(final Set<Set<p>> sets, Network network) {
		for (Set<p> s : sets) {
			createNodeCorrespondingToSet(s, network);
		}
	}
	
	private p setResultOfIntersection(final Set<Set<p>> sets, final Set<p> intersection, Network network) {
		final p node = createNodeCorrespondingToSet(intersection, network);
		
		resultIntersection.put(sets, intersection);
		
		return node;
	}
	
	private p getRepresentingNode(final Set<p> set) {
		return reprNodes.get(set);
	}
	
	/**
	 * An empty family yields an empty set, not the whole feature side, and a single set yields a
	 * copy.
	 */
	private Set<p> simpleIntersection(final Set<Set<p>> sets) {
		Set<p> res = null;
		for (final Iterator<Set<p>> it = sets.iterator(); it.hasNext();) {
			final Set<p> tmp = it.next();
			if (res != null) {
				res.retainAll(tmp);
			} else {
				res = new HashSet<p>();
				res.addAll(tmp);
			}
		}
		
		if (res == null) {
			res = new HashSet<p>();
		}
		
		return res;
	}
	
}
