/*
 * Runs one depth-first search over the network, stores for every node it exits the number of the
 * search tree being built, and exposes that NodeMap as nodeResult.
 */
package de.caldenia.analysis.connectedness;

import de.caldenia.analysis.DepthFirstSearch;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the weakly connected components with a depth-first search; each search tree
 * is one component.
 */
public class WeaklyConnectedComponents extends GroupConnectednessAlgorithm {

    @Override
    public void doMainAnalysis() {
        WeaklyConnectedComponentsDFS dfs = new WeaklyConnectedComponentsDFS(network);
        dfs.search();
        nodeResult = dfs.getComponents();
    }

    private class WeaklyConnectedComponentsDFS extends DepthFirstSearch {

        private NodeMap components;
        private int componentIndex;

        public WeaklyConnectedComponentsDFS(Network network) {
            super(network, 3);
        }

        @Override
        protected void init() {
            super.init();
            components = network.getGraph2D().createNodeMap();
            // Starting at -1 lets onBeginSearchTree raise the index before any node exits, so
            // trees are numbered from 0; unlike the strongly connected search, the count grows at
            // the start of a tree.
            componentIndex = -1;
        }

        @Override
        protected void onNodeExit(Node node) {
            components.setInt(node, componentIndex);
        }

        @Override
        protected void onBeginSearchTree(Node node) {
            componentIndex++;
        }

        public NodeMap getComponents() {
            return components;
        }
    }
}
