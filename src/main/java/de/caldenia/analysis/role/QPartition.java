package de.caldenia.analysis.role;

import de.caldenia.base.Network;

import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * A partition of QBlocks in which each block also records its cell in mBlocks (qBlockCell) and its
 * place in an XBlock for refinement.
 */
public class QPartition extends Partition {

  public static class QBlock extends Block {

    public QBlock(int pIndex) {
      super(pIndex);
    }

    public Block.XBlock xBlock = null; // the actual X-block this block is associated with

    public ListCell xBlockCell = null; // keeps a pointer to its cell in the associated XBlock's list

    public ListCell qBlockCell = null; // keeps a pointer to its cell in the partition's list of blocks

    public QBlock associatedBlock = null;

    /**
     * wasSplitted and associatedBlock are scratch values for one refinement pass; refineQ resets
     * them after the pass.
     */
    public boolean wasSplitted = false;

    /**
     * Both flags start true; preprocessing sets them false for blocks whose nodes have no edges in
     * that direction.
     */
    public boolean containsOutEdges = true;

    public boolean containsInEdges = true;

  }

  public QPartition(Network pNetwork) {
    super(pNetwork);
  }

  // copy constructor
  public QPartition(Partition pPartition) {
    super(pPartition.getNetwork());

    // create blocks of same content
    for (ItemCursor itBlocks = pPartition.getBlocks().cursor(); itBlocks.ok(); itBlocks.next()) {
      Block pB = (Block) itBlocks.current();

      QBlock qB = createNewQBlock();

      // fill block with nodes. Assume that the nodes are disjunkt, i.e. no node is twice in
      // partition. No check..
      for (NodeCursor itNodes = pB.getNodes().nodes(); itNodes.ok(); itNodes.next()) {
        addNodeToQBlock(itNodes.node(), qB);
      }
    }
  }


  /**
   * No init is done and nodes are not unlinked from earlier blocks, so this expects a partition
   * without blocks.
   */
  public void createCompletePartitionQ() {
    //convenience
    QBlock qB = createNewQBlock();
    //  map all nodes into that node list
    for (NodeCursor itNodes = mG.nodes(); itNodes.ok(); itNodes.next()) {
      addNodeToQBlock(itNodes.node(), qB);
    }
  }

  /**
   * This method creates a new QBlock that is added to the partition but not to the list of blocks.
   * The idea is, to create some block that are empty at first and hopefully became filled
   * during some step.
   *
   * @return the created QBlock
   */
  public QBlock createStandAloneBlock() {
    // Consumes an index, but the block is not linked into mBlocks or mBlockInBlockCell and
    // qBlockCell stays null. The caller must link it before anything unlinks it by cell.
    Integer i;
    i = new Integer(mIndexClock);
    QBlock qB = new QBlock(i);
    // create node list for block
    qB.setNodes(new NodeList());
    mIndexToBlock.put(i, qB);
    mIndexClock++;
    return qB;
  }


  /**
   * Creates a new QBlock and adds it to the linked list of blocks.
   *
   * @return the created QBlock
   */
  public QBlock createNewQBlock() {
    Integer i;
    i = new Integer(mIndexClock);
    QBlock qB = new QBlock(i);
    // create node list for block
    qB.setNodes(new NodeList());
    mIndexToBlock.put(i, qB);
    ListCell b = mBlocks.addLast(qB);
    mBlockInBlockCell.put(qB, b);
    // Kept on the block so refinement can unlink it from mBlocks without a map lookup.
    qB.qBlockCell = b;
    mIndexClock++;
    return qB;
  }

  /**
   * The node is not removed from any current block; use this only for unassigned nodes and
   * moveNode otherwise.
   */
  public void addNodeToQBlock(Node pNode, QBlock pBlock) {
    ListCell tar = pBlock.getNodes().addLast(pNode);
    mNodeInBlockCell.set(pNode, tar);
    mNodeInBlock.set(pNode, pBlock);
  }
}
