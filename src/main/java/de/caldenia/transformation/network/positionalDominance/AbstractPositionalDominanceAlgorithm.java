/*
 * Holds the settings shared by positional dominance transformations. Each setter only stores its
 * argument in a protected field, and subclasses read those fields when they run. No setter checks
 * its argument, so a null or unset value reaches subclasses as given: booleans stay false and
 * object fields stay null until set. The two nested enums supply the lowercase labels for the
 * comparability and relation choices.
 */
package de.caldenia.transformation.network.positionalDominance;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public abstract class AbstractPositionalDominanceAlgorithm extends
		TransformationAlgorithm {

	/**
	 * Set only by setEdgeWeight and null until that call.
	 */
	protected AttributeInterface<Edge> edgeWeights;
	protected boolean checkIncomingRelations;
	protected boolean checkOutgoingRelations;
	protected Relations relationMode;
	protected boolean excludeComparedDyad;
	protected Comparability senderComparability;
	protected Comparability receiverComparability;
	protected boolean singleLinkDominance;
	protected Attribute<Node> receiverAttribute;
	protected Attribute<Node> senderAttribute;
	protected boolean senderUniform;
	protected boolean receiverUniform;

	public enum Comparability {
		UNIQUE, GROUPED_BY, RANKED_BY;

		public String toString() {
			switch (this) {
			case UNIQUE:
				return "unique";
			case GROUPED_BY:
				return "grouped by";
			case RANKED_BY:
				return "ranked by";
			}
			// The switch covers every constant, so this line is reached only if a constant without
			// a case is added; Java still requires a return or throw after the switch.
			throw new IllegalStateException();
		}
	};

	public enum Relations {
		IN_RELATIONS, OUT_RELATIONS;

		public String toString() {
			switch (this) {
			case IN_RELATIONS:
				return "incoming";
			case OUT_RELATIONS:
				return "outgoing";
			}
			// Needed for the same reason, since Java does not treat a switch over all constants as
			// returning on every path.
			throw new IllegalStateException();
		}
	};

	public void setEdgeWeight(AttributeInterface<Edge> edgeWeights2) {
		this.edgeWeights = edgeWeights2;
	}

	public void setRelationConsidering(Relations mode) {
		this.relationMode = mode;
	}

	public void setExcludeComparedDyad(boolean b) {
		this.excludeComparedDyad = b;
	}

	public void setSingleLinkDominance(boolean single) {
		this.singleLinkDominance = single;
	}

	@Override
	public void setNetwork(Network network) {
		// Replaces the inherited network reference without a null check.
		this.network = network;

	}

	public void setSenderComparability(Comparability comparability) {
		this.senderComparability = comparability;

	}

	public void setReceiverComparability(Comparability comparability) {
		this.receiverComparability = comparability;

	}

	public void setSenderAttribute(Attribute<Node> selectedAttribute) {
		this.senderAttribute = selectedAttribute;
	}

	public void setReceiverAttribute(Attribute<Node> selectedAttribute) {
		this.receiverAttribute = selectedAttribute;

	}

	public void setSenderUniform(boolean selected) {
		this.senderUniform = selected;
	}

	public void setReceiverUniform(boolean selected) {
		this.receiverUniform = selected;
	}

}
