/*
 * Holds one stress addend seen from a node: the other node's index is fixed, while the desired
 * distance and weight can be changed in place on the same object.
 */
package de.caldenia.visualization.layout.stress;

/**
 * One addend w_ij (||x_i-x_j||-d_ij)^2 of the stress, seen from node i: the
 * index j of the other node, the desired distance d_ij and the weight w_ij.
 * Node i itself is the reference index of the {@link StressTerm} holding the
 * {@link TermBlock} this term lies in.
 */
public final class Term {
	private final int m_index;
	private double m_distance;
	private double m_weight;

	public Term(int index, double distance, double weight) {
		m_index = index;
		m_distance = distance;
		m_weight = weight;
	}

	public int getIndex() {
		return m_index;
	}

	public double getDistance() {
		return m_distance;
	}

	/**
	 * Changes the value read by getDistance without rebuilding the term.
	 */
	public void setDistance(double distance) {
		m_distance = distance;
	}

	public double getWeigth() {
		return m_weight;
	}

	public void setWeight(double weight) {
		m_weight = weight;
	}
}
