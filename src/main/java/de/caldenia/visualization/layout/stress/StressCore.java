package de.caldenia.visualization.layout.stress;

import de.caldenia.visualization.layout.Helper4Layouts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * class that incorporates the core of the stress minimization algorithm. It
 * tries to minimize its stress terms by iterating through the given list of
 * variables and moving them according to their direct neighborhood in the graph
 * representation.
 */
public class StressCore {
	/**
	 * Divisor that turns elapsed milliseconds into seconds for the RUNTIME criterion; 2500 ms
	 * gives 2.5 s.
	 */
	private static final double EXCHANGE_VALUE = 1000.0;
	/**
	 * Relative movement threshold. With terminateOnConvergence, iteration continues only while the
	 * total node movement divided by the norm of the previous layout exceeds 0.0001.
	 */
	private static final double EPSILON = 0.0001;

	public static enum TERMINATION_CRITERIA {
		RUNTIME, ITER_COUNT
	};

	public enum UPDATE_STYLE{
		SERIAL, PARALLEL
	}

	protected UPDATE_STYLE m_style;
	private boolean m_relaxedUpdate;

	/**
	 * create a new stress core with pure serial update style
	 */
	public StressCore() {
		m_style = UPDATE_STYLE.SERIAL;
	}

	/**
	 * if set to true a relaxed update is used. This means that the new position
	 * is extrapolated to 2 * new position - old position after each iteration.
	 */
	public void useRelaxedUpdate(boolean relaxedUpdate) {
		m_relaxedUpdate = relaxedUpdate;
	}

	protected boolean m_shuffleNodeOrder = true;

	/**
	 * returns whether the node order is shuffled between iterations
	 */
	public boolean getShuffleNodeOrder() {
		return m_shuffleNodeOrder;
	}

	/**
	 * enables or disables node order shuffling between iterations
	 */
	public void setShuffleNodeOrder(boolean shuffelNodeOrder) {
		this.m_shuffleNodeOrder = shuffelNodeOrder;
	}

	/**
	 * change the update style to parallel or serial updates
	 */
	public void setUpdateStyle(UPDATE_STYLE style) {
		m_style = style;
	}

	private boolean m_fixXPos;
	private boolean m_fixYPos;

	protected ArrayList<StressTerm> m_stressTerms;

	protected ArrayList<P2D> m_positions;

	private ArrayList<Projector> m_projections;

	/**
	 * set the projection used during the iteration steps
	 */
	public void setProjection(Projector p) {
		// Discards every projection registered before; use addProjection to keep them.
		m_projections = new ArrayList<Projector>(3);
		m_projections.add(p);
	}

	/**
	 * add a projection to the iteration steps. It will be applied after
	 * projections added before.
	 */
	public void addProjection(Projector p) {
		if (m_projections == null) {
			setProjection(p);
		} else {
			m_projections.add(p);
		}
	}

	/**
	 * set all initial positions of the nodes. The order of the positions has to
	 * correspond to the order used for the stress terms. The positions array is
	 * not cloned so any changes made to it during optimization will
	 * automatically be available in the argument array.
	 */
	public void setPositions(P2D[] positions) {
		// The list holds the same P2D objects as the array. Positions are updated in place via
		// setX/setY, so the caller's array elements reflect each iteration.
		m_positions = new ArrayList<P2D>(positions.length);
		for (P2D p2d : positions) {
			m_positions.add(p2d);
		}
	}

	/**
	 * set all initial positions of the nodes. The order of the positions has to
	 * correspond to the order used for the stress terms.
	 */
	public void setPositions(Collection<P2D> positions) {
		m_positions = new ArrayList<P2D>(positions);
	}

	/**
	 * add more positions to the nodes. This method is usefull when building the
	 * stress terms at various positions.
	 */
	public void addPositions(P2D[] positions) {
		if (m_positions == null) {
			setPositions(positions);
		} else {
			for (P2D p2d : positions) {
				addPosition(p2d);
			}
		}
	}

	/**
	 * add more positions to the nodes. This method is usefull when building the
	 * stress terms at various positions.
	 */
	public void addPositions(Collection<P2D> positions) {
		if (m_positions == null) {
			setPositions(positions);
		} else {
			m_positions.addAll(positions);
		}
	}

	/**
	 * add a single position to the position list. This method is usefull when
	 * building the stress terms at various positions.
	 */
	public void addPosition(P2D pos) {
		if (m_positions == null) {
			m_positions = new ArrayList<P2D>();
		}
		m_positions.add(pos);
	}

	/**
	 * set the stress terms to be minimized. Previous stress terms will be
	 * replaced.
	 */
	public void setStressTerms(Collection<StressTerm> terms) {
		// The field must be non-null before addStressTerms is called. Otherwise addStressTerms
		// would call back into this method without end.
		m_stressTerms = new ArrayList<StressTerm>(terms.size());
		addStressTerms(terms);
	}

	/**
	 * set the stress terms to be minimized. The old stress terms will be
	 * replaced.
	 */
	public void setStressTerm(StressTerm st) {
		// Same ordering as setStressTerms: assign the list first so addStressTerm appends instead
		// of recursing.
		m_stressTerms = new ArrayList<StressTerm>();
		addStressTerm(st);
	}

	/**
	 * add stress terms to the terms already present.
	 */
	public void addStressTerms(Collection<StressTerm> terms) {
		if (m_stressTerms == null) {
			setStressTerms(terms);
		} else {
			m_stressTerms.addAll(terms);
		}
	}

	/**
	 * add a stress term to the terms already present.
	 */
	public void addStressTerm(StressTerm st) {
		if (m_stressTerms == null) {
			setStressTerm(st);
		} else {
			m_stressTerms.add(st);
		}
	}

	/**
	 * get the list containing the current stress terms of this stress core.
	 * This list should not be used to add terms or change the current terms. If
	 * you would like to change teh current stress terms use
	 * {@link #setStressTerms(Collection)} or {@link #setStressTerm(StressTerm)}
	 * instead.
	 */
	public List<StressTerm> getStressTerms() {
		// This is the live list. nextIteration shuffles it in place, so its order changes between
		// iterations.
		return this.m_stressTerms;
	}

	/**
	 * get the list containing the current positions of this stress core.
	 */
	public List<P2D> getPositions() {
		return this.m_positions;
	}

	/**
	 * fix the x position of nodes and only optimize in y direction.
	 */
	public void fixXPos(boolean fixX) {
		m_fixXPos = fixX;
	}

	/**
	 * fix the y position of nodes and only optimize in x direction.
	 */
	public void fixYPos(boolean fixY) {
		m_fixYPos = fixY;
	}

	/**
	 * set the n node positions to be fixed.
	 */
	public void fixXYPos(boolean fixX, boolean fixY) {
		fixXPos(fixX);
		fixYPos(fixY);
	}

	/**
	 * checks wether all positions of the nodes have been fixed.
	 */
	public boolean isXnYFixed() {
		return m_fixXPos && m_fixYPos;
	}

	/**
	 * try to minimize the stress. You can choose to let the stress core run for
	 * a defined amount of time and check convergence upon it's arguments.
	 * 
	 * @param critType
	 *            type of termination criteria to use
	 * @param critValue
	 *            value to use for the termination criteria. Its may either be
	 *            the number of iterations to be performed in ITER_COUNT or the
	 *            number of seconds used in RUNTIME.
	 * @param terminateOnConvergence
	 *            set to true to break the iteration process if a convergence
	 *            was detected at some point.
	 * @return positions resulting from the iteration
	 */
	public List<P2D> minimizeStress(TERMINATION_CRITERIA critType,
			double critValue, boolean terminateOnConvergence) {
		// Because of the do-while, at least one iteration always runs, even with critValue 0.
		preProjection();
		long time = System.currentTimeMillis();
		int iter = 0;
		ArrayList<P2D> lastPositions = null;
		do {
			// The snapshot is taken before the step. The relaxed update and the convergence test
			// both compare against it. It stays null when neither is enabled, and
			// checkBreakCondition only reads it for the convergence test.
			if (terminateOnConvergence
					|| m_relaxedUpdate) {
				lastPositions = Helper4Layouts.cloneLayout(m_positions);
			}
			nextIteration();
			if (m_relaxedUpdate) {
				// Extrapolation happens before the projections, so projectors see the relaxed
				// positions.
				relaxedUpdate(lastPositions, m_positions);
			}
			intermediateProjection();

			iter++;
		} while (checkBreakCondition(critType, critValue, time, iter,
				terminateOnConvergence, lastPositions));
		postProjection();
		return m_positions;
	}

	/**
	 * Computes p = 2 * new - old in place; new (3,4) and old (1,1) give (5,7). Both lists must
	 * have the same size and order. A fixed axis keeps its value because new equals old there.
	 */
	private void relaxedUpdate(ArrayList<P2D> lastPos, ArrayList<P2D> newPos) {
		for (int i = 0; i < newPos.size(); i++) {
			P2D p1 = newPos.get(i);
			P2D p2 = lastPos.get(i);
			p1.scale(2);
			p1.setXY(p1.getX() - p2.getX(), p1.getY() - p2.getY());
		}
	}

	/**
	 * trigger a single iteration step of the stress algorithm.
	 * 
	 * @return list of current P2D objects for each node
	 */
	public List<P2D> nextIteration() {
		// PARALLEL computes every new position from the previous layout and applies them
		// afterwards. SERIAL applies each one immediately, so later terms already see it.
		P2D[] parallelNewPosHolder = null;
		if (m_style == UPDATE_STYLE.PARALLEL) {
			parallelNewPosHolder = new P2D[m_positions.size()];
		}
		// A fresh Random(0) applies the same permutation every call. The list's order still
		// changes between iterations, but runs are reproducible.
		if (m_shuffleNodeOrder) {
			// TODO make seed adjustable or remove
			Collections.shuffle(m_stressTerms, new Random(0));
		}
		for (StressTerm st : m_stressTerms) {
			int refIndex = st.getRefIndex();
			P2D p = localizedMethod(st, refIndex);
			switch (m_style) {
			case SERIAL:
				updatePos(m_positions.get(refIndex), p);
				break;
			case PARALLEL:
				// If several terms share a refIndex, the last one wins. Slots of nodes without a
				// term stay null and are skipped by updatePos.
				parallelNewPosHolder[refIndex] = p;
				break;
			}
		}

		if (m_style == UPDATE_STYLE.PARALLEL) {
			for (int i = 0; i < parallelNewPosHolder.length; i++) {
				P2D p = parallelNewPosHolder[i];
				updatePos(m_positions.get(i), p);
			}
		}
		return m_positions;
	}

	/**
	 * apply preProjections of all registered projections
	 */
	public void preProjection() {
		if (m_projections != null) {
			for (Projector p : m_projections) {
				p.preProjection(m_positions);
			}
		}
	}

	/**
	 * apply the projections between each iterations
	 */
	public void intermediateProjection() {
		if (m_projections != null) {
			for (Projector p : m_projections) {
				p.intermidiateProjection(m_positions);
			}
		}
	}

	/**
	 * project the final result of the stress minimization to the layout.
	 */
	public void postProjection() {
		if (m_projections != null) {
			for (Projector p : m_projections) {
				p.postProjection(m_positions);
			}
		}
	}

	/**
	 * removes the references to the other data objects after a run.
	 */
	public void clear() {
		m_positions = null;
		m_projections = null;
		m_stressTerms = null;
	}

	/**
	 * A null newPos means the node is not moved. It comes from localizedMethod when all weights
	 * sum to zero. Only non-fixed axes are copied into the existing object.
	 */
	protected void updatePos(P2D pos, P2D newPos) {
		if (newPos == null) {
			return;
		}
		if (!m_fixXPos) {
			pos.setX(newPos.getX());
		}
		if (!m_fixYPos) {
			pos.setY(newPos.getY());
		}
	}

	/**
	 * Returns true to keep iterating. Time and iteration limits are checked before convergence.
	 * The movement sum runs over stress terms, so a node referenced by several terms counts
	 * several times.
	 */
	private boolean checkBreakCondition(TERMINATION_CRITERIA critType,
			double critValue, long stime, int iter,
			boolean terminateOnConvergence, ArrayList<P2D> lastPositions) {
		switch (critType) {
		case ITER_COUNT:
			// critValue is a double; 2.5 stops after 3 iterations.
			if (iter >= critValue) {
				return false;
			}
			break;
		case RUNTIME:
			long time = System.currentTimeMillis();
			double rt = (time - stime) / EXCHANGE_VALUE;
			if (rt >= critValue) {
				return false;
			}
			break;
		}
		if (terminateOnConvergence) {
			double a = 0;
			double norm = 0;
			for (int i = 0; i < m_stressTerms.size(); i++) {
				StressTerm st = m_stressTerms.get(i);
				int refIndex = st.getRefIndex();
				P2D p = lastPositions.get(refIndex);
				P2D op = m_positions.get(refIndex);
				a += (p.getX() - op.getX()) * (p.getX() - op.getX());
				a += (p.getY() - op.getY()) * (p.getY() - op.getY());
			}
			a = Math.sqrt(a);
			norm = calcEucNorm(lastPositions);
			return (a / norm > EPSILON);
		} else {
			return true;
		}
	}

	/**
	 * Entries equal to P2D.UNDEFINED are left out of the norm.
	 */
	private double calcEucNorm(Collection<P2D> positions) {
		double a = 0;
		for (P2D p2d : positions) {
			if (p2d.equals(P2D.UNDEFINED)) {
				continue;
			}
			a += p2d.getX() * p2d.getX() + p2d.getY() * p2d.getY();
		}
		return Math.sqrt(a);
	}

	/**
	 * Weighted average of one target point per term. Each target lies on the line from the
	 * neighbour towards the current node, at the desired distance. Neighbour (0,0), current (3,4),
	 * d = 5, distance 10 gives (6,8). Weight is stability times term weight.
	 */
	protected P2D localizedMethod(StressTerm st, int refIndex) {
		List<TermBlock> l = st.getBlocks();
		double x = 0;
		double y = 0;
		double norm = 0;
		P2D curP = m_positions.get(refIndex);
		for (TermBlock tb : l) {
			double stability = tb.getStability();
			List<Term> list = tb.getTerms();
			for (Term t : list) {
				double nx = 0;
				double ny = 0;
				P2D targetP = m_positions.get(t.getIndex());
				double d = curP.calcEuclDist(targetP);

				double w = stability * t.getWeigth();
				double psd = t.getDistance();
				if (!m_fixXPos) {
					nx = targetP.getX();
					// Coincident nodes have no direction, so the neighbour's position itself is
					// used.
					if (d != 0) {
						nx = nx + psd * (curP.getX() - nx) / d;
					}
					x += w * nx;
				}
				if (!m_fixYPos) {
					ny = targetP.getY();
					if (d != 0) {
						ny = ny + psd * (curP.getY() - ny) / d;
					}
					y += w * ny;
				}
				norm += w;
			}
		}
		if (norm != 0) {
			x /= norm;
			y /= norm;
			return new P2D(x, y);
		}
		return null;
	}
}
