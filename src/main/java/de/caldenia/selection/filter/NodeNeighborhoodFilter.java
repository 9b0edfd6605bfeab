package de.caldenia.selection.filter;

import de.caldenia.base.EdgeConfirmation;
import de.caldenia.base.Network;
import de.caldenia.selection.ComplexSelectionFilter;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Class implementing filters defined with respect to nodes and their neighborhood
 * @see NodeIncidenceFilter
 */
public abstract class NodeNeighborhoodFilter<Direction> extends ComplexSelectionFilter<Node> {
	public static enum Confirmation {
		BOTH, CONFIRMED, SENDER_CONFIRMED, RECEIVER_CONFIRMED;

		@Override
		public String toString() {
			switch (this) {
			case BOTH:
				return "consider all links";
			case CONFIRMED:
				return "confirmed only";
			case SENDER_CONFIRMED:
				return "sender confirmed";
			case RECEIVER_CONFIRMED:
				return "receiver confirmed";
			// A new constant needs cases in both toString and matches, or they throw.
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * BOTH accepts any value, even one outside 1 to 3. SENDER_CONFIRMED and RECEIVER_CONFIRMED
		 * accept exactly 1 and exactly 2.
		 */
		protected boolean matches(int conf) {
			switch (this) {
			case BOTH:
				return true;
			case CONFIRMED:
				return EdgeConfirmation.isConfirmed(conf);
			case SENDER_CONFIRMED:
				return conf == 1;
			case RECEIVER_CONFIRMED:
				return conf == 2;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private final Confirmation confirmation;
	/**
	 * Flags are filled by getNeighbours in prepare and disposed in cleanup, and accept reads them
	 * in between.
	 */
	private NodeMap neighbours;
	/**
	 * Direction is this class's type parameter, not an enum of its own. Each shown subclass binds
	 * it to its own nested Direction enum.
	 */
	protected Direction direction;
	
	/**
	 * constructor
	 * @param direction the kind of incident relationship we are looking for
	 * @param confirmation a constraint on possible mutual links between the node and selected links
	 */
	public NodeNeighborhoodFilter(Direction direction, Confirmation confirmation) {
		this.direction = direction;
		this.confirmation = confirmation;
	}

	@Override
	public void prepare(Network n) {
		Graph2D g = n.getGraph2D();
		neighbours = g.createNodeMap();
		// The network and graph are passed in as arguments, and the shown subclasses read only
		// these, so this can run before super.prepare.
		getNeighbours(n, g, confirmation, neighbours);
		super.prepare(n);
	}

	
	/**
	 * @return the kind of incident relationship we are looking for
	 */
	public Direction getDirection() {
		return direction;
	}
	
	
	/**
	 * @return the constraint on possible mutual links between the node and selected links
	 */
	public Confirmation getConfirmation() {
		return confirmation;
	}
	
	@Override
	public boolean accept(Node n) {
		return neighbours.getBool(n);
	}

	@Override
	public void cleanup(Network n) {
		n.getGraph2D().disposeNodeMap(neighbours);
		super.cleanup(n);
	}
	
	
	/**
	 * get the list of nodes neighboring selected ones
	 * @param n the network
	 * @param g the Graph2D structure
	 * @param conf the constraint on the neighborhood relationship
	 * @param map the map holding the relationships
	 */
	protected abstract void getNeighbours(Network n, Graph2D g, Confirmation conf, NodeMap map);

}
