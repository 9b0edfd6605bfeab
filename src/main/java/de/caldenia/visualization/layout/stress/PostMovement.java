/*
 * Pulls positions back toward where they stood before the layout ran. preProjection copies every
 * position; postProjection moves each final position the fraction m_stability of the way back,
 * skipping the nodes marked as new.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.AttributeInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.h.Node;

public final class PostMovement implements Projector {

	private final double m_stability;

	private ArrayList<P2D> m_initialLayout;

	/**
	 * Holds index() of nodes that are left where the layout put them; null means every node is moved.
	 */
	private HashSet<Integer> m_newNodes;

	public PostMovement(double stability) {
		m_stability = stability;
	}

	public PostMovement(double stability, List<Node> newNodes) {
		this(stability);
		createNewNodeSet(newNodes);
	}

	public PostMovement(double stability, AttributeInterface<Node> newNodeProvider) {
		this(stability);
		createNewNodeSet(newNodeProvider);
	}

	private void createNewNodeSet(AttributeInterface<Node> newNodeProvider) {
		m_newNodes = new HashSet<Integer>();

		for (Node node : newNodeProvider.getAllItems()) {
			// Only nodes whose attribute is true count as new.
			if (newNodeProvider.getBool(node)) {
				m_newNodes.add(node.index());
			}
		}
	}

	private void createNewNodeSet(List<Node> newNodes) {
		m_newNodes = new HashSet<Integer>(newNodes.size());

		for (Node node : newNodes) {
			m_newNodes.add(node.index());
		}
	}

	@Override
  public void preProjection(List<P2D> layout) {
		m_initialLayout = new ArrayList<P2D>(layout.size());

		for (P2D pos : layout) {
			m_initialLayout.add(pos.clone());
		}
	}

	@Override
  public void intermidiateProjection(List<P2D> layout) {
	}

	@Override
  public void postProjection(List<P2D> layout) {
		for (int i = m_initialLayout.size() - 1; i >= 0; i--) {
			// List position i is matched against node index(), so positions must be ordered by
			// index.
			if (m_newNodes == null || !m_newNodes.contains(i)) {
				postMovement(m_initialLayout.get(i), layout.get(i));
			}
		}
	}

	private void postMovement(P2D prefScreenPos, P2D curFinalPos) {
		// Example: with stability 0.25, x of 20 with initial 10 becomes 17.5; 1 restores the
		// initial position and 0 leaves the layout unchanged.
		curFinalPos.moveBy(
				(prefScreenPos.getX() - curFinalPos.getX()) * m_stability,
				(prefScreenPos.getY() - curFinalPos.getY()) * m_stability);
	}

}
