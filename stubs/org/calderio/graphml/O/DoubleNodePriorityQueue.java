// Stand-in for the missing graph library: priority queue of the nodes of a graph with double
// priorities (binary heap, smallest priority first), written from its callers.
package org.calderio.graphml.O;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class DoubleNodePriorityQueue implements NodePriorityQueue {
  private final List<Node> heap = new ArrayList<Node>();
  /** Entry of a node: [priority, heap position]. */
  private final Map<Node, double[]> entries = new HashMap<Node, double[]>();

  public DoubleNodePriorityQueue(Graph graph) {
  }

  public void add(Node node, double priority) {
    if (entries.containsKey(node)) {
      throw new IllegalArgumentException("node already in queue");
    }
    entries.put(node, new double[] {priority, heap.size()});
    heap.add(node);
    up(heap.size() - 1);
  }

  public boolean contains(Node node) {
    return entries.containsKey(node);
  }

  public boolean isEmpty() {
    return heap.isEmpty();
  }

  /** Number of nodes in the queue. */
  public int size() {
    return heap.size();
  }

  /** Node with the smallest priority. */
  public Node getMin() {
    return heap.get(0);
  }

  /** Smallest priority. */
  public double getMinPriority() {
    return entries.get(heap.get(0))[0];
  }

  /** Priority of the node. */
  public double getPriority(Node node) {
    return entries.get(node)[0];
  }

  public void decreasePriority(Node node, double priority) {
    double[] entry = entries.get(node);
    if (priority > entry[0]) {
      throw new IllegalArgumentException("new priority is larger");
    }
    entry[0] = priority;
    up((int) entry[1]);
  }

  /** Raises the priority of the node. */
  public void increasePriority(Node node, double priority) {
    double[] entry = entries.get(node);
    if (priority < entry[0]) {
      throw new IllegalArgumentException("new priority is smaller");
    }
    entry[0] = priority;
    down((int) entry[1]);
  }

  /** Sets the priority of the node to any value. */
  public void changePriority(Node node, double priority) {
    double[] entry = entries.get(node);
    entry[0] = priority;
    up((int) entry[1]);
    down((int) entry[1]);
  }

  /** Takes the node out of the queue. */
  public void remove(Node node) {
    double[] entry = entries.remove(node);
    if (entry == null) {
      return;
    }
    int pos = (int) entry[1];
    Node last = heap.remove(heap.size() - 1);
    if (pos < heap.size()) {
      heap.set(pos, last);
      entries.get(last)[1] = pos;
      up(pos);
      down((int) entries.get(last)[1]);
    }
  }

  public Node removeMin() {
    Node min = heap.get(0);
    remove(min);
    return min;
  }

  /** Empties the queue. */
  public void clear() {
    heap.clear();
    entries.clear();
  }

  /** Lets go of the queue's resources. */
  public void dispose() {
    clear();
  }

  private double prio(int i) {
    return entries.get(heap.get(i))[0];
  }

  private void swap(int i, int j) {
    Node a = heap.get(i);
    Node b = heap.get(j);
    heap.set(i, b);
    heap.set(j, a);
    entries.get(a)[1] = j;
    entries.get(b)[1] = i;
  }

  private void up(int i) {
    while (i > 0) {
      int parent = (i - 1) / 2;
      if (prio(i) >= prio(parent)) {
        return;
      }
      swap(i, parent);
      i = parent;
    }
  }

  private void down(int i) {
    int n = heap.size();
    while (true) {
      int l = 2 * i + 1;
      int smallest = i;
      if (l < n && prio(l) < prio(smallest)) {
        smallest = l;
      }
      if (l + 1 < n && prio(l + 1) < prio(smallest)) {
        smallest = l + 1;
      }
      if (smallest == i) {
        return;
      }
      swap(i, smallest);
      i = smallest;
    }
  }
}
