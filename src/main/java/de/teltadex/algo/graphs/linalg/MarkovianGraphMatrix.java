/*
 * Sparse row-stochastic matrix of a graph's random walk, exposed through MatrixAdapter. The
 * constructor stores raw weights per row in TreeMaps, together with each row's total. get divides
 * by that total on the fly, so normalized values are never stored. nonZeros walks the stored
 * entries in row order and ascending column order.
 */
package de.teltadex.algo.graphs.linalg;

import de.teltadex.algo.graphs.GraphInterpretation;
import de.teltadex.algo.math.linalg.generic.Cell2D;
import de.teltadex.algo.math.linalg.generic.Matrix;
import de.teltadex.algo.math.linalg.generic.MatrixAdapter;
import de.teltadex.algo.math.linalg.vectors.HashVector;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The transition matrix of the random walk on a graph, edges taken as undirected: entry (i, j)
 * is the weight between the i-th and the j-th node (in the order of the graph's node array)
 * divided by the weight at the i-th node. Every node gets a loop of the given weight, so that
 * each row sums to 1.
 */
public class MarkovianGraphMatrix extends MatrixAdapter {

	private final int size;

	/** the weights of each row, by column */
	private final List<TreeMap<Integer, Double>> rows;

	/** the weight at each node, loop included */
	private final double[] rowSums;

	public MarkovianGraphMatrix(Graph graph, GraphInterpretation interpretation, double loopWeight) {
		Node[] nodes = graph.getNodeArray();
		size = nodes.length;
		Map<Node, Integer> index = new HashMap<Node, Integer>();
		rows = new ArrayList<TreeMap<Integer, Double>>(size);
		rowSums = new double[size];
		for (int i = 0; i < size; i++) {
			index.put(nodes[i], i);
			TreeMap<Integer, Double> row = new TreeMap<Integer, Double>();
			// The diagonal starts with the loop weight. Example: loop weight 1 and edges of weight
			// 2 and 1 give a row sum of 4 and entries 1/4, 2/4 and 1/4.
			row.put(i, loopWeight);
			rows.add(row);
			rowSums[i] = loopWeight;
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			int a = index.get(edge.source());
			int b = index.get(edge.target());
			double w = interpretation.getWeight(edge);
			// merge adds parallel edges into one entry, and an edge counts in both rows because
			// direction is ignored.
			rows.get(a).merge(b, w, Double::sum);
			rowSums[a] += w;
			// A loop edge adds its weight only once, to the diagonal.
			if (a != b) {
				rows.get(b).merge(a, w, Double::sum);
				rowSums[b] += w;
			}
		}
	}

	@Override
	public int rows() {
		return size;
	}

	@Override
	public int columns() {
		return size;
	}

	@Override
	public double get(int row, int col) {
		Double w = rows.get(row).get(col);
		// A row sum of 0 (loop weight 0 on an isolated node) yields 0 instead of dividing by zero,
		// so that row sums to 0, not 1.
		return w == null || rowSums[row] == 0 ? 0 : w / rowSums[row];
	}

	@Override
	public Matrix getFastMatrix() {
		// Hands this matrix to HashVector.Matrix as the fast representation.
		return new HashVector.Matrix(this);
	}

	/**
	 * Visits only the stored entries, row by row.
	 */
	@Override
	public Iterator<Cell2D> nonZeros() {
		List<Cell2D> cells = new ArrayList<Cell2D>();
		for (int i = 0; i < size; i++) {
			for (Map.Entry<Integer, Double> entry : rows.get(i).entrySet()) {
				double value = get(i, entry.getKey());
				// Stored entries that evaluate to 0, such as a diagonal with loop weight 0, are
				// skipped.
				if (value != 0) {
					cells.add(new Cell2D(i, entry.getKey(), value));
				}
			}
		}
		return cells.iterator();
	}
}
