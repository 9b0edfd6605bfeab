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
  public void a(Node node, int priority) {
    queue.add(node, priority);
  }

  /** Whether the queue is empty. */
  public boolean a() {
    return queue.isEmpty();
  }

  /** Whether the node is in the queue. */
  public boolean a(Node node) {
    return queue.contains(node);
  }

  /** Priority of the node. */
  public int b(Node node) {
    return (int) queue.a(node);
  }

  /** Sets the priority of the node. */
  public void b(Node node, int priority) {
    queue.b(node, priority);
  }

  /** Smallest priority. */
  public int e() {
    return (int) queue.b();
  }

  /** Takes out and returns the node with the smallest priority. */
  public Node c() {
    return queue.removeMin();
  }
}
