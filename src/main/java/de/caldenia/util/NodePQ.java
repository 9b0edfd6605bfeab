package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.O.b;
import org.calderio.graphml.O.d;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;

/**
 * A node priority queue for one graph. Each method forwards to the wrapped queue, which is built
 * for the given graph or for the network's Graph2D.
 */
public class NodePQ implements d {
	private b queue;

	public NodePQ(Network network) {
		queue = new b(network.getGraph2D());
	}

	public NodePQ(h elem) {
		queue = new b(elem);
	}

	@Override
	public void add(p n, double priority){
		queue.add(n, priority);
	}

	public void changePriority(p n, double priority){
		queue.b(n, priority);
	}

	public void clear(){
		queue.d();
	}

	@Override
	public boolean contains(p n){
		return queue.contains(n);
	}

	@Override
	public void decreasePriority(p n, double priority){
		queue.decreasePriority(n, priority);
	}

	public void dispose(){
		queue.e();
	}
	
	public p getMin() {
		return queue.a();
	}

	public double getMinPriority() {
		return queue.b();
	}

	public double getPriority(p n){
		return queue.a(n);
	}

	public void increasePriority(p n, double priority){
		queue.a(n, priority);
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void remove(p n){
		queue.b(n);
	}

	@Override
	public p removeMin(){
		return queue.removeMin();
	}

	public int size(){
		return queue.c();
	}
	
}
