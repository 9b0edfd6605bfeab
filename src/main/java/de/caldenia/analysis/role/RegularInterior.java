package de.caldenia.analysis.role;

import de.caldenia.analysis.role.Block.XBlock;
import de.caldenia.analysis.role.QPartition.QBlock;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Refines Q against splitters until it is stable. X groups QBlocks into XBlocks, and the worklist
 * C receives XBlocks that hold more than one QBlock.
 */
public class RegularInterior extends GroupRoleEquivalenceAlgorithm {

  /**
   * @see GroupRoleEquivalenceAlgorithm#doMainAnalysis()
   */
  @Override
  public void doMainAnalysis() {

    //initialize helper data structures
    init();
    // create the initial partition
    Q = new QPartition(mP);
    // create the corresponding NodeMap
    nodeResult = Q.getPartitionNodeMap();
    //do the preprocessing steps
    if (!preprocessing()) {
      //only one block in initial partition, so stop right here!
      return;
    }
    //LOOP HEADER
    while (!C.isEmpty()) // while (C non empty)
    {
      //selecting splitter block B
      selectSplitter();
      //update of the partition X
      updateX();
      //first split
      if (mOutPart) {
        // calcFirstSet must precede calcSecondSet: it fills vToCountB, which calcSecondSet
        // compares and updateCounts then attaches to edges. refineQ follows each set.
        calcFirstSet(OUT);
        refineQ();
        // second split
        calcSecondSet(OUT);
        refineQ();
        //update counter
        updateCounts(OUT);
      }
      // repeat, if needed
      if (mInPart) {
        // Uses the same tmpB, so this pass works on B's nodes as selected even if the
        // out-direction pass moved some of them.
        calcFirstSet(IN);
        refineQ();
        calcSecondSet(IN);
        refineQ();
        updateCounts(IN);
      }
    }
    // Recomputed because the refinement changed Q since the first map.
    nodeResult = Q.getPartitionNodeMap();
    cleanUp();
    return;
  }

  @Override
  protected void cleanUp() {
    mG.disposeNodeMap(alreadyAdded);
    // Count maps exist only for the requested directions and are disposed the same way.
    if (mOutPart) {
      mG.disposeNodeMap(vToCountB[OUT]);
      mG.disposeEdgeMap(eToCountS[OUT]);
    }
    if (mInPart) {
      mG.disposeNodeMap(vToCountB[IN]);
      mG.disposeEdgeMap(eToCountS[IN]);
    }
    Q.cleanUp();
    X.cleanUp();
    super.cleanUp();
  }

  /**
   * This methods selects (and removes) an appropriate Splitter B from the partition.
   * It is done by choosing the smaller of the first two QBlocks of the next XBlock in C.
   * After that, S must be readded to the list if needed.
   */
  private void selectSplitter() {
    // C only receives XBlocks with more than one QBlock, so secondB exists. On equal sizes the
    // first block is taken.
    S = (Block.XBlock) (C.pop());
    //select smaller B from that S
    ListCell firstB = S.qBlocks.firstCell(),
        secondB = firstB.succ();
    QBlock a1 = (QBlock) firstB.getInfo(),
        a2 = (QBlock) secondB.getInfo();
    if (a1.getSize() <= a2.getSize()) {
      B = a1;
      // B leaves S's list but stays a block of Q.
      S.qBlocks.removeCell(firstB);
    } else {
      B = a2;
      S.qBlocks.removeCell(secondB);
    }
  }

  /**
   * creates a new block X_i and moves B into it
   */
  private void updateX() {
    //create the new X block
    int index = X.getIndexClock();
    // XBlocks are built directly, so X's clock is advanced by hand and X's index map does not
    // record them.
    XBlock tmpX = new XBlock(index);
    X.setIndexClock(index + 1);
    X.getBlocks().add(tmpX);
    //put B into new X block
    B.xBlock = tmpX;
    B.xBlockCell = tmpX.qBlocks.addLast(B);
    //put readd S to C if needed
    if (S.qBlocks.size() > 1) {
      C.addLast(S);
    }
    //set tmpB
    tmpB.getNodes().clear();
    tmpB.getNodes().addAll(B.getNodes().nodes());
    tmpB.xBlock = B.xBlock;
  }

  /**
   * This method calculates either \delta^{-1}(B) or \delta(B) depending on the given
   * parameter which is either <code>OUT</code> (calcs \delta^{-1}(B)) or <code>IN</code> (calcs \delta(B)).
   * The result is put into tmpE
   *
   * @param whichOne <code>OUT</code> or <code>IN</code>
   */
  private void calcFirstSet(int whichOne) {
    //clear alreadyAdded map
    for (NodeCursor itTmpE = tmpE.nodes(); itTmpE.ok(); itTmpE.next()) {
      // alreadyAdded is expected all false; flags are cleared before and after so only the current
      // set's nodes are marked.
      alreadyAdded.setBool(itTmpE.node(), false);
    }
    tmpE.clear();
    //actually calc the set
    for (NodeCursor itTmpB = tmpB.getNodes().nodes(); itTmpB.ok(); itTmpB.next()) {
      Node v = itTmpB.node();
      // OUT follows in-edges, so each u has an edge into B. vToCountB counts u's edges into B; a u
      // with edges to two nodes of B gets 2.
      for (EdgeCursor itIncEdges = (whichOne == OUT ? network.inEdges(v) : network.outEdges(v));
           itIncEdges.ok(); itIncEdges.next()) {
        Edge e = itIncEdges.edge();
        Node u = network.opposite(e, v);
        //add to edge set
        if (!alreadyAdded.getBool(u)) {
          // A fresh Count on first visit replaces one from an earlier splitter, so counts refer
          // only to the current B.
          Count c = new Count(1);
          vToCountB[whichOne].set(u, c);
          alreadyAdded.setBool(u, true);
          tmpE.add(u);
          continue;
        }
        //else edge already added, but set counter
        Count c = (Count) vToCountB[whichOne].get(u);
        c.count++;
      }
    }
    //delete alreadyAdded map
    for (NodeCursor itTmpE = tmpE.nodes(); itTmpE.ok(); itTmpE.next()) {
      alreadyAdded.setBool(itTmpE.node(), false);
    }
  }

  /**
   * Performs a rearrangement of the partition Q according to the contents of the tmpE block,
   * after calculating tmpE w.r.t. an edge direction.
   */
  private void refineQ() {
    //refining of Q
    splittedBlocks.clear();
    for (NodeCursor itTmpE = tmpE.nodes(); itTmpE.ok(); itTmpE.next()) {
      Node v = itTmpE.node();
      QBlock Bi = (QBlock) Q.getBlock(v);
      //is there a new block, no old ones?
      QBlock Bk;
      // Nodes from the same Bi all go into one new sibling Bk in the same XBlock; the first node
      // seen creates it.
      if (!Bi.wasSplitted) {
        //create new Block B^k
        splittedBlocks.add(Bi);
        Bk = Q.createNewQBlock();
        Bi.associatedBlock = Bk;
        Bi.wasSplitted = true;
        //putting that block into the corresponding X block
        Bk.xBlockCell = Bi.xBlock.qBlocks.addLast(Bk);
        Bk.xBlock = Bi.xBlock;
      } else {
        //something was splitted before, use the data in the Bi block
        Bk = Bi.associatedBlock;
      }
      Q.moveNode(v, Bk);
    }
    //clean the map with splitted blocks and remove empty blocks
    for (ItemCursor itTmpSplit = splittedBlocks.cursor(); itTmpSplit.ok(); itTmpSplit.next()) {
      QBlock someBlock = (QBlock) itTmpSplit.current();
      someBlock.wasSplitted = false;
      someBlock.associatedBlock = null;
      //remove empty blocks
      if (someBlock.getNodes().size() == 0) {
        someBlock.xBlock.qBlocks.removeCell(someBlock.xBlockCell);
        Q.getBlocks().removeCell(someBlock.qBlockCell);
      } else {
        //if the XBlock now has exactly two QBlocks, add it to C
        if (someBlock.xBlock.qBlocks.size() == 2) {
          C.addLast(someBlock.xBlock);
        }
      }
    }
  }

  /**
   * This method calculates the second set from a splitter B, i.e. the nodes all of whose
   * edges in the given direction lead into B. The result is put into tmpE.
   *
   * @param whichOne <code>OUT</code> or <code>IN</code>
   */
  private void calcSecondSet(int whichOne) {
    //calculate tmpE
    tmpE.clear();
    for (NodeCursor itTmpB = tmpB.getNodes().nodes(); itTmpB.ok(); itTmpB.next()) {
      Node v = itTmpB.node();
      for (EdgeCursor itIncEdges = (whichOne == OUT ? network.inEdges(v) : network.outEdges(v));
           itIncEdges.ok(); itIncEdges.next()) {
        Edge e = itIncEdges.edge();
        Node u = network.opposite(e, v);
        // ce is the Count shared by u's edges into S and holds their number; cv is the number of
        // u's edges into B. Equality means no edge of u leads into S outside B: 2 and 2 adds u, 3
        // and 2 does not.
        Count ce = (Count) eToCountS[whichOne].get(e);
        Count cv = (Count) vToCountB[whichOne].get(u);
        if (ce.count == cv.count) {
          if (!alreadyAdded.getBool(u)) {
            alreadyAdded.setBool(u, true);
            tmpE.addLast(u);
          }
        }
      }
    }
    //reset change flags
    for (NodeCursor itTmpE = tmpE.nodes(); itTmpE.ok(); itTmpE.next()) {
      alreadyAdded.setBool(itTmpE.node(), false);
    }
  }

  /**
   * updates the counters using the tmpB set
   */
  private void updateCounts(int whichOne) {
    for (NodeCursor itTmpB = tmpB.getNodes().nodes(); itTmpB.ok(); itTmpB.next()) {
      Node v = itTmpB.node();
      //alter count tables
      for (EdgeCursor itIncEdges = (whichOne == OUT ? network.inEdges(v) : network.outEdges(v));
           itIncEdges.ok(); itIncEdges.next()) {
        Edge e = itIncEdges.edge();
        Node u = network.opposite(e, v);
        // Each edge into B lowers the S count once and is then rebound to the B count. With 3
        // edges into S and 2 into B, the S count ends at 1 and both B edges share a count of 2.
        --((Count) eToCountS[whichOne].get(e)).count;
        Count c = (Count) vToCountB[whichOne].get(u);
        eToCountS[whichOne].set(e, c);
      }
    }
  }

  /**
   * This method splits and initialises the partitions.
   *
   * @return false, if Q contains at most one block after splitting
   */
  private boolean preprocessing() {
    //splitting Partition Q into {V0, V\V0} and placing them
    X = new Partition(network);
    //current block of Q
    QBlock someQBlock;
    //new block for the moved nodes
    QBlock movedStuff;
    //list of new blocks
    ItemList addTheseBlocks = new ItemList();
    //first splitting of Q, handle the demand to split by outpartition or inpartition
    if (mOutPart) {
      for (ItemCursor itQBlocks = Q.getBlocks().cursor(); itQBlocks.ok(); itQBlocks.next()) {
        someQBlock = (QBlock) itQBlocks.current();
        // Stand-alone so the cursor over Q's blocks does not reach it; new blocks are appended
        // after this pass.
        movedStuff = Q.createStandAloneBlock();
        // Its nodes have out-degree 0, so the count setup skips this block.
        movedStuff.containsOutEdges = false;
        //move the nodes without outgoing edges to the new block
        for (NodeCursor itNodes = someQBlock.getNodes().nodes(); itNodes.ok(); itNodes.next()) {
          Node nd = itNodes.node();
          if (network.outDegree(nd) == 0) {
            Q.moveNode(nd, movedStuff);
          }
        }
        //remove old block
        if (someQBlock.getSize() == 0) {
          // The emptied block is unlinked from Q's list; its index entry remains.
          Q.getBlocks().removeAt(itQBlocks);
        }
        if (movedStuff.getSize() > 0) {
          addTheseBlocks.addLast(movedStuff);
        }
      }
    }
    for (ItemCursor itMovedStuff = addTheseBlocks.cursor(); itMovedStuff.ok(); itMovedStuff.next()) {
      QBlock qB = (QBlock) itMovedStuff.current();
      qB.qBlockCell = Q.getBlocks().addLast(qB);
    }
    addTheseBlocks.clear();
    //same as above with inEdges
    if (mInPart) {
      for (ItemCursor itQBlocks = Q.getBlocks().cursor(); itQBlocks.ok(); itQBlocks.next()) {
        someQBlock = (QBlock) itQBlocks.current();
        movedStuff = Q.createStandAloneBlock();
        movedStuff.containsOutEdges = someQBlock.containsOutEdges;
        movedStuff.containsInEdges = false;
        //move the nodes to the new block
        for (NodeCursor itNodes = someQBlock.getNodes().nodes(); itNodes.ok(); itNodes.next()) {
          Node nd = itNodes.node();
          if (network.inDegree(nd) == 0) {
            Q.moveNode(nd, movedStuff);
          }
        }
        //remove old block
        if (someQBlock.getSize() == 0) {
          Q.getBlocks().removeAt(itQBlocks);
        }
        if (movedStuff.getSize() > 0) {
          addTheseBlocks.addLast(movedStuff);
        }
      }
    }
    //rebuild the list of QBlocks
    for (ItemCursor itMovedStuff = addTheseBlocks.cursor(); itMovedStuff.ok(); itMovedStuff.next()) {
      QBlock qB = (QBlock) itMovedStuff.current();
      // createStandAloneBlock left qBlockCell unset, so it is set here when the block is linked.
      qB.qBlockCell = Q.getBlocks().addLast(qB);
    }
    addTheseBlocks.clear();

    //test whether Q contains more than one block
    if (Q.getBlocks().size() <= 1) {
      return false;
    }

    //creating XBlock X_1
    int index = X.getIndexClock();
    XBlock tmpX = new XBlock(index);
    X.setIndexClock(index + 1);
    X.getBlocks().addLast(tmpX);
    //moving all QBlocks into X_1
    for (ItemCursor itQBlocks = Q.getBlocks().cursor(); itQBlocks.ok(); itQBlocks.next()) {
      QBlock qB = (QBlock) itQBlocks.current();
      qB.xBlock = tmpX;
      qB.xBlockCell = tmpX.qBlocks.addLast(qB);
    }

    //init of worklist C = (X_1)
    C = new ItemList();
    C.add(tmpX);

    //init of the count vectors
    if (mOutPart) {
      vToCountB[OUT] = mG.createNodeMap();
      eToCountS[OUT] = mG.createEdgeMap();
    }
    if (mInPart) {
      vToCountB[IN] = mG.createNodeMap();
      eToCountS[IN] = mG.createEdgeMap();
    }
    for (ItemCursor itQBlocks = Q.getBlocks().cursor(); itQBlocks.ok(); itQBlocks.next()) {
      QBlock qB = (QBlock) itQBlocks.current();
      //outCount
      if (qB.containsOutEdges && mOutPart) {
        for (NodeCursor itNodes = qB.getNodes().nodes(); itNodes.ok(); itNodes.next()) {
          Node nd = itNodes.node();
          //create single count (could be empty) for each node and set it for all corresponding edges
          Count c = new Count(network.outDegree(nd));
          for (EdgeCursor itIncEdges = network.outEdges(nd); itIncEdges.ok(); itIncEdges.next()) {
            Edge e = itIncEdges.edge();
            eToCountS[OUT].set(e, c);
          }
        }
      }
      //incount
      if (qB.containsInEdges && mInPart) {
        for (NodeCursor itNodes = qB.getNodes().nodes(); itNodes.ok(); itNodes.next()) {
          Node nd = itNodes.node();
          //create single count (could be empty) for each node and set it for all corresponding edges
          Count c = new Count(network.inDegree(nd));
          for (EdgeCursor itIncEdges = network.inEdges(nd); itIncEdges.ok(); itIncEdges.next()) {
            Edge e = itIncEdges.edge();
            eToCountS[IN].set(e, c);
          }
        }
      }
    }

    //init nodesets for update calculation
    alreadyAdded = mG.createNodeMap();
    for (NodeCursor itNodes = mG.nodes(); itNodes.ok(); itNodes.next()) {
      alreadyAdded.setBool(itNodes.node(), false);
    }
    //some more building blocks
    tmpB = new QPartition.QBlock(-1);
    tmpE = new NodeList();
    splittedBlocks = new ItemList();
    //thats it, now to the main loop
    return true;
  }

  //some convenience constants
  private final int OUT = 0;
  private final int IN = 1;
  //hold a counterst for \delta^{-1}(B) and \delta(B)
  private final NodeMap[] vToCountB = new NodeMap[2];
  private final EdgeMap[] eToCountS = new EdgeMap[2];
  //node set representation
  private NodeMap alreadyAdded;
  //Temporary last XBlock whose one of the QBlocks was splitted
  private XBlock S;
  //Temporary last QBlock by which the refinement were done, also called "splitter"
  private QBlock B;
  //Temporary last QBlock determined by all edges from or to another QBlock
  private QBlock tmpB;
  //Temporary variable holding a NodeSet
  private NodeList tmpE;
  //Queue to save Blocks of a partition that was generated by a split
  private ItemList splittedBlocks;
  //the partition Q, that has the refined output
  private QPartition Q;
  //the intermediate partition X, that has "inbetween" results
  private Partition X;
  //Worklist C
  private ItemList C;
}
