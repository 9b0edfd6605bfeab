/*
 * Holds one arc's fixed capacity and mutable flow. Residual capacity and flow updates depend on
 * which end is named, so one object serves both residual directions.
 */
package de.caldenia.transformation.network.flow;

/**
 * Arc v -> w of a {@link FlowNetwork} with a capacity and the flow currently
 * sent along it.
 */
public class FlowEdge {
	private final int v;
	private final int w;
	private final double capacity;
	private double flow;

	public FlowEdge(int v, int w, double capacity) {
		this.v = v;
		this.w = w;
		this.capacity = capacity;
	}

	public int from() {
		return v;
	}

	public int to() {
		return w;
	}

	public int other(int vertex) {
		// Any vertex other than v, even one not on this arc, yields v.
		return vertex == v ? w : v;
	}

	/**
	 * Capacity left towards the given end: unused capacity forwards, the flow
	 * that could be taken back backwards.
	 */
	public double residualCapacityTo(int vertex) {
		// Example: with capacity 5 and flow 2, the residual towards w is 3 and towards v is 2.
		return vertex == w ? capacity - flow : flow;
	}

	public void addResidualFlowTo(int vertex, double delta) {
		if (vertex == w) {
			// Pushing delta towards w adds flow. Pushing towards v cancels that much flow.
			flow += delta;
		} else {
			flow -= delta;
		}
	}

	void resetFlow() {
		flow = 0;
	}
}
