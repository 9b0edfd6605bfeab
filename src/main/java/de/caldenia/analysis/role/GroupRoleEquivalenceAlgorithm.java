package de.caldenia.analysis.role;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.HashMap;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public abstract class GroupRoleEquivalenceAlgorithm extends AnalysisAlgorithm {

	/**
	 * toString supplies the label shown for each direction.
	 */
	public enum EdgeDirection {
		IN_OUT, IN, OUT;

		@Override
		public String toString() {
			switch (this) {
			case IN_OUT:
				return "both";
			case IN:
				return "receiving";
			case OUT:
				return "sending";
			default:
				// Unreachable, since every constant is handled above.
				throw new IllegalArgumentException();
			}
		}
	}

	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

	public boolean isEdgeDirectionEnabled() {
		return true;
	}

	public void setEdgeDirection(EdgeDirection dir) {
		this.edgeDirection = dir;
	}

	public boolean isInputPartitionEnabled() {
		return true;
	}

	public void setInputPartition(AttributeInterface<Node> partition) {
		this.partition = partition;
	}

	protected void cleanUp() {
		this.mP.cleanUp();
	}

	protected void init() {

		mG = network.getGraph2D();
		// Without an input partition every node starts in the complete partition. Otherwise nodes
		// start grouped by their input value.
		if (partition == null) {
			createCompletePartition(network);
		} else {
			createCustomPartition(network, partition);
		}
		// edgeDirection must be set before init, because equals is called on it. IN enables only
		// mInPart, OUT only mOutPart, and IN_OUT both.
		if (edgeDirection.equals(EdgeDirection.IN)) {
			mInPart = true;
			mOutPart = false;
		} else if (edgeDirection.equals(EdgeDirection.OUT)) {
			mInPart = false;
			mOutPart = true;
		} else {
			mInPart = true;
			mOutPart = true;
		}
	}

	/**
	 * <p>Create complete partition based on a caldenia-network.
	 * @param network2 Network needed for partition initialization.
	 */
	protected void createCompletePartition(Network network2) {
        this.mP = new Partition(network2);
        this.mP.createCompletePartition();
	}

	/**
	 * <p>Create  custom partition from an existing partition structure.
	 * The method uses the Helper4Algorithms Class to create a node map from
	 * the AttributeInterface. The node map is then iteratively traversed
	 * and used to partition the blocks.
	 * @param network Network needed for implicit Graph structure.
	 * @param attribute input partition from which the initial partition is generated
	 */
	protected boolean createCustomPartition(Network network, AttributeInterface<Node> attribute) {

		// flag indicates partition is regularly filled
		boolean mIsRegPart = false;
        
		NodeMap input = network.getGraph2D().createNodeMap();
		Helper4Algorithms.getPartitionMap(attribute, input);
		// Starts from the complete partition so every node has a block. Each node then moves into
		// the block for its value, and the first block is removed. Nodes with equal values share
		// one block; as Double keys, NaN matches NaN but 0.0 and -0.0 stay apart.
		this.mP = new Partition(network);
		this.mP.createCompletePartition();
		// With a size of 0 nothing is regrouped and false is returned; init ignores the result.
		if (mP.getSize() > 0) {
			Block cur, first;
			ItemList confn = mP.getBlocks();
			first = (Block) confn.first();

			Double nv;
			HashMap<Double, Block> hM = new HashMap<Double, Block>();

			NodeCursor n_eda = network.getGraph2D().nodes();
			for (; n_eda.ok(); n_eda.next()) {

				// get block partition value from input
				nv = input.getDouble(n_eda.node());
				cur = hM.get(nv);
				if (cur == null) {
					cur = mP.createNewBlock();
					hM.put(nv, cur);
				}

				mP.moveNode(n_eda.node(), cur);

			}

			hM.clear();

			// delete first (now empty) block
			mP.removeEmptyBlock(first);
			mIsRegPart = true;
		}

		// Released on both paths.
		network.getGraph2D().disposeNodeMap(input);

		return mIsRegPart;
	}

	protected boolean mInPart = true;
	protected boolean mOutPart = true;
	
	/**
     * <p>
     * Represents the graph in which the attribute is to be computed.
     */
    protected Graph mG;
	
	
    /**
     * <p>
     * Represents the block model, in which the partition refinement (on all values on the left side) takes place.
     */
    protected Partition mP;
	
	protected EdgeDirection edgeDirection;
	protected AttributeInterface<Node> partition;
}
