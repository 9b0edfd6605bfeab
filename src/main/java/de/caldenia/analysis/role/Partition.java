package de.caldenia.analysis.role;

import de.caldenia.base.Network;

import java.util.HashMap;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Blocks live in mBlocks. For every mapped node, mNodeInBlock gives its block and mNodeInBlockCell
 * gives its cell in that block's node list, so both maps must change together whenever a node
 * changes block.
 */
public class Partition {
  protected ItemList mBlocks; //linked list of all blocks

  // mapping nodes to their blocks, whereby the linked list keeps pointers to the
  // original blocks -> the block data reference is not neat but simply efficient
  protected NodeMap mNodeInBlock;

  // mapping nodes to their location in the linked list(L) or array (A)
  protected NodeMap mNodeInBlockCell;

  /**
   * This map keeps pointers to the block cells of given blocks.
   */
  protected HashMap<Block, ListCell> mBlockInBlockCell;

  protected Network mNetwork;
  protected Graph mG;

  protected int mIndexClock = 0; // keeps the current running number of blocks

  protected HashMap<Integer, Block> mIndexToBlock = null; // keeps pointers to all blocks

  public Partition(Network pNetwork) {
    init(pNetwork);
  }

  public Partition(Partition pPartition) {
    init(pPartition.getNetwork());
    setPartition(pPartition);
  }

  public Graph getGraph() {
    return mG;
  }

  public Network getNetwork() {
    return mNetwork;
  }

  public ItemList getBlocks() {
    return mBlocks;
  }

  protected void init(Network pNetwork) {
    mNetwork = pNetwork;
    mG = pNetwork.getGraph2D();
    //total list of created blocks
    mBlocks = new ItemList();
    //mapping arrays
    if (mNodeInBlock != null) {
      // A repeated init would otherwise leave the previous node maps allocated on mG.
      mG.disposeNodeMap(mNodeInBlock);
    }
    if (mNodeInBlockCell != null) {
      mG.disposeNodeMap(mNodeInBlockCell);
    }
    mNodeInBlock = mG.createNodeMap();
    mNodeInBlockCell = mG.createNodeMap();
    //initialize the "map" - here a hash table
    mIndexToBlock = new HashMap<Integer, Block>(mG.nodeCount()); // it should never be more than that
    mBlockInBlockCell = new HashMap<Block, ListCell>(mG.nodeCount());
    // Indices restart at 0, so blocks created after a re-initialisation reuse index numbers.
    mIndexClock = 0;
  }

  /**
   * Sets this partition to the given one. Depending on the state of this one, a (re-)initialisation
   * will be done before.
   *
   * @param pPartition the partition to be set
   */
  public void setPartition(Partition pPartition) {
    // A partition with clock 0 still holds the empty maps from init. Any other partition is
    // rebuilt first and takes the network of pPartition.
    if (mIndexClock != 0) {
      init(pPartition.getNetwork());
    }
    Block clonedBlock = null;
    // Blocks are copied in list order and renumbered from 0, so source indices 3 and 7 become 0
    // and 1. Nodes in no source block stay unmapped.
    for (int i = 0; i < pPartition.getBlocks().size(); i++) {
      Block pBlock = (Block) pPartition.getBlocks().elementAt(i);
      clonedBlock = createNewBlock();
      clonedBlock.setNodes(new NodeList());
      for (NodeCursor nodes = pBlock.getNodes().nodes(); nodes.ok(); nodes.next()) {
        ListCell c = clonedBlock.getNodes().addLast(nodes.node());
        mNodeInBlock.set(nodes.node(), clonedBlock);
        mNodeInBlockCell.set(nodes.node(), c);
      }
    }
  }

  /**
   * This method sets the Partition as a complete, non-trivial partition, with one complete block for all nodes.
   */
  public void createCompletePartition() {
    //init the data structures
    init(mNetwork);
    //create one block and add all nodes
    Block qB = createNewBlock();
    // createNewBlock already attached an empty node list, so nodes are appended straight to it.
    NodeList tmpNodes = qB.getNodes();
    for (NodeCursor itNodes = mG.nodes(); itNodes.ok(); itNodes.next()) {
      Node nd = itNodes.node();
      ListCell c = tmpNodes.addLast(nd);
      mNodeInBlock.set(nd, qB);
      mNodeInBlockCell.set(nd, c);
    }
  }

  /**
   * This method creates a new block and adds it to the structure.
   *
   * @return the new created block
   */
  public Block createNewBlock() {
    // The new index is the clock before incrementing: the first block gets 0, the next 1. Removing
    // blocks never lowers the clock, so indices stay unique until init or setIndexClock.
    Integer i;
    i = new Integer(mIndexClock);
    Block pBlock = new Block(i);
    pBlock.setNodes(new NodeList());
    mIndexToBlock.put(i, pBlock);
    ListCell b = mBlocks.addLast(pBlock);
    // The cell is remembered so removeEmptyBlock can unlink the block without searching mBlocks.
    mBlockInBlockCell.put(pBlock, b);
    mIndexClock++;
    return pBlock;
  }

  /**
   * Generic remove method: removes a Block from the partition but it checks for empty blocks.
   * However, the NodeInBlock map will not be changed.
   *
   * @param pBlock The Block to be removed.
   * @return true, if the Block is empty and removable, false otherwise.
   */
  public boolean removeEmptyBlock(Block pBlock) {
    boolean ret = false;
    // A block that still holds nodes is left in place and false is returned.
    if (pBlock.getSize() == 0) {
      //it's empty so remove it
      ListCell b = mBlockInBlockCell.get(pBlock);
      // The index key stays with a null value, so getBlock(Integer) returns null for it
      // afterwards.
      mIndexToBlock.put(new Integer(pBlock.getIndex()), null);

      if (mBlocks.removeCell(b) != null) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * @return the size of the partition, i.e. the number of blocks
   */
  public int getSize() {
    return mBlocks.size();
  }

  public Block getBlock(Integer pBlockIndex) {
    return mIndexToBlock.get(pBlockIndex);
  }

  public Block getBlock(Node pNode) {
    return (Block) mNodeInBlock.get(pNode);
  }

  public NodeList getNodesInBlock(Block pBlock) {
    return pBlock.getNodes();
  }

  public NodeList getNodesInBlock(Node pNode) {
    return getNodesInBlock((Block) mNodeInBlock.get(pNode));
  }

  /**
   * Throws NullPointerException for an index that is unknown or belongs to a removed block.
   */
  public NodeList getNodesInBlock(Integer pBlockIndex) {
    return mIndexToBlock.get(pBlockIndex).getNodes();
  }

  public Integer getBlockIndex(Block pBlock) {
    return new Integer(pBlock.getIndex());
  }


  /**
   * The previous index key still points to pBlock. mIndexClock is unchanged, so a later
   * createNewBlock may take over pIndex.
   */
  public void setBlockIndex(Block pBlock, Integer pIndex) {
    mIndexToBlock.put(pIndex, pBlock);
    pBlock.setIndex(pIndex);
  }

  public Integer getNodeInBlockIndex(Node pNode) {
    return getBlockIndex((Block) mNodeInBlock.get(pNode));
  }

  /**
   * An unknown index yields a null target and a NullPointerException in getNodesInBlock.
   */
  public void moveNode(Node pNode, Integer pBlockIndex) {
    moveNode(pNode, mIndexToBlock.get(pBlockIndex));
  }

  /**
   * Moves a node from its block to another one, unless the node is already in the target block.
   *
   * @param pNode     The node to be moved
   * @param pBlock The target block
   * @return true, if the move was performed.
   */
  public boolean moveNode(Node pNode, Block pBlock) {
    boolean ret = false;
    NodeList movesource = getNodesInBlock(pNode);
    NodeList movetarget = getNodesInBlock(pBlock);
    Integer sourceKey = getBlockIndex((Block) mNodeInBlock.get(pNode));
    Integer targetKey = getBlockIndex(pBlock);
    // Blocks are compared by index, so two blocks sharing an index count as the same and nothing
    // moves.
    if (sourceKey.intValue() != targetKey.intValue()) {
      ret = true;
      // The stored cell lets the node leave its old list without a search; it must be unlinked
      // before it is overwritten below.
      movesource.removeCell((ListCell) mNodeInBlockCell.get(pNode));
      ListCell tar = movetarget.addLast(pNode);
      mNodeInBlock.set(pNode, pBlock);
      mNodeInBlockCell.set(pNode, tar);
    }
    return ret;
  }

  public int getIndexClock() {
    return mIndexClock;
  }

  public void setIndexClock(int pClock) {
    mIndexClock = pClock;
  }

  @Override
  public String toString() {
    // The running number counts from 1 in list order; the bracketed value is the block index.
    int i = 1;
    String ret = "\nPartition contains " + mBlocks.size() + " blocks:\n";
    for (ItemCursor c = mBlocks.cursor(); c.ok(); c.next()) {
      ret += "Block " + i + " [ " + getBlockIndex((Block) c.current()) + " ] : ";
      ret += ((Block) c.current()).toString();
      i++;
    }
    ret += "\n";
    return ret;
  }

  /**
   * creates an indexed NodeMaps for the current blocks/partition
   * (note: the user is responsible for disposing the map after use!)
   *
   * @return a node map with an index(integer) for each node.
   */
  public NodeMap getPartitionNodeMap() {
    // Values are list positions, not block indices, so they stay dense after removals: blocks
    // indexed 0, 4 and 5 give 0, 1 and 2.
    NodeMap nm = mG.createNodeMap();
    int i = 0;
    for (ItemCursor c = mBlocks.cursor(); c.ok(); c.next()) {
      //block level
      for (ItemCursor c1 = ((Block) c.current()).getNodes().cursor(); c1.ok(); c1.next()) {
        //node level
        nm.setInt((Node) c1.current(), i);
      }
      i++;
    }
    return nm;
  }

  /**
   * This method is for cleaning up. It disposes node maps and such stuff.
   */
  public void cleanUp() {
    // Only the two node maps are disposed; the block list and hash maps are kept, and maps from
    // getPartitionNodeMap stay with the caller.
    mG.disposeNodeMap(mNodeInBlock);
    mG.disposeNodeMap(mNodeInBlockCell);
  }
}
