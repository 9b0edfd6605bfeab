// Stand-in for the missing graph library: priority queue of the nodes of a graph with int
// priorities (smallest first), written from its callers.
package org.calderio.graphml.O;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class IntNodePriorityQueue {
  private final DoubleNodePriorityQueue queue;

  public IntNodePriorityQueue(Graph graph) {
    queue = new DoubleNodePriorityQueue(graph);
  }

  /** Adds the node with the priority. */
  public void add(Node node, int priority) {
    queue.add(node, priority);
  }

  /** Whether the queue is empty. */
  public boolean isEmpty() {
    return queue.isEmpty();
  }

  /** Whether the node is in the queue. */
  public boolean contains(Node node) {
    return queue.contains(node);
  }

  /** Priority of the node. */
  public int getPriority(Node node) {
    return (int) queue.getPriority(node);
  }

  /** Sets the priority of the node. */
  public void changePriority(Node node, int priority) {
    queue.changePriority(node, priority);
  }

  /** Smallest priority. */
  public int getMinPriority() {
    return (int) queue.getMinPriority();
  }

  /** Takes out and returns the node with the smallest priority. */
  public Node removeMin() {
    return queue.removeMin();
  }
}
