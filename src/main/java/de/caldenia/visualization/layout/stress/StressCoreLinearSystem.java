/*
 * Computes one stress-majorization step by solving linear systems instead of moving nodes one at a
 * time. Each step merges the stress terms into per-node rows, builds a weighted Laplacian L and a
 * position-dependent matrix LX, and solves L·x = LX·x_old separately for x and y with a conjugate
 * gradient solver. The result is written back through the inherited updatePos, so the fixed-axis
 * flags still apply. The base constructor starts in SERIAL style, so setUpdateStyle(PARALLEL) must
 * be called before nextIteration will move any node.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.util.math.ConjugateGradientSolver;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.LinearAlgebraException;
import de.caldenia.util.math.MutableDoubleMatrix2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * class that incorporates the core of the stress minimization algorithm. It
 * tries to minimize its stress terms by iterating through the given list of
 * variables and moving them according to their direct neighborhood in the graph
 * representation.
 */
public class StressCoreLinearSystem extends StressCore {

	/**
	 * this implementation does not support serial style update.
	 */
	public void setUpdateStyle(UPDATE_STYLE style) {
		if (style == UPDATE_STYLE.SERIAL) {
			throw new IllegalArgumentException(
					"serial update not supported by linear system solver for stress");
		}
		super.setUpdateStyle(style);
	}

	/**
	 * Only the length of parallelNewPosHolder is used, as the node count n. The shuffle uses seed
	 * 0, so a given term order always yields the same shuffled order.
	 */
	public List<P2D> nextIteration() {
		P2D[] parallelNewPosHolder = null;
		if (m_style == UPDATE_STYLE.PARALLEL) {
			parallelNewPosHolder = new P2D[m_positions.size()];
		}
		if (m_shuffleNodeOrder) {
			// TODO make seed adjustable or remove
			Collections.shuffle(m_stressTerms, new Random(0));
		}
		double[] xNew = new double[m_positions.size()];
		double[] yNew = new double[m_positions.size()];
		for (int i = 0; i < m_positions.size(); i++) {
			P2D p = m_positions.get(i);
			xNew[i] = p.getX();
			yNew[i] = p.getY();
		}
		int n = m_positions.size();
		// The adjacency rows are rebuilt on every call because LX depends on the current
		// positions.
		Term[][] adjTermList = getAdjTermList(m_stressTerms, n);
		DoubleMatrix2D _L = calculateWeightedLaplacian(adjTermList);
		DoubleMatrix2D _LX = calculateLX(adjTermList);

		// create right hand sides
		double[] xCoords = _LX.multiply(xNew);
		double[] yCoords = _LX.multiply(yNew);
		// solve
		int iterations = Math.max(10, (int) Math.sqrt(n));
		double epsilon = 0.01 / n;
		double[] newX = xNew.clone();
		double[] newY = yNew.clone();
		ConjugateGradientSolver solver = LinearAlgebra.makeSolver();
		solver.setMaxIterations(iterations);
		solver.setPrecision((int) -Math.log10(epsilon));
		// Each axis is solved independently against the same L. A failed solve leaves that axis at
		// its previous coordinates.
		newX = computeDimension(_L, xCoords, newX, solver);
		newY = computeDimension(_L, yCoords, newY, solver);
		// Positions change only in PARALLEL style. In SERIAL style the computed solution is
		// discarded.
		if (m_style == UPDATE_STYLE.PARALLEL) {
			for (int i = 0; i < parallelNewPosHolder.length; i++) {
				P2D p = new P2D(newX[i], newY[i]);
				updatePos(m_positions.get(i), p);
			}
		}
		return m_positions;
	}

	private double[] computeDimension(DoubleMatrix2D _L, double[] rhs,
			double[] approxSol, ConjugateGradientSolver solver) {
		// The approximate solution is returned as the fallback when the solver throws a
		// LinearAlgebraException.
		double[] result = approxSol;
		try {
			result = solver.solve(_L, rhs);
		} catch (LinearAlgebraException e) {
		}
		return result;
	}

	/**
	 * Off-diagonals are -w_ij and the diagonal is their sum, so every row sums to zero. The
	 * diagonal is set even when it is zero.
	 */
	private DoubleMatrix2D calculateWeightedLaplacian(Term[][] adjList) {
		int n = adjList.length;
		MutableDoubleMatrix2D result = LinearAlgebra.makeSparse(n, n);
		for (int i = 0; i < adjList.length; i++) {
			double sum = 0;
			for (Term t : adjList[i]) {
				int j = t.getIndex();
				if (i == j) {
					continue;
				}
				double weight = t.getWeigth();
				result.setDouble(i, j, -weight);
				sum += weight;
			}
			result.setDouble(i, i, sum);
		}
		return result;
	}

	/**
	 * Off-diagonals hold -w_ij * d_ij / |p_i - p_j|, or 0 where the positions coincide. The
	 * diagonal is minus their sum, so every row sums to zero.
	 */
	private DoubleMatrix2D calculateLX(Term[][] adjList) {
		int n = adjList.length;
		MutableDoubleMatrix2D result = LinearAlgebra.makeSparse(n, n);
		for (int i = 0; i < adjList.length; i++) {
			double sum = 0;
			for (Term t : adjList[i]) {
				int j = t.getIndex();
				if (i == j) {
					continue;
				}
				double val = getValueLX(i, j, t);
				result.setDouble(i, j, val);
				sum -= val;
			}
			result.setDouble(i, i, sum);
		}
		return result;
	}


	private double getValueLX(int i, int j, Term t) {
		P2D pi = m_positions.get(i);
		P2D pj = m_positions.get(j);
		double d = pi.calcEuclDist(pj);
		// Coincident nodes contribute 0 rather than dividing by a zero distance.
		if (d == 0) {
			return 0;
		}
		return (-t.getWeigth() * t.getDistance()) / d;
	}

	/**
	 * Requires the first n stress terms to cover every refIndex from 0 to n-1. Otherwise some row
	 * list stays null and adding to it fails.
	 */
	private Term[][] getAdjTermList(ArrayList<StressTerm> stressTerms, int n) {
		@SuppressWarnings("unchecked")
		ArrayList<Term>[] termList = new ArrayList[n];
		//this system requires the diagonal entries to be set (even if they are 0)
		// add +1 to fit the values
		int[] tmp = countRowEntries(stressTerms, n);
		for (int i = 0; i < n; i++) {
			int count = tmp[i];
			StressTerm st = stressTerms.get(i);
			ArrayList<Term> al = new ArrayList<Term>(count + 1);
			termList[st.getRefIndex()] = al;
		}
		for (int i = 0; i < stressTerms.size(); i++) {
			StressTerm st = stressTerms.get(i);
			ArrayList<Term> al = termList[st.getRefIndex()];
			List<TermBlock> blocks = st.getBlocks();
			for (TermBlock tb : blocks) {
				List<Term> terms = tb.getTerms();
				for (Term t : terms) {					
					// The block's stability is multiplied into the Term's weight on the Term
					// object itself.
					t.setWeight(t.getWeigth() * tb.getStability());
					al.add(t);
					// An ANCHORED block also adds the mirrored term to the target's row, giving
					// both ends of the pair an entry.
					if (tb.getBlockType() == TermBlock.BLOCK_TYPE.ANCHORED) {
						ArrayList<Term> l = termList[t.getIndex()];
						l.add(new Term(st.getRefIndex(), t.getDistance(), t.getWeigth()));
					}
				}
			}
		}
		Term[][] result = new Term[n][];
		// add the diagonal element
		for (int i = 0; i < n; i++) {
			ArrayList<Term> l = termList[i];
			// A zero-weight self term guarantees that every row has a diagonal entry.
			l.add(new Term(i, 0, 0));
			Collections.sort(l, new Comparator<Term>() {
				public int compare(Term o1, Term o2) {
					int d = o1.getIndex() - o2.getIndex();
					if (d < 0) {
						return -1;
					} else if (d > 0) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			// After sorting, terms with equal index sit next to each other, so counting index
			// changes gives the number of distinct columns.
			int numOfDiffTerms = 1;
			// handle collisions
			for (int j = 0; j < l.size() - 1; j++) {
				if (l.get(j).getIndex() != l.get(j + 1).getIndex()) {
					numOfDiffTerms++;
				}
			}
			Term[] terms = new Term[numOfDiffTerms];
			int[] numOfTermsInBlock = new int[numOfDiffTerms];
			int k = 0;
			terms[k] = l.get(0);
			// Distances temporarily hold weight·distance so that duplicates can be merged into a
			// weighted average. For example, (w=1, d=2) and (w=3, d=4) become w=4 with an
			// accumulated 2+12=14, and 14/4 = 3.5 after the division below.
			terms[k].setDistance(terms[k].getWeigth() * terms[k].getDistance());
			numOfTermsInBlock[k] = 1;
			for (int j = 1; j < l.size(); j++) {
				if (l.get(j).getIndex() == l.get(j - 1).getIndex()) {
					numOfTermsInBlock[k]++;
					terms[k].setWeight(terms[k].getWeigth()
							+ l.get(j).getWeigth());
					terms[k].setDistance((terms[k].getDistance() + l.get(j)
							.getWeigth() * l.get(j).getDistance()));
				} else {
					k++;
					numOfTermsInBlock[k] = 1;
					terms[k] = l.get(j);
					terms[k]
							.setDistance(terms[k].getWeigth()
									* terms[k].getDistance());
				}
			}
			for (Term t : terms) {
				// The diagonal term is skipped because its weight can be zero.
				if (t.getIndex() != i) {
					t.setDistance(t.getDistance() / t.getWeigth());
				}
			}
			result[i] = terms;
		}
		return result;
	}

	/**
	 * Counts entries per row so that the lists can be presized, including the mirrored entries
	 * from ANCHORED blocks.
	 */
	private int[] countRowEntries(ArrayList<StressTerm> stressTerms, int n) {
		int[] result = new int[n];
		for (int i = 0; i < stressTerms.size(); i++) {
			StressTerm st = stressTerms.get(i);
			List<TermBlock> blocks = st.getBlocks();

			for (TermBlock tb : blocks) {
				result[st.getRefIndex()] += tb.getTerms().size();

				if (tb.getBlockType() == TermBlock.BLOCK_TYPE.ANCHORED) {
					for (Term t : tb.getTerms()) {
						result[t.getIndex()]++;
					}
				}

			}
		}
		return result;
	}
}
