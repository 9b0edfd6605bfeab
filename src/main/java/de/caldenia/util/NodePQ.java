/*
 * Adapts DoubleNodePriorityQueue to NodePriorityQueue by forwarding every call to one inner queue.
 * That queue is built over either a network's Graph2D or a given graph, and the wrapper keeps no
 * other state.
 */
package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.O.DoubleNodePriorityQueue;
import org.calderio.graphml.O.NodePriorityQueue;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class NodePQ implements NodePriorityQueue {
	private DoubleNodePriorityQueue queue;

	/**
	 * The queue is bound to the network's Graph2D, so only nodes of that graph may be added.
	 */
	public NodePQ(Network network) {
		queue = new DoubleNodePriorityQueue(network.getGraph2D());
	}

	public NodePQ(Graph elem) {
		queue = new DoubleNodePriorityQueue(elem);
	}

	@Override
	public void add(Node n, double priority){
		queue.add(n, priority);
	}

	public void changePriority(Node n, double priority){
		queue.changePriority(n, priority);
	}

	public void clear(){
		queue.clear();
	}

	@Override
	public boolean contains(Node n){
		return queue.contains(n);
	}

	@Override
	public void decreasePriority(Node n, double priority){
		queue.decreasePriority(n, priority);
	}

	/**
	 * Forwards to the inner queue's dispose.
	 */
	public void dispose(){
		queue.dispose();
	}
	
	public Node getMin() {
		return queue.getMin();
	}

	public double getMinPriority() {
		return queue.getMinPriority();
	}

	public double getPriority(Node n){
		return queue.getPriority(n);
	}

	public void increasePriority(Node n, double priority){
		queue.increasePriority(n, priority);
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void remove(Node n){
		queue.remove(n);
	}

	@Override
	public Node removeMin(){
		return queue.removeMin();
	}

	public int size(){
		return queue.size();
	}
	
}
