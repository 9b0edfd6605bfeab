package de.caldenia.analysis.role;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * <p>Computes a maximal structural equivalence partition.</p>
 */
public class MaxStructuralEquivalence extends GroupRoleEquivalenceAlgorithm {
	/**
	 * <p>Computes a max structure equivalences partition analysis.</p>
	 *
	 */
	public void doMainAnalysis() {
        this.init();
        this.doRefinement();
        nodeResult = mP.getPartitionNodeMap();
        cleanUp();
    }
    
    /**
     * <p>Neighbourhood patterns of every known node will be further specified.
     * The inner method {@link #checkNeighbours} will receive a role placement based
     * on a neighbours neighbour patterns.
     */
    private void doRefinement() {
        // Each node in turn splits the blocks of its neighbours, separating neighbours that share
        // a block from the rest of it. IN follows out-edges and OUT follows in-edges, as
        // ExactInterior does.
        NodeCursor nda = mP.getGraph().nodes();
        for (; nda.ok(); nda.next()) {
        	Node mAct = nda.node();
            // here is the interesting part:
            if (edgeDirection == EdgeDirection.IN_OUT || edgeDirection == EdgeDirection.IN)
                this.checkNeighbours(mAct, network.outEdges(mAct));

            if (edgeDirection == EdgeDirection.IN_OUT || edgeDirection == EdgeDirection.OUT)
                this.checkNeighbours(mAct, network.inEdges(mAct));
        }
    }
    
    /**
     * <p>Processes a role sequence and marks the progress of different roles (block-data: Object)
     * with tracking changed blocks. This refinement can be done to those roles in
     * a linear manner.</p>
     * <p>Only 1st order neighbours are considered in a single step.</p>
     * @param e incoming or outgoing neighbours<br/>
     * @param mAct current node (pattern).
     */
    private void checkNeighbours(Node mAct, EdgeCursor EdgeCursor) {

        ItemList tmp = new ItemList();

        // get all neighbour edge cursor
        EdgeCursor ena = EdgeCursor;
        Node nbrnode;
        Block p;
        Object data;

        for (; ena.ok(); ena.next()) {
        	
        	// get current neighbor depending on path
        	nbrnode = ena.edge().opposite(mAct);
        	
           	// partition block of neighbor node
        	p = mP.getBlock(nbrnode);

            // get built in container for block data
            data = p.getData();

            // A block's data holds the block created from it during this call. It must be null on
            // entry, which the clean-up at the end of every call ensures.
            if (data == null) {
            	
                // not all nodes belonging to a block have necessarily an neighbour
                data = mP.createNewBlock();
                p.setData(data);
                
                // remember changed blocks
                tmp.add(p);
            }
            // move to appropriate new role
            mP.moveNode(nbrnode, (Block) data);
        }
        
        // move : clean - up
        ItemCursor tmp_au = tmp.cursor();
        for (; tmp_au.ok(); tmp_au.next()) {
        	
        	// block data is deleted
            p = (Block) tmp_au.current();
            // Clearing the data lets the next call start fresh. removeEmptyBlock is called because
            // all nodes of the old block may have moved to the new one.
            p.setData(null);
            mP.removeEmptyBlock(p);
        }
    }

}
