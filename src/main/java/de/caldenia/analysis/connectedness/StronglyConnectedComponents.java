/*
 * Runs two depth-first searches over the network. The first records the finish order, and that
 * list is passed by reference to the second, whose search trees each mark one component in a
 * NodeMap that becomes nodeResult. Because getFinishOrder hands over the list built during the
 * first search, dfs1.search() must come before dfs2 is constructed.
 */
package de.caldenia.analysis.connectedness;

import de.caldenia.analysis.DepthFirstSearch;
import de.caldenia.base.Network;

import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the strongly connected components with two depth-first searches; the second one
 * starts from the nodes in the finishing order of the first one.
 */
public class StronglyConnectedComponents extends GroupConnectednessAlgorithm {

    @Override
    protected void doMainAnalysis() {
        StronglyConnectedComponentsDFS1 dfs1 = new StronglyConnectedComponentsDFS1(network);
        dfs1.search();

        StronglyConnectedComponentsDFS2 dfs2 = new StronglyConnectedComponentsDFS2(network, 1, dfs1.getFinishOrder());
        dfs2.search();
        nodeResult = dfs2.getComponents();
    }

    private class StronglyConnectedComponentsDFS1 extends DepthFirstSearch {
        private LinkedList<Node> finishOrder;

        public StronglyConnectedComponentsDFS1(Network network) {
            super(network, 2);
        }

        @Override
        protected void init() {
            super.init();
            this.finishOrder = new LinkedList<Node>();
        }

        @Override
        protected void onNodeExit(Node node) {
            // addFirst puts the node that finishes last at the head, so the list runs in
            // decreasing finish time.
            finishOrder.addFirst(node);
        }

        public List<Node> getFinishOrder() {
            return finishOrder;
        }
    }

    private class StronglyConnectedComponentsDFS2 extends DepthFirstSearch {

        private NodeMap components;
        private int componentIndex;
        private final List<Node> finishOrder;

        public StronglyConnectedComponentsDFS2(Network network, int mode, List<Node> finishOrder) {
            super(network, mode);
            this.finishOrder = finishOrder;
        }

        @Override
        protected void init() {
            super.init();
            componentIndex = 0;
            components = network.getGraph2D().createNodeMap();
            // Set after super.init(), this makes the second search start its trees from nodes in
            // decreasing finish time of the first.
            startNodeList = finishOrder;
        }

        @Override
        protected void onNodeExit(Node node) {
            components.setInt(node, componentIndex);
        }

        @Override
        protected void onEndSearchTree() {
            // Nodes are labelled on exit and the index grows only once a tree ends, so the first
            // tree is component 0.
            componentIndex++;
        }

        public NodeMap getComponents() {
            return components;
        }
    }
}
