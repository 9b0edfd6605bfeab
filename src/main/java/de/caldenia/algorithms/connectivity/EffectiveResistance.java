/*
 * Computes the effective resistance between every pair of nodes from the graph's weighted
 * Laplacian. calculateWeightedLaplacian first gathers, for each row, the column indices and
 * values, sorting them by column, and createCompressedRowMatrix writes them into a dense matrix.
 * The pseudo-inverse of that matrix comes from an SVD, with near-zero singular values discarded.
 * The result is a symmetric N x N array with a zero diagonal.
 */
package de.caldenia.algorithms.connectivity;

import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.MutableDoubleMatrix2D;
import de.caldenia.util.math.SingularValueDecomposition;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class EffectiveResistance {
	
	
	/**
	 * Relative cutoff: any singular value not above machineEpsilon * max(rows, cols) * largest
	 * singular value is treated as zero. Being public, static and mutable, it affects every later
	 * call.
	 */
	public static double machineEpsilon = 1e-5;
	
	public static void main(String[] args) {
	}
	
	public static double[][] computePairwiseResistance(Graph2D graph, DataMap edgeWeights) {
		DoubleMatrix2D L = calculateWeightedLaplacian(graph, edgeWeights);
		
		int N = graph.nodeCount();
		SingularValueDecomposition svd = LinearAlgebra.doSVD(L);
		DoubleMatrix2D U = svd.getU();
		double[] singularValues = svd.getSingularValues();
		DoubleMatrix2D V = svd.getV();
		
		double maxSingVal = 0;
		for (double sv : singularValues) {
			if (sv > maxSingVal) {
				maxSingVal = sv;
			}
		}
		// Example: a 3x3 Laplacian whose largest singular value is 3 gives tol = 1e-5 * 3 * 3 =
		// 9e-5. This is how the Laplacian's zero singular values, one per connected component, are
		// dropped rather than inverted.
		double tol = machineEpsilon * Math.max(L.countColumns(), L.countRows()) * maxSingVal;
		
		// invert the singular values above the tolerance to get the pseudo inverse
		for (int i = 0; i < singularValues.length; i++) {
			double sv = singularValues[i];
			if (sv > tol) {
				// Overwrites the array returned by the SVD in place, so singularValues holds the
				// inverted spectrum from here on.
				singularValues[i] = 1 / sv;
			} else {
				singularValues[i] = 0;
			}
		}
		DoubleMatrix2D sInvMatrix = LinearAlgebra.makeDiagonal(singularValues);
		
		// Moore-Penrose pseudo-inverse L+ = V * S+ * U^T.
		DoubleMatrix2D LPinvDouble = V.multiply(sInvMatrix).multiply(U.transpose());
		
		double[][] res = new double[N][N];
		// Starts at 1 and fills only j < i, mirroring each value, so every pair is computed once
		// and the diagonal keeps Java's default 0. Example: a single edge of weight 1 gives L+ =
		// [[0.25,-0.25],[-0.25,0.25]], so R = 0.25 + 0.25 + 0.5 = 1.
		for (int i = 1; i < res.length; i++) {
			double LPinvItemI = LPinvDouble.getDouble(i, i);
			for (int j = 0; j < i; j++) {
				double tmp = LPinvItemI + LPinvDouble.getDouble(j, j) - (2 * LPinvDouble.getDouble(i, j));
				res[i][j] = tmp;
				res[j][i] = tmp;
			}
		}
		return res;
	}
	
	/**
	 * Rows follow getNodeArray order while columns use Node.index(), so both orderings must agree
	 * for the matrix to be correct.
	 */
	private static DoubleMatrix2D calculateWeightedLaplacian(Graph graph, DataMap edgeWeights) {
		Node[] nodes = graph.getNodeArray();
		int[][] col_ind = new int[graph.nodeCount()][];
		double[][] val = new double[graph.nodeCount()][];
		for (int n = 0; n < nodes.length; n++) {
			Node node = nodes[n];
			// One slot for each incident edge plus a final slot for the diagonal, whose column is
			// set to n after the loop.
			int[] colInds = new int[node.degree() + 1];
			double[] values = new double[colInds.length];
			col_ind[n] = colInds;
			val[n] = values;
			int c = 0;
			for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				int otherN = edge.opposite(node).index();
				double weight = 1;
				if (edgeWeights != null) {
					weight = edgeWeights.getDouble(edge);
				}
				double valueAdd = -weight;
				colInds[c] = otherN;
				values[c] = valueAdd;
				// The diagonal accumulates the positive sum of all incident edge weights.
				values[values.length - 1] += -valueAdd;
				c++;
			}
			colInds[colInds.length - 1] = n;
		}
		// sort col_ind and val according to col_ind
		for (int i = 0; i < graph.nodeCount(); i++) {
			int[] col_ind_cur = col_ind[i];
			double[] val_cur = val[i];
			// Sorts a permutation of positions instead of the arrays themselves, so each column
			// index stays paired with its value.
			final Integer[] indOfInd = new Integer[col_ind_cur.length];
			for (int j = 0; j < indOfInd.length; j++) {
				indOfInd[j] = j;
			}
			Arrays.sort(indOfInd, new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					int diff = col_ind_cur[o1] - col_ind_cur[o2];
					if (diff < 0) return -1;
					if (diff > 0) return 1;
					return 0;
				}
			});
			int[] new_col_ind_cur = new int[col_ind_cur.length];
			double[] new_val_cur = new double[val_cur.length];
			for (int j = 0; j < col_ind_cur.length; j++) {
				new_col_ind_cur[j] = col_ind_cur[indOfInd[j]];
				new_val_cur[j] = val_cur[indOfInd[j]];
			}
			col_ind[i] = new_col_ind_cur;
			val[i] = new_val_cur; 
		}
		
		return createCompressedRowMatrix(col_ind, val, (graph.edgeCount() * 2) + graph.nodeCount());
	}
	
	private static DoubleMatrix2D createCompressedRowMatrix(int[][] colVals, double[][] values, int nonZeros) {
		int numCols = colVals.length;
		// Entries that appear in no row list remain 0 in the dense matrix.
		MutableDoubleMatrix2D L = LinearAlgebra.makeDense(numCols, numCols);
		for (int i = 0; i < numCols; i++) {
			int[] colValsRow = colVals[i];
			double[] rowValues = values[i];
			for (int j = 0; j < colValsRow.length; j++) {
				L.setDouble(i, colValsRow[j], rowValues[j]);
			}
		}
		return L;
	}

}
