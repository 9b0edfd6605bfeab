/*
 * Builds a random chordal graph by growing a tree of cliques over vertex indices 0..n-1 and then
 * drawing each clique's edges into the network's graph. The first phase adds one vertex at a time,
 * either extending a random clique or splitting off a new clique that shares part of an existing
 * one; each split is recorded as a weighted clique-tree edge. The second phase merges random
 * adjacent cliques through a union-find while the running edge count stays within numberOfEdges.
 * The last phase creates one graph node per vertex and connects the members of each remaining
 * clique.
 */
package de.caldenia.generators;

import de.caldenia.algorithms.datastructures.UnionFind;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * Generates a chordal graph with the given number of nodes and the given
 * target percentage of edges.
 * 
 */
public class ChordalGraphGenerator extends AbstractGraphGenerator {
    /**
     * Edge-count target; merging stops before any step that would exceed it, so the result can
     * fall short of it.
     */
    private int numberOfEdges;

    /**
     * @param n
     *            the desired number of nodes
     * @param p
     *            the target percentage of the possible edges (range: [0,1])
     */
    public ChordalGraphGenerator(int n, double p) {
        this.n = n;
        // Example: n = 10 gives 45 possible edges, and p = 0.5 yields a target of 22.
        int maxEdges = n * (n - 1) / 2;
        this.numberOfEdges = (int) (p * maxEdges);
    }

    /**
     * @param numberOfEdges
     *            the number of edges the generator will try to hit
     */
    public void setNumberOfEdges(int numberOfEdges) {
        this.numberOfEdges = numberOfEdges;
    }

    /**
     * Generates a chordal network with the given number of nodes.
     */
    @Override
    public void generate(Network network) {
        Graph graph = network.getGraph2D();

        // Sized n because the first clique plus at most one new clique per later vertex gives at
        // most n cliques.
        List[] cliques = new List[n];
        int[] nodesInclique = new int[n];
        @SuppressWarnings("unchecked")
        LinkedList<CliqueTreeEdge> cliqueTreeEdges = new LinkedList();
        cliques[0] = new LinkedList();
        cliques[0].add(0);
        nodesInclique[0] = 1;

        int edgesGenerated = 0;
        int cliquesGenerated = 1;

        for (int i = 1; i < n; i++) {
            int from = (int) (Math.random() * cliquesGenerated);
            // Picks how many members of clique from the new vertex i is joined to, from 1 up to
            // the clique's size; each such pairing is one edge.
            int similarNodes = (int) (Math.random() * nodesInclique[from]) + 1;
            edgesGenerated += similarNodes;
            // Using all members just enlarges the clique; for example, with size 3, a draw of 3
            // grows it to 4.
            if (similarNodes == nodesInclique[from]) {
                cliques[from].add(i);
                nodesInclique[from]++;
            } else {
                List originalClique = cliques[from];
                cliques[cliquesGenerated] = new LinkedList();
                cliques[cliquesGenerated].add(i);
                nodesInclique[cliquesGenerated] = similarNodes + 1;
                cliqueTreeEdges.add(new CliqueTreeEdge(from, cliquesGenerated, similarNodes));
                // Shuffling makes the shared subset a random choice of similarNodes members.
                Collections.shuffle(originalClique);
                for (Integer current : (List<Integer>) originalClique) {
                    int currentInt = current.intValue();
                    cliques[cliquesGenerated].add(currentInt);
                    similarNodes--;
                    if (similarNodes == 0) {
                        break;
                    }
                }
                cliquesGenerated++;
            }
        }

        UnionFind cliqueUF = new UnionFind(n);

        while (!cliqueTreeEdges.isEmpty() && edgesGenerated < numberOfEdges) {
            // Each tree edge is removed once, whether or not it leads to a merge.
            CliqueTreeEdge currentEdge = cliqueTreeEdges.remove((int) (Math.random() * cliqueTreeEdges.size()));

            // Representatives are looked up because earlier merges may have absorbed either
            // clique.
            int node1 = cliqueUF.find(currentEdge.fromNode);
            int node2 = cliqueUF.find(currentEdge.toNode);
            // n1 and n2 count each side's members outside the shared part; joining them adds every
            // cross pair, n1 * n2 edges.
            int n1 = nodesInclique[node1] - currentEdge.weight;
            int n2 = nodesInclique[node2] - currentEdge.weight;
            int pot = edgesGenerated + n1 * n2;
            if (pot > numberOfEdges) {
                continue;
            }
            cliqueUF.union(node1, node2);
            for (Iterator<Integer> it = cliques[node2].iterator(); it.hasNext();) {
                int i = it.next();
                if (!cliques[node1].contains(i)) {
                    cliques[node1].add(i);

                }
            }
            // Size of the merged clique: both private parts plus the shared members once.
            nodesInclique[node1] = n1 + n2 + currentEdge.weight;
            // The absorbed clique is emptied so the drawing loop adds nothing for it.
            cliques[node2].clear();
            nodesInclique[node2] = 0;
            edgesGenerated += n1 * n2;
        }

        List nodeList = new ArrayList();
        List intersectionList = new ArrayList();
        Node[] nodes = new Node[n];

        // Vertices already drawn by an earlier clique go to intersectionList, and only new
        // vertices get edges among themselves, so no edge is created twice.
        for (int i = 0; i < cliquesGenerated; i++) {
            //## Nodes erzeugen, in nodeList stecken
            for (Iterator<Integer> it = cliques[i].iterator(); it.hasNext();) {
                int currentInt = it.next();
                if (nodes[currentInt] == null) {
                    nodes[currentInt] = (graph.createNode());
                    nodeList.add(nodes[currentInt]);
                } else {
                    intersectionList.add(nodes[currentInt]);
                }
            }

            // ## Edges erzeugen
            // ## Zwischen allen Nodes, die in nodeList stecken
            for (int j = 0; j < nodeList.size() - 1; j++) {
                for (int k = j + 1; k < nodeList.size(); k++) {
                    graph.createEdge((Node) nodeList.get(j), (Node) nodeList.get(k));
                }
            }
            // ## Zwischen allen Nodes, die in nodeList und in
            // intersectionList stecken
            for (Node curr1 : (List<Node>) intersectionList) {
                for (Node curr2 : (List<Node>) nodeList) {
                    graph.createEdge(curr1, curr2);
                }
            }
            intersectionList.clear();
            nodeList.clear();
        }

    }

    /**
     * keeps the current number of shared nodes between two cliques
     * 
     * 
     */
    private class CliqueTreeEdge {
        /**
         * Indices into cliques of the two cliques joined by this tree edge.
         */
        private final int fromNode;
        private final int toNode;
        /**
         * Number of vertices the two cliques share when the edge is created.
         */
        private int weight;

        private CliqueTreeEdge(int from, int to, int weight) {
            this.fromNode = from;
            this.toNode = to;
            this.weight = weight;
        }

        private void incWeight(int v) {
            weight += v;
        }
    }

}
