/*
 * Computes one number per effect name for a single actor by looping over the adjacency matrix.
 * x(i, j) turns the matrix into 0 or 1 and ignores self-ties, and every statistic is built from x
 * and the degree helpers. The matrix is kept as given, and each row needs at least as many entries
 * as there are rows. countStatistics can be called for any actor, in any order.
 */
package de.caldenia.rSiena.modelfit;

/**
 * Counts, for one actor of a network given as adjacency matrix, the statistics of the RSiena
 * evaluation effects named by their short names (the actor's part of the objective function, e.g.
 * "density" = the actor's outdegree). Effects that need covariates or are unknown here give NaN.
 */
public class RSienaStatisticsCounter {

	private final int[][] m_adj;
	private final String[] m_effects;
	private final int m_n;

	/**
	 * @param adjacencyMatrix the ties, x[i][j] != 0 for a tie from i to j (the diagonal is left
	 *            out)
	 * @param effectShortNames the short names of the effects, in the order of the statistics
	 */
	public RSienaStatisticsCounter(int[][] adjacencyMatrix, String[] effectShortNames) {
		m_adj = adjacencyMatrix;
		m_effects = effectShortNames;
		m_n = adjacencyMatrix.length;
	}

	private int x(int i, int j) {
		// Any non-zero entry counts as one tie, and the diagonal always gives 0.
		return i != j && m_adj[i][j] != 0 ? 1 : 0;
	}

	private int outDegree(int i) {
		int d = 0;
		for (int j = 0; j < m_n; j++) {
			d += x(i, j);
		}
		return d;
	}

	private int inDegree(int i) {
		int d = 0;
		for (int j = 0; j < m_n; j++) {
			d += x(j, i);
		}
		return d;
	}

	/**
	 * @param actor the index of the actor (row of the adjacency matrix)
	 * @return the statistic of every effect for the actor, in the order of the effect names
	 */
	public double[] countStatistics(int actor) {
		double[] stats = new double[m_effects.length];
		for (int k = 0; k < m_effects.length; k++) {
			stats[k] = count(actor, m_effects[k]);
		}
		return stats;
	}

	private double count(int i, String effect) {
		int n = m_n;
		double s = 0;
		switch (effect) {
		case "density":
			return outDegree(i);
		case "recip":
			for (int j = 0; j < n; j++) {
				// Counts mutual ties, that is, each j with both i -> j and j -> i.
				s += x(i, j) * x(j, i);
			}
			return s;
		case "transTrip":
			// i -> j, i -> h -> j
			for (int j = 0; j < n; j++) {
				if (x(i, j) == 0) {
					continue;
				}
				// Each two-path counts separately: if i reaches j through two different h, the sum
				// is 2. h = i or h = j adds 0 because the diagonal is 0.
				for (int h = 0; h < n; h++) {
					s += x(i, h) * x(h, j);
				}
			}
			return s;
		case "transMedTrip":
			// j -> i -> h with j -> h: i mediates a transitive triplet
			for (int j = 0; j < n; j++) {
				if (x(j, i) == 0) {
					continue;
				}
				// For each j that points to i, this counts each h that both i and j point to.
				for (int h = 0; h < n; h++) {
					if (h != j) {
						s += x(i, h) * x(j, h);
					}
				}
			}
			return s;
		case "cycle3":
			// Counts the cycles i -> j -> h -> i; each 3-cycle through i is found once, through
			// its j.
			for (int j = 0; j < n; j++) {
				if (x(i, j) == 0) {
					continue;
				}
				for (int h = 0; h < n; h++) {
					s += x(j, h) * x(h, i);
				}
			}
			return s;
		case "transTies":
			// ties to alters that are also reached over two steps
			for (int j = 0; j < n; j++) {
				if (x(i, j) == 0) {
					continue;
				}
				for (int h = 0; h < n; h++) {
					if (x(i, h) * x(h, j) == 1) {
						s++;
						// break counts each alter once, however many two-paths reach it, unlike
						// transTrip.
						break;
					}
				}
			}
			return s;
		case "inPop":
			for (int j = 0; j < n; j++) {
				// Sums the in-degrees of the alters that i points to; i's own tie is included in
				// each in-degree.
				s += x(i, j) * inDegree(j);
			}
			return s;
		case "outPop":
			for (int j = 0; j < n; j++) {
				s += x(i, j) * outDegree(j);
			}
			return s;
		case "inAct":
			// The cast comes before the product, so the multiplication is done in double:
			// out-degree 3 and in-degree 4 give 12.0.
			return (double) outDegree(i) * inDegree(i);
		case "outAct":
			return (double) outDegree(i) * outDegree(i);
		default:
			// NaN marks an effect this counter does not compute, such as one that needs a
			// covariate.
			return Double.NaN;
		}
	}
}
