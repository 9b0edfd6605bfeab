/*
 * Builds a linear order of a vertex set greedily, each time taking the unplaced vertex with the
 * most edge weight to placed ones and putting it at the front or back. A temporary node map w
 * holds, for each unplaced vertex, the weight of its edges to placed vertices. For each placed
 * vertex it holds the weight of its edges still leading to unplaced ones. Each step updates w
 * before and after placement, and the map is disposed at the end.
 */
package de.caldenia.visualization.mapping.radial;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class GreedyCrossingReduction {

    private final CircularLayoutGraph circGraph;

    public GreedyCrossingReduction(CircularLayoutGraph circGraph) {
        this.circGraph = circGraph;
    }

    public List<Node> doBiconnectedLayout(Set<Node> vertices) {

        if (vertices.size() == 0) {
            return new LinkedList<Node>();
        }
        EdgeMap weight = circGraph.getModifiedEdgeWeight();
        NodeMap w = circGraph.getModifiedGraph().createNodeMap();

        LinkedList<Node> layout = new LinkedList<Node>();

        // place first node
        Node first = vertices.iterator().next();
        // The caller's set is consumed: each vertex is removed from it as it is placed, so it is
        // empty on return.
        vertices.remove(first);
        layout.add(first);

        // recompute weights
        EdgeCursor ec = first.edges();
        while (ec.ok()) {
            Node v = ec.edge().opposite(first);
            if (vertices.contains(v)) {
                w.setDouble(v, w.getDouble(v) + weight.getDouble(ec.edge()));
                w.setDouble(first, w.getDouble(first) + weight.getDouble(ec.edge()));
            }
            ec.next();
        }

        // add vertices until none are left
        Node node;
        while (!vertices.isEmpty()) {
            node = getHighest(vertices, w);
            vertices.remove(node);
            w.setDouble(node, 0);

            // recompute weights
            ec = node.edges();
            // Once node leaves the unplaced side, its edges no longer add to the open weight of
            // its placed neighbours.
            while (ec.ok()) {
                Node v = ec.edge().opposite(node);
                if (layout.contains(v)) {
                    w.setDouble(v, w.getDouble(v) - weight.getDouble(ec.edge()));
                }
                ec.next();
            }

            // place vertex
            double weightLeft = 0;
            double weightRight = 0;

            ec = node.edges();
            // For each edge to a placed neighbour at index i, sums the open weight of placed
            // vertices before and after i, times the edge weight. Take order A, B, C with open
            // weights 1 on A and 3 on C and an edge of weight 2 to B: left is 2 and right is 6, so
            // node goes to the front. Ties also go to the front.
            while (ec.ok()) {
                if (layout.contains(ec.edge().opposite(node))) {
                    int index = layout.indexOf(ec.edge().opposite(node));
                    // sum of weights of vertices at the left
                    for (int i = 0; i < index; i++) {
                        weightLeft += w.getDouble(layout.get(i)) * weight.getDouble(ec.edge());
                    }
                    // sum of weights of vertices at the right
                    for (int i = index + 1; i < layout.size(); i++) {
                        weightRight += w.getDouble(layout.get(i)) * weight.getDouble(ec.edge());
                    }
                }
                ec.next();
            }
            // place at the end
            if (weightLeft > weightRight) {
                layout.addLast(node);
            } // place at the front
            else {
                layout.addFirst(node);
            }

            // recompute weights
            ec = node.edges();
            while (ec.ok()) {
                Node v = ec.edge().opposite(node);
                if (vertices.contains(v)) {
                    w.setDouble(v, w.getDouble(v) + weight.getDouble(ec.edge()));
                    w.setDouble(node, w.getDouble(node) + weight.getDouble(ec.edge()));
                }
                ec.next();
            }

        }
        circGraph.getModifiedGraph().disposeNodeMap(w);

        return layout;
    }

    private Node getHighest(Collection<Node> vertices, NodeMap w) {
        // Double.MIN_VALUE is the smallest positive double, so only a vertex with positive weight
        // can win; if none has one, the first vertex from iteration is returned. On ties the
        // earlier vertex is kept.
        double max = Double.MIN_VALUE;
        Node maxNode = vertices.iterator().next();
        for (Node v : vertices) {
            if (max < w.getDouble(v)) {
                maxNode = v;
                max = w.getDouble(maxNode);
            }
        }

        return maxNode;
    }

}
