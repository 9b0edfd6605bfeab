/*
 * Lists maximal cliques of at least minClique nodes by recursive backtracking over node indices,
 * using a boolean adjacency matrix built once per run. doMainAnalysis calls init, builds the
 * matrix, then runs either the plain recursion findClique for sparse graphs or the pivoting
 * findClique2 for dense ones. Both share the working clique list, the rekDepth counter and the
 * progress field, and append copies of each clique found to nodeLists. Afterwards each clique gets
 * a 1-based id, which storeClique appends to the id lists of its nodes and of the edges between
 * its nodes.
 */
package de.caldenia.analysis.clique;

import de.caldenia.analysis.GroupCohesivenessAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.EdgeSelector;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Enumerates maximal cliques following the Bron-Kerbosch scheme.
 */
public class CliqueAlgorithm extends GroupCohesivenessAlgorithm {

	public static int DEFAULT_MIN_CLIQUE_SIZE = 3;
	public static int DEFAULT_PATH_LENGTH = 1;
	protected EdgeSelector edgeSelector;
	protected int minClique, pathLength;
	/**
	 * Number of top-level start nodes already consumed; written only at recursion depth 1.
	 */
	protected int progress;
	protected int cliqueCount;
	/**
	 * Current recursion depth of findClique or findClique2; 1 is the outermost call.
	 */
	private int rekDepth;
	protected int breaks;
	/**
	 * Each clique found, as indices into nodeArray, in discovery order.
	 */
	protected List<LinkedList<Integer>> nodeLists;
	protected NodeMap cliques;
	protected EdgeMap cliqueEdges;
	protected Node[] nodeArray;
	/**
	 * Symmetric matrix indexed like nodeArray, with a true diagonal.
	 */
	protected boolean[][] adjacent;

	public CliqueAlgorithm() {
		this(DEFAULT_MIN_CLIQUE_SIZE);
	}
	
	public CliqueAlgorithm(int minClique) {
			this.minClique = minClique;
			this.pathLength = DEFAULT_PATH_LENGTH;
	}
	
	@Override
	public AttributeStructure.AttributeType getResultType() {
		return de.caldenia.attributes.AttributeStructure.AttributeType.IntegerList;
	}

	protected String getName() {
		return "Clique";
	}

	@Override
	protected void doMainAnalysis() {
		init();
		// init must come first, since it fills nodeArray, to which the matrix and every index
		// refer.
		adjacent = getAdjacenyMatrix(nodeArray);
		
		LinkedList<Integer> antelinneren_knoten = new LinkedList<Integer>();
		
		for (int i=0;i<network.nodeCount();i++) {
			antelinneren_knoten.add(i, i);
		}
		
		// Density test: edges must reach 30% of n(n-1)/2 node pairs; e.g. 10 nodes give 45 pairs,
		// so 14 or more edges take the pivot variant.
		if (network.getGraph2D().edgeCount()>=(0.3)*(network.getGraph2D().nodeCount()*(network.getGraph2D().nodeCount()-1))/(double)2) {
			//Schnellere Methode fuer dichte Netzwerke
			findClique2(new LinkedList<Integer>(), antelinneren_knoten, new LinkedList<Integer>());
		} else {
			findClique(new LinkedList<Integer>(), antelinneren_knoten, new LinkedList<Integer>());
			
		}
		
		
		if(cliqueCount == 0) {
			setMessage("No cliques found");
		}
		// Ids start at 1 and follow nodeLists order, so id k names the k-th clique found.
		ListIterator<LinkedList<Integer>> it = nodeLists.listIterator();
		for(int count = 1; it.hasNext(); ++count) {
			storeClique(it.next(), count);
		}
	}

	/**
	 * Checks every ordered pair and marks both directions when containsEdge reports an edge, so
	 * the matrix comes out symmetric; this costs n² containsEdge calls.
	 */
	protected boolean[][] getAdjacenyMatrix(Node[] nodes) {
		final int n = nodes.length;
		final boolean[][] adj = new boolean[n][n];
		boolean adjacent;

		for(int i=0; i<n; ++i) {
			for(int j=0; j<n; ++j){
				adj[i][j] = false;
			}
		}

		for(int i=0; i<n; ++i) {
			adj[i][i] =true;
		}

		for(int i=0; i<n ; i++) {
			for(int j=0; j<n; j++) {
				adjacent = network.getGraph2D().containsEdge(nodes[i], nodes[j]);
				if(adjacent) {
					// adjacency operator
					adj[i][j] = true;
					adj[j][i] = true;
				}
			}
		}
		return adj;
	}

	/**
	 * Plain Bron-Kerbosch: candidates can still extend the current clique, and already holds nodes
	 * whose branches were fully explored. Each candidate in turn is added, both sets are narrowed
	 * to its neighbours, and the clique is reported when both become empty. The lists are changed
	 * in place: candidates is drained, already grows, and oldPotentialClique is restored on
	 * return.
	 */
	protected void findClique(LinkedList<Integer> oldPotentialClique, LinkedList<Integer> candidates, LinkedList<Integer> already) {
		++rekDepth;		
		// Scratch lists are reused across iterations; handing them to the recursion works because
		// the callee finishes before they are cleared again.
		final LinkedList<Integer> newCandidates = new LinkedList<Integer>(), newAlready = new LinkedList<Integer>();
		Integer candidate;
		
		while(!candidates.isEmpty()) {	
			if(rekDepth == 1) {	
				// E.g. 10 nodes with 7 candidates left gives progress 3.
				progress = network.getGraph2D().nodeCount() - candidates.size();
			}
			
			candidate = candidates.remove();
			oldPotentialClique.add(candidate);
			newCandidates.clear();
			newAlready.clear();
			ListIterator<Integer> it =  candidates.listIterator();
			while(it.hasNext()){
				int eins = candidate.intValue();
				int zwei = it.next().intValue();
				if(adjacent[eins][zwei]) {
					newCandidates.add(zwei);
				}
			}
			it =  already.listIterator();
			while(it.hasNext()){
				int eins = candidate.intValue();
				int zwei = it.next().intValue();
				if(adjacent[eins][zwei]) {
					newAlready.add(zwei);
				}
			}
			// Both empty means nothing can extend the clique and no explored node could, so it is
			// maximal.
			if(newAlready.isEmpty() && newCandidates.isEmpty()) {
				if(oldPotentialClique.size()>=minClique) {	
					synchronized(this) {
						++cliqueCount;	
						setMessage(cliqueCount + " " + getName() + " found");
						// A clone is stored because the working list keeps changing while
						// backtracking; the lock covers count, message and list together.
						nodeLists.add((LinkedList)oldPotentialClique.clone());
					}
				}
			}	
			else {
				findClique(oldPotentialClique, newCandidates, newAlready);
			}
			// Backtrack, and mark the candidate as explored so that sibling branches do not report
			// cliques containing it again.
			oldPotentialClique.removeLast();
			already.add(candidate);
		}
		
		if(rekDepth == 1) {
			progress = network.getGraph2D().nodeCount() - candidates.size();
		}
		--rekDepth;
	}
	
	
	
	// Variante mit Pivotknoten
	protected void findClique2(LinkedList<Integer> potentialClique, LinkedList<Integer> antelinneren_knoten, LinkedList<Integer> anteliebe_nachbarn) {
		++rekDepth;
		
		//Wir suchen den Pivotknoten mit den wenigsten Nicht-Nachbarn unter antelinneren_knoten
		boolean suche =true;
		int ideal=1;
		// Starting at the candidate count means an explored node becomes pivot only if it misses
		// fewer than all candidates, while any candidate qualifies because it never counts itself;
		// ties favour explored nodes because the candidate scan needs a strictly smaller count.
		int nichteinmal=antelinneren_knoten.size();
		int i;

		final LinkedList<Integer> newAnteInternalNeighbors = new LinkedList<Integer>(), newAnteFormerNeighbors = new LinkedList<Integer>();

		
		if(!antelinneren_knoten.isEmpty()) { 
			ListIterator<Integer> it =  anteliebe_nachbarn.listIterator();
			while (it.hasNext()) {
				Integer current = it.next();
				i =0;
				ListIterator<Integer> itt =  antelinneren_knoten.listIterator();
				while (itt.hasNext()) {
					Integer currentt = itt.next();
					if (!adjacent[current][currentt.intValue()]) {
						i++;
					}
				}
				if (nichteinmal > i){
					ideal = current;
					nichteinmal= i;
				}
			}
			it =  antelinneren_knoten.listIterator();
			while (it.hasNext()) {
				Integer current = it.next();
				i =0;
				ListIterator<Integer> itt =  antelinneren_knoten.listIterator();
				while (itt.hasNext()) {
					Integer currentt = itt.next();
					if (current.intValue() != currentt.intValue() && !adjacent[current][currentt.intValue()]) {
						i++;
					}
				}
				if (i<nichteinmal) { //Wenn es fuer eine der linneren weniger Nicht-Nachbarn gibt...
					nichteinmal = i;
					ideal=current;
					suche=false;
				}
			}
		}
			
		// If an explored pivot is adjacent to every candidate, nichteinmal is 0 with suche true
		// and the branch ends at once, since every clique grown here would extend to that explored
		// node.
		while(!antelinneren_knoten.isEmpty() && !(nichteinmal == 0 && suche)) {
			if(rekDepth == 1) {	
				progress = network.getGraph2D().nodeCount() - antelinneren_knoten.size();
			}
			int current = 1;
			if (!suche) {
				// zuerst den Pivotknoten selbst nehmen
				current = ideal;
				antelinneren_knoten.remove(Integer.valueOf(current));
				suche=true;
				// The increment offsets the decrement at the end of this iteration, so the pivot
				// branch does not use up a non-neighbour count.
				nichteinmal++;
			} else {
				// sonst einen Nicht-Nachbarn des Pivotknotens
				ListIterator<Integer> it =  antelinneren_knoten.listIterator();
				// Takes the first remaining candidate that is not adjacent to the pivot.
				boolean weiter = true;
				while (weiter) {
					if (!it.hasNext()) {
						System.out.println("Fehler!");
						weiter = false;
						continue;
					}
					int kandidat = it.next();
					if (kandidat != ideal && !adjacent[kandidat][ideal]) {
						current = kandidat;
						antelinneren_knoten.remove(Integer.valueOf(current));
						weiter = false;
					}
				}
			}
		
			
			potentialClique.add(current);
			// finde all Vektoren die Nachbarn von knoten[i] sind...
			// baue zwei Vektoren, der eine beinhaltet alle Knoten, die
			// innere Knoten sind, der andere enthaelt alle Knoten, die
			// bereits besucht wurden.
			newAnteInternalNeighbors.clear();
			newAnteFormerNeighbors.clear();
					
			ListIterator<Integer> it =  antelinneren_knoten.listIterator();
			while(it.hasNext()){
				Integer current2 = it.next();
				if(adjacent[current][current2.intValue()]) {
					newAnteInternalNeighbors.add(current2);
				}
			}
			
			it =  anteliebe_nachbarn.listIterator();
			while(it.hasNext()){
				Integer current2 = it.next();
				if(adjacent[current][current2.intValue()]) { 
					newAnteFormerNeighbors.add(current2);
				}
			}

			// Same maximality test as in findClique.
			if(newAnteInternalNeighbors.isEmpty() && newAnteFormerNeighbors.isEmpty()) {
				// es existieren keine Seiten mehr. Teste ob der Pfad gross
				// genug ist. Falls ja, merken.
				if(potentialClique.size()>=minClique) {	
					synchronized(this) {
						nodeLists.add((LinkedList)potentialClique.clone());
						++cliqueCount;
						setMessage(cliqueCount + " " + getName() + " found");
					}
				}
			}
			else {
				findClique2(potentialClique, newAnteInternalNeighbors, newAnteFormerNeighbors);
			}
			
			--nichteinmal;
			potentialClique.removeLast(); //pop_back
			anteliebe_nachbarn.add(current);//push_back			
		}
		
		
		// When the loop ended by pruning, candidates may be left, so progress is set to the full
		// node count instead.
		if(rekDepth == 1) {
			if(nichteinmal == 0 && suche) {
				progress = network.getGraph2D().nodeCount();
			} else {
				progress = network.getGraph2D().nodeCount() - antelinneren_knoten.size();
			}
		}
		--rekDepth;
		
	}
	
	
	/**
	 * Recursive form of findClique that tests for a maximal clique on entry rather than before
	 * recursing, and keeps no depth or progress bookkeeping.
	 */
	protected void findCliqueUnchanged(LinkedList<Integer> oldPotentialClique, LinkedList<Integer> candidates, LinkedList<Integer> already) {
		// possible clique is maximal
		if(already.isEmpty() && candidates.isEmpty()) {
			if(oldPotentialClique.size()>=minClique) {	
				// found a new clique add to list
				synchronized(this) {
					nodeLists.add((LinkedList)oldPotentialClique.clone());
					++cliqueCount;
					setMessage(cliqueCount + " " + getName() + " found");
				}
			}
		}
		// else: continue searching for clique
		else {
			final LinkedList<Integer> newCandidates = new LinkedList<Integer>(), newAlready = new LinkedList<Integer>();
			Integer candidate;
			
			while(!candidates.isEmpty()) {	
				candidate = candidates.remove();
				oldPotentialClique.add(candidate);
				newCandidates.clear();
				newAlready.clear();
				ListIterator<Integer> it =  candidates.listIterator();
				while(it.hasNext()){
					int eins = candidate.intValue();
					int zwei = it.next().intValue();
					if(adjacent[eins][zwei]) {
						newCandidates.add(zwei);
					}
				}
				it =  already.listIterator();
				while(it.hasNext()){
					int eins = candidate.intValue();
					int zwei = it.next().intValue();
					if(adjacent[eins][zwei]) {
						newAlready.add(zwei);
					}
				}
				findCliqueUnchanged(oldPotentialClique, newCandidates, newAlready);
				oldPotentialClique.removeLast();
				already.add(candidate);
			}
		}
	}

	// Variante mit Pivotknoten
	protected void findClique2Unchanged(LinkedList<Integer> potentialClique, LinkedList<Integer> antelinneren_knoten, LinkedList<Integer> anteliebe_nachbarn) {
		
		//Wir suchen den Pivotknoten mit den wenigsten Nicht-Nachbarn unter antelinneren_knoten
		boolean suche =true;
		// The variant of findClique2 without depth or progress tracking: it checks for a maximal
		// clique on entry, then chooses a pivot and branches the same way.
		int ideal=1;
		int nichteinmal=antelinneren_knoten.size();
		int i;

		// any more neighbors to go?
		if(anteliebe_nachbarn.isEmpty() && antelinneren_knoten.isEmpty()) {
			// possible clique is maximal
			if(potentialClique.size()>=minClique) {	
				// found a new clique add to list
				synchronized(this) {
					nodeLists.add((LinkedList)potentialClique.clone());
					++cliqueCount;
					setMessage(cliqueCount + " " + getName() + " found");
				}
			}
		}
		// else: continue searching for clique
		else {
			final LinkedList<Integer> newAnteInternalNeighbors = new LinkedList<Integer>(), newAnteFormerNeighbors = new LinkedList<Integer>();

			if(!antelinneren_knoten.isEmpty()) {
				ListIterator<Integer> it =  anteliebe_nachbarn.listIterator();
				while (it.hasNext()) {
					Integer current = it.next();
					i =0;
					ListIterator<Integer> itt =  antelinneren_knoten.listIterator();
					while (itt.hasNext()) {
						Integer currentt = itt.next();
						if (!adjacent[current][currentt.intValue()]) {
							i++;
						}
					}
					if (nichteinmal > i){
						ideal = current;
						nichteinmal= i;
					}
				}
				it =  antelinneren_knoten.listIterator();
				while (it.hasNext()) {
					Integer current = it.next();
					i =0;
					ListIterator<Integer> itt =  antelinneren_knoten.listIterator();
					while (itt.hasNext()) {
						Integer currentt = itt.next();
						if (current.intValue() != currentt.intValue() && !adjacent[current][currentt.intValue()]) {
							i++;
						}
					}
					if (i<nichteinmal) { //Wenn es fuer eine der linneren weniger Nicht-Nachbarn gibt...
						nichteinmal = i;
						ideal=current;
						suche=false;
					}
				}
			}
			while(!antelinneren_knoten.isEmpty() && !(nichteinmal == 0 && suche)) {
				int current = 1;
				if (!suche) {
					// zuerst den Pivotknoten selbst nehmen
					current = ideal;
					antelinneren_knoten.remove(Integer.valueOf(current));
					suche=true;
					nichteinmal++;
				} else {
					// sonst einen Nicht-Nachbarn des Pivotknotens
					ListIterator<Integer> it =  antelinneren_knoten.listIterator();
					boolean weiter = true;
					while (weiter) {
						if (!it.hasNext()) {
							System.out.println("Fehler!");
							weiter = false;
							continue;
						}
						int kandidat = it.next();
						if (kandidat != ideal && !adjacent[kandidat][ideal]) {
							current = kandidat;
							antelinneren_knoten.remove(Integer.valueOf(current));
							weiter = false;
						}
					}
				}
			
				
				potentialClique.add(current);
				// finde all Vektoren die Nachbarn von knoten[i] sind...
				// baue zwei Vektoren, der eine beinhaltet alle Knoten, die
				// innere Knoten sind, der andere enthaelt alle Knoten, die
				// bereits besucht wurden.
				newAnteInternalNeighbors.clear();
				newAnteFormerNeighbors.clear();
						
				ListIterator<Integer> it =  antelinneren_knoten.listIterator();
				while(it.hasNext()){
					Integer current2 = it.next();
					if(adjacent[current][current2.intValue()]) {
						newAnteInternalNeighbors.add(current2);
					}
				}
				
				it =  anteliebe_nachbarn.listIterator();
				while(it.hasNext()){
					Integer current2 = it.next();
					if(adjacent[current][current2.intValue()]) { 
						newAnteFormerNeighbors.add(current2);
					}
				}
	
				findClique2Unchanged(potentialClique, newAnteInternalNeighbors, newAnteFormerNeighbors);
				
				--nichteinmal;
				potentialClique.removeLast(); //pop_back
				anteliebe_nachbarn.add(current);//push_back			
			}
		}
	}
	
	/**
	 * Resets all per-run state: every node and edge gets an empty id list, so storeClique can
	 * append to it, nodeArray fixes the index-to-node mapping, and rekDepth 0 makes the first
	 * search call depth 1.
	 */
	protected void init() {
		breaks = 1;
		progress = 0;
		cliqueCount = 0;
		nodeLists = new LinkedList<LinkedList<Integer>>();
		cliques = network.getGraph2D().createNodeMap();
		NodeCursor nc = network.getGraph2D().nodes();
		while(nc.ok()) {
			cliques.set(nc.node(), new LinkedList<Integer>());
			nc.next();
		}
		cliqueEdges = network.getGraph2D().createEdgeMap();
		EdgeCursor ec = network.getGraph2D().edges();
		while(ec.ok()) {
			cliqueEdges.set(ec.edge(), new LinkedList<Integer>());
			ec.next();
		}
		LinkedList<Integer> anteliebe_nachbarn = new LinkedList<Integer>();
		nodeArray = network.getGraph2D().getNodeArray();
		rekDepth = 0;
	}

	/**
	 * Appends id to each member node's list and to every out-edge whose target is also a member;
	 * contains scans the clique list, so each member costs its out-degree times the clique size.
	 * nodeResult and edgeResult are set to the same two maps on every call.
	 */
	protected void storeClique(LinkedList<Integer> list, int id) {
		// get linked lists which store the clique for this nodes
		LinkedList<Integer> clique, nodeClique, edgeClique;
		Node v;
		clique = list;

		// mark all nodes of clique with current clique id
		ListIterator<Integer> it = clique.listIterator();
		while(it.hasNext()) {
			// get one node which is part of the clique
			v = nodeArray[it.next().intValue()];
			// now set the clique id (id) in the nodes clique data
			nodeClique = ((LinkedList)cliques.get(v));
			nodeClique.add(id);
			// all neighbour edges which point to other nodes in the clique
			// also get the cliqueid
			EdgeCursor ec = v.outEdges();
			while(ec.ok()) {
				if(contains(clique, ec.edge().target())) {
					edgeClique =  ((LinkedList) cliqueEdges.get(ec.edge()));
					edgeClique.add(id);
				}
				ec.next();
			}
		}
		nodeResult = cliques;
		edgeResult = cliqueEdges;
	}

	/**
	 * returns true if one of the list entries is an id for the given node
	 */
	private boolean contains(LinkedList<Integer> list, Node node) {
		ListIterator<Integer> it = list.listIterator();
		while(it.hasNext()) {
			int id = it.next().intValue();
			if(nodeArray[id].equals(node)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isPathLengthEnabled() {
		return false;
	}
	
	@Override
	public int getPathLength() {
		return pathLength;
	}
	
	@Override
	public void setPathLength(int length) {
		this.pathLength = length;
	}
	
	@Override
	public boolean isMinGroupSizeEnabled() {
		return true;
	}
	
	@Override
	public int getMinGroupSize() {
		return minClique;
	}
	
	@Override
	public void setMinGroupSize( int size ) {
		// The searches read minClique whenever they find a maximal clique, so a change applies to
		// the next run.
		this.minClique = size;
	}
}
