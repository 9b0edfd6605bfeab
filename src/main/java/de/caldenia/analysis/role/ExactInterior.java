package de.caldenia.analysis.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Refines the partition in rounds until no block is queued. Each round collects the neighbours of
 * the queued blocks (the frontier), records for each neighbour the block indices it is reached
 * from, splits blocks by these records and queues the new pieces.
 */
public class ExactInterior extends GroupRoleEquivalenceAlgorithm {

	/* list of nodes in frontier */
	private NodeList mFrontier;

	/*
	 * indices of the blocks containing frontier nodes;
	 * set in determineFrontierAndCounts and consumed in determineRho
	 */
	private ItemList mChangedBlocks;

	/* count of nodes within a block that are adjacent to the frontier */
	private HashMap<Integer, Integer> mCounts;

	/*
	 * (this list is NOT global, but used by split_blocks and determine_rho)
	 * The mSplitLists contains a list for every block.
	 * It represents the indices of blocks,
	 * into which a block was split (from method split_blocks)
	 */
	private HashMap<Integer, ItemList> mSplitLists;

	/* the block queue */
	private ItemList mBlockQueue;

	/* snapshots of S values */
	private HashMap<Integer, Sequence> mSnapshots;

	/* The sequence S is represented here:
	 * We store the sequences to a node by storing a 
	 * Sequence object for every examined node.
	 * This is done by a node map.
	 */
	private NodeMap mSequences;

	/**
	 * This method adds a value <code>i</code>
	 * of the sequence S at the end. It is implicitly
	 * appended on "out" part or on "in" part depending
	 * on the <code>out</code> parameter at the end of the sequence(!)
	 * for node <code>v_node</code>.
	 * @param v_node node whose sequence is extended.
	 * @param i value end of ith part of sequence.
	 * @param out
	 */
	private void addIndexToS(Node v_node, Integer i, boolean out){
		// creates record key if necessary
		Object _rec = mSequences.get(v_node);

		// A node gets its Sequence the first time it is reached; later calls append to the same
		// object.
		if (_rec==null){
			_rec = new Sequence();
			mSequences.set(v_node, _rec);
		}
		Sequence _rec_seq = (Sequence) _rec;

		_rec_seq.addSequenceItem(i, out);
	}

	/**
	 * Provides block and returns node set contained of this block.
	 * @param biidx block idx.
	 * @return node container of the block.
	 */

	private NodeList nodesOfBlock(Integer biidx){
		return mP.getNodesInBlock(biidx);
	}

	/**
	 * <p>Disposes {@link #mSequences} and calls super {@link #cleanUp()}.</p>
	 */
	protected void cleanUp() {
		// mSequences was created from mG in init and is released here; super.cleanUp then releases
		// the partition.
		this.mG.disposeNodeMap(mSequences);
		super.cleanUp();
	}

	

	/**
	 * <p>Proceeds to initial refinement and counting of block to nodes connections.
	 * Builds frontier for further refinement and marks changed blocks ({@link #mChangedBlocks}).
	 */
	private void determineFrontierAndCounts(){

		NodeCursor b_nda;
		EdgeCursor n_eda;
		// node map for marking processed nodes
		NodeMap vNM = this.mG.createNodeMap();
		// and hash map to remember "changed" blocks
		HashMap<Integer, Boolean> existingBlockNeighbor = new HashMap<Integer, Boolean>(this.mG.nodeCount());

		// initialize
		for (NodeCursor nda = this.mG.nodes(); nda.ok(); nda.next()) {
			// The marker map is new for every round, so frontier membership and changed blocks
			// never carry over from an earlier round.
			vNM.setBool(nda.node(), false);
		}

		while (!mBlockQueue.isEmpty()) {

			// The queue is drained fully, so every block queued by the last determineRho feeds
			// this one frontier.
			int bidx = ((Integer) mBlockQueue.pop()).intValue();
			NodeList bn = nodesOfBlock(bidx);
			b_nda = bn.nodes();

			while (b_nda.ok()) {

				Node v_node = b_nda.node();

				if (mOutPart == true) {

					n_eda = network.inEdges(v_node);
					while (n_eda.ok()) {

						Edge e = n_eda.edge();
						Node successor = network.opposite(e, v_node);

						// add block index of v_node to the sequence of the neighbour
						addIndexToS(successor, mP.getNodeInBlockIndex(v_node), false);

						if (!vNM.getBool(successor)) {
							this.mFrontier.add(successor);
							vNM.setBool(successor, true);
							Integer sb_idx = mP.getNodeInBlockIndex(successor);

							/* if this block was not found yet,
							 * remember it as changed
							 */
							if (existingBlockNeighbor.get(sb_idx) == null) {
								// Each changed block enters the list once per round; determineRho
								// relies on this to handle each split list once.
								this.mChangedBlocks.add(sb_idx);
								// maybe we can reduce this hash to set of integer (?)
								existingBlockNeighbor.put(sb_idx, new Boolean(true));
							}
						}
						n_eda.next();
					}
				}

				// This branch is independent of the one above. With both directions, a neighbour
				// linked both ways collects entries in both parts of its sequence but joins the
				// frontier only once.
				if (mInPart == true) {

					n_eda = network.outEdges(v_node);
					while (n_eda.ok()) {

						Edge e = n_eda.edge();
						Node successor = network.opposite(e, v_node);

						// add block index of v_node to the "in" part of the neighbour's sequence
						addIndexToS(successor, mP.getNodeInBlockIndex(v_node), true);

						if (!vNM.getBool(successor)) {
							this.mFrontier.add(successor);
							vNM.setBool(successor, true);
							Integer sb_idx = mP.getNodeInBlockIndex(successor);

							/* if this block was not found yet,
							 * remember it as changed
							 */
							if (existingBlockNeighbor.get(sb_idx) == null) {
								this.mChangedBlocks.add(sb_idx);
								existingBlockNeighbor.put(sb_idx, new Boolean(true));
							}
						}
						n_eda.next();
					}
				}

				// next node of block
				b_nda.next();
			}
			//next block (queue)
		}

		// now set counts
		// sort frontier by (lexicographically) ordered sequence vectors
		// lexicographic sorting avoids swaping operations, which are more
		// complicated to handle by the sequence structure
		lexiSortLS();

		ItemCursor tmp_idx = mChangedBlocks.cursor();
		int cLS;

		while (tmp_idx.ok()) {

			// we dont use markers in nodes,
			// because sometimes the blocks are not cleared properly - we want
			// to prevent this.
			// and because markers are time consuming

			Integer b_idx = (Integer) tmp_idx.current();
			NodeList bn = mP.getNodesInBlock(b_idx);

			// counts the number of nodes in the block that are
			// adjacent to the frontier.
			cLS = 0;
			NodeCursor n_nda = bn.nodes();

			while (n_nda.ok()) {
				Node n = n_nda.node();
				// Every changed block holds at least one marked node, so its count is at least 1
				// and splitBlocks always rebuilds its split list.
				if (vNM.getBool(n) == true) {
					cLS++;
				}
				n_nda.next();
			}

			setCount(b_idx, cLS);

			// next changed block
			tmp_idx.next();
		}

		// cleanUp !
		this.mG.disposeNodeMap(vNM);
	}

	/**
	 * <p>For every changed block, keeps the largest of its split blocks
	 * under the original index and queues the other split blocks.
	 */
	private void determineRho() {

		int ri, maxS;
		Integer bi;
		Integer b_idx;

		/*
		 * Any block that has been added to the
		 * frontier will be added to the changed_block_list (*mChangedBlocks)
		 * when corresponding edges to this node are examined by the function
		 * "determine_frontier_and_counts"
		 */
		while (!mChangedBlocks.isEmpty()) {

			// get changed block (is ordered set, hence as queue)
			bi = (Integer) mChangedBlocks.pop();

			// Starts with bi, followed by the blocks created for it in splitBlocks. The pops below
			// leave it empty for the next round.
			ItemList split_list_b = getSplitList(bi);

			// now add all blocks from split_list as references to the block queue
			for (ItemCursor auas = split_list_b.cursor(); auas.ok(); auas.next()) {
				// Every split block except bi is queued, and this happens before the largest one
				// is picked below.
				if (((Integer)auas.current()).intValue() != bi.intValue()) {
					mBlockQueue.addLast(auas.current());
				}
			}

			/*
			 * Now the next block will be changed, hence the created current
			 * blocks are added to the queue (see split_list).
			 * For this we remove the first block b_idx from the current mSplitLists.
			 */

			ri = ((Integer)split_list_b.pop()).intValue();

			maxS = mP.getNodesInBlock(ri).size();          // set first value as current maximum

			b_idx = Integer.valueOf(ri);

			// The first entry is bi and the rest are scanned from the end. Only a strictly larger
			// size replaces the current pick, so when bi ties it is kept and no nodes move.
			while (!split_list_b.isEmpty()) {

				ri = ((Integer)split_list_b.popLast()).intValue();

				if (mP.getNodesInBlock(ri).size() > maxS) {
					maxS = mP.getNodesInBlock(ri).size();
					b_idx = Integer.valueOf(ri);
				}
			}

			/*
			 * now the block b_idx has the most nodes of all split blocks
			 * (on ties, the first one found).
			 * Swap the nodes of the original block and of the block with most nodes
			 */
			int orgb_idx = bi.intValue();

			NodeList orgbN = mP.getNodesInBlock(bi);  // remember original container
			if (b_idx.intValue() != orgb_idx )  {         // only act if we dont want to use the same block

				// create new block, object and node  container
				Block newB= mP.createNewBlock();
				NodeList rhoColBlock= mP.getNodesInBlock(newB);

				// ---Move first all nodes of block with most nodes to the temporary block
				NodeCursor mnbnda= mP.getNodesInBlock(b_idx.intValue()).nodes();

				while (mnbnda.ok()) {
					Node mbNode = mnbnda.node();
					mP.moveNode(mbNode , newB);
					mnbnda.next();
				}

				// ---Move all nodes of orgb(original current block)
				// to b-idx

				for(NodeCursor orgbnda=orgbN.nodes();orgbnda.ok();orgbnda.next()){
					Node obNode = orgbnda.node();
					mP.moveNode(obNode, b_idx);
				}

				// ---Move all nodes of the temporary block to orgb (original current block)

				for (NodeCursor rhoCnda=rhoColBlock.nodes();rhoCnda.ok();rhoCnda.next()){
					Node obNode = rhoCnda.node();
					mP.moveNode(obNode, bi);
				}

				// remove temporary block -- finish moving nodes
				mP.removeEmptyBlock(newB);

			}
		}
	}

	/**
	 * <p>Executes actual repartition for role equivalence detection.
	 * Includes frontier, rho and split function.
	 */

	protected void doMainAnalysis() {
		// init queues every initial block, so the first round uses all nodes as sources. The loop
		// ends after a round in which no changed block produced a split block besides itself.
		this.init();
		do {
			determineFrontierAndCounts();
			splitBlocks();
			determineRho();
		} while (!mBlockQueue.isEmpty());
		// write node result
		nodeResult = this.mP.getPartitionNodeMap();

		this.cleanUp();
	}

	protected void init() {
		// super.init must run first, because it sets mG and mP, which the containers and the block
		// queue below use.
		super.init();
		// Erzeuge Container
		this.mBlockQueue = new ItemList();

		// create global container of sequences
		this.mSequences = this.mG.createNodeMap();

		this.mFrontier = new NodeList();

		this.mChangedBlocks = new ItemList();
		this.mSplitLists = new HashMap<Integer, ItemList>(this.mG.nodeCount());
		this.mSnapshots = new HashMap<Integer, Sequence>(this.mG.nodeCount());
		this.mCounts = new HashMap<Integer, Integer>(this.mG.nodeCount());

		// Fuelle BlockQueue
		for (ItemCursor ua = mP.getBlocks().cursor(); ua.ok(); ua.next()) {
			Block current = (Block) ua.current();
			Integer biConverted = mP.getBlockIndex(current);
			mBlockQueue.add(biConverted);

		}
	}

	/**
	 * <p>The <code>lexiPairSort()</code> function performs a lexicographic sorting of an array of pairs.
	 * The output will then contain all pairs sorted by position and, within a position, by value.
	 * @param pairList
	 * @param maxPosition
	 * @param minValue
	 * @param maxValue
	 */
	private void lexiPairSort(ItemList pairList, int maxPosition, int minValue, int maxValue) {

		// defines correct number of buckets by alphabet
		int arrSize = maxValue-minValue+1;

		// and has to condition part
		ItemList _bContainerArr[] = new ItemList[arrSize];
		// Two stable bucket passes, first by a and then by l, leave the pairs ordered by l and,
		// for equal l, by a. Every a must lie in minValue..maxValue and every l in 1..maxPosition,
		// or a bucket index goes out of range. Example: (l=2,a=5),(1,7),(1,5) becomes
		// (2,5),(1,5),(1,7), then (1,5),(1,7),(2,5).
		int i;

		for(i=0;i<arrSize;i++){
			_bContainerArr[i]=new ItemList();
		}

		// Put pairs into "big" pair (sub)-groups of equal values
		for (ItemCursor ba = pairList.cursor(); ba.ok(); ba.next()) {
			Pair pair = (Pair) ba.current();
			_bContainerArr[pair.a-minValue].add(pair);
		}

		// clear because elements are in internal containers now
		pairList.clear();

		// now refill ordinary pair list
		for(i=0;i<arrSize;i++){
			ItemList currentBucket = _bContainerArr[i]; 
			if (!currentBucket.isEmpty()){
				for (ItemCursor ba = currentBucket.cursor(); ba.ok(); ba.next()) {
					pairList.add(ba.current());
				}
			}
		}

		// to sort by the conditional part we need the buckets for every position
		int actPos=0;

		ItemList _bContainerArr2[] = new ItemList[maxPosition];
		for(i=0;i<maxPosition;i++){
			_bContainerArr2[i]=new ItemList();
		}

		// Put pairs into buckets
		for (ItemCursor pa=pairList.cursor();pa.ok();pa.next()){
			Pair pair = (Pair) pa.current();
			// l counts from 1, hence the -1.
			actPos=pair.l-1;
			_bContainerArr2[actPos].add(pair);
		}

		// clear because elements are in internal containers now
		pairList.clear();

		// now refill ordinary pair list
		for(i=0;i<maxPosition;i++){
			ItemList currentBucket = _bContainerArr2[i]; 
			if (!currentBucket.isEmpty()){
				for (ItemCursor ba = currentBucket.cursor(); ba.ok(); ba.next()) {
					pairList.add(ba.current());
				}
			}

		}
	}

	/**
	 * <p>Performs a lexicographic sorting of the frontier nodes
	 * by their sequences.
	 */
	private void lexiSortLS(){
		
		/*
		 * now order lexicographically
		 */
		int minVal=-1;
		int maxVal=-1;
		int maxSeqSize=-1;
		int _lSize=-1;


		// nothing to sort
		if (mFrontier.size()<2){
			// Besides saving work, this avoids an empty frontier: maxSeqSize would stay -1 and the
			// arrays below could not be created.
			return;
		}

		//"pointer cast" for node to use as linked lists
		HashMap<ArrayList<SequenceIt>, Node> hSeqNode = new HashMap<ArrayList<SequenceIt>, Node>(mFrontier.size());

		// build cascade of Sequence-Element(s)
		Node curN;
		Sequence actSeq;         // correspond ordered sequences cascades of current node n.

		ItemList L2 = new ItemList();

		for (NodeCursor eda=mFrontier.nodes();eda.ok();eda.next()) {

			curN = eda.node();
			// get a equence for the current node
			actSeq = getSequence(curN);

			/*
			 *  get list of pointer to sequence as array list
			 *  in order to compare elements more efficiently
			 */
			ArrayList<SequenceIt> L = new ArrayList<SequenceIt>(actSeq.size());

			// walk over out-part of current nodes sequence (ONLY sort value is stored no direction)		
			for (ItemCursor sdac = actSeq.outSequence.cursor();sdac.ok();sdac.next()){
				L.add((SequenceIt) sdac.current());
			}

			// walk over in-part of current nodes sequence
			for (ItemCursor sdac = actSeq.inSequence.cursor();sdac.ok();sdac.next()){
				L.add((SequenceIt) sdac.current());
			}

			// save L and its node
			L2.add(L);
			// "pointer cast" of linked list to node
			hSeqNode.put(L, curN);
				
			// new maximum length?
			if ((_lSize = L.size())>maxSeqSize){
				maxSeqSize = _lSize;
			}
		}

		// global containers for 2d lexicographic sorting algorithm
		ItemList  bContainerArr[] = new ItemList[maxSeqSize];
		ItemList  pContainerArr[] = new ItemList[maxSeqSize];

		int m_idx;
		
		for(m_idx=0;m_idx<maxSeqSize;m_idx++){
			bContainerArr[m_idx] = new ItemList();
			pContainerArr[m_idx] = new ItemList();
		}

		SequenceIt b1Store;
		ArrayList<SequenceIt> b1;

		ItemList pairList = new ItemList();

		Pair pair;
		int actPos=-1;
		int actVal;
		
		int i;

		for(ItemCursor dac=L2.cursor();dac.ok();dac.next()){

			// get sequence-singlelist;
			b1 = (ArrayList<SequenceIt>) dac.current();

			// set inner operator to head of cascade
			actPos=1;
			actVal=-1;

			// walk through array an fill pairs
			for (Iterator<SequenceIt> sdbac = b1.iterator();sdbac.hasNext();){

				// get item of square bracket array
				b1Store = sdbac.next();
				actVal =b1Store.getSortValue();

				pair=new Pair(actPos,actVal);
				actPos++;

				pairList.add(pair);

				// simultanous detection of value range
				if (minVal<0 || actVal<minVal){
					minVal=actVal;
				}
				if (maxVal<0 || actVal>maxVal){
					maxVal=actVal;
				}
			}
			// put the list into the bucket of its length
			bContainerArr[b1.size()-1].add(b1);
			
		}

		// now we have all lists as sequences
		// 1 for pairList
		// 2 for every partition / fill partition containers
		lexiPairSort(pairList,maxSeqSize,minVal,maxVal);
		// Builds, for each position, the distinct values found there in ascending order. Because
		// pairList is sorted, a value that differs from the previous pair's value is new. The
		// start value -1 again assumes non-negative values.
		actPos=1;                          //mindestpos
		actVal=-1;
		
		for (ItemCursor pdcas = pairList.cursor();pdcas.ok();pdcas.next()){
			
			pair =  (Pair) pdcas.current();

			if (pair.l==actPos){

				if (pair.a!=actVal){
					actVal=pair.a;

					pContainerArr[actPos-1].add(new Integer(actVal));
				}

			}else{

				// aktualisiere eigene actPos
				actPos=pair.l;
				actVal=pair.a;
				pContainerArr[actPos-1].add(new Integer(actVal));
			}
		}

		// Sort kann nun ueber die pContainerArr durchgefuehrt werden
		//hierzu brauchts dann noch ein Ergebnisvektor
		_lSize = maxVal-minVal+1;

		ItemList auxSortedLists = new ItemList();
		ItemList  auxSeqSequences[] = new ItemList[_lSize];

		for(i=0;i<_lSize;i++){
			auxSeqSequences[i] = new ItemList();
		}

		///************************************
		// Define local constants for array ranges
		int nRangeM1 = maxSeqSize-1;
		ItemList curBucket;
		Integer ia;
		ListCell dec;
		// ***-----------------------
		for(i=nRangeM1+1;i>0;i--){

			curBucket= bContainerArr[i-1];

			// prepend the lists of the current length, keeping their order
			dec = curBucket.lastCell();

			for (int bdacc=0;bdacc<curBucket.size();bdacc++){
				auxSortedLists.addFirst(dec.getInfo());
				dec=dec.prev();
			}

			while(!auxSortedLists.isEmpty()){                      //when there is any sublist of current length
				b1 = (ArrayList<SequenceIt>) auxSortedLists.pop();

				// element at position i (1-based) of the sequence
				b1Store=b1.get(i-1);
				
				actVal = b1Store.getSortValue();

				auxSeqSequences[actVal-minVal].add(b1);
			}

			// collect the lists in the order of the values occurring at position i
			curBucket =  pContainerArr[i-1];

			// Only values that occur at position i are visited, in ascending order, instead of all
			// maxVal-minVal+1 buckets. Each bucket is cleared for the next position.
			for(ItemCursor ba= curBucket.cursor();ba.ok();ba.next()){
				ia = (Integer) ba.current();

				// Position fuellen
				auxSortedLists.addAll(auxSeqSequences[ia - minVal]);
				auxSeqSequences[ia - minVal].clear();
			}
		}

		// convert L back to node element of same index
		// and refill mFrontier with nodes
		mFrontier.clear();

		ArrayList bSl;
		for (ItemCursor bdc = auxSortedLists.cursor();bdc.ok();bdc.next()){
			bSl = (ArrayList) bdc.current();
			curN = hSeqNode.get(bSl);
			mFrontier.add(curN);
		}
	}

	/**
	 * Get the number of nodes within the block with idx <code>i</code>
	 * (that are adjacent to the frontier).
	 * @param i
	 * @return
	 */
	private int getCount(Integer i){
		// Fails if no count was stored for block i. splitBlocks asks only for blocks of frontier
		// nodes, and determineFrontierAndCounts has counted all of those.
		return mCounts.get(i).intValue();
	}

	/**
	 * Returns the split list for block <code>idx</code>.
	 * If there is no split list available, it is 
	 * automatically added to a new empty list and this
	 * list is returned.
	 * @param idx
	 * @return
	 */
	private ItemList getSplitList(Integer idx){
		ItemList split_list_b = mSplitLists.get(idx);
		if (split_list_b==null){
			split_list_b = new ItemList();
			mSplitLists.put(idx, split_list_b);
		}
		return split_list_b;
	}

	/**
	 * Get internal Sequence of node v_node.
	 * @param v_node
	 * @return
	 */
	private Sequence getSequence(Node v_node){
		return (Sequence) mSequences.get(v_node);
	}

	/**
	 * Set counter for block b_idx.
	 * @param b_idx
	 * @param sz
	 */
	private void setCount(Integer b_idx,int sz){
		mCounts.put(b_idx,new Integer(sz));
	}

	/**
	 * Set sequence of node <code>n</code> as snapshot
	 * for the block with index <code>bidx</code> in
	 * a local container. This function is needed 
	 * by function split_block.
	 * @param bidx block index
	 * @param n node which sequence to snapshot
	 */
	private void setSnapshotToSequence(Integer bidx, Node n){

		// copy sequence of node n
		Sequence seq = getSequence(n);
		Sequence seq2 = new Sequence(seq);                // make complete clone
		mSnapshots.put(bidx, seq2);
		return;
	}

	/**
	 * <p>The <code>splitBlocks()</code> method will fill a split block list with <code>Integer</code> objects.
	 * Nodes and their block identifiers, but also the sequences to each node are considered here.
	 */
	private void splitBlocks() {

		Node v_node;
		int bcsz;
		Integer bi;
		NodeList colSNodes;

		while (!mFrontier.isEmpty()) {

			v_node = mFrontier.popNode();

			bi = mP.getNodeInBlockIndex(v_node);
			// A positive count marks the first frontier node of this block in this round. The
			// count is set to 0 below so the block is prepared only once.
			bcsz = getCount(bi);

			// get current block , this is ! colS
			colSNodes = mP.getNodesInBlock(bi);

			// get (or create) split list
			ItemList split_list_b = getSplitList(bi);

			// is counter reached?
			if (bcsz > 0) {

				setSnapshotToSequence(bi, v_node);

				split_list_b.clear();                             // not longer needed
				split_list_b.add(bi);

				// FLAG "FULL"
				if (bcsz != colSNodes.size()) {

					// create new block
					Block nb = mP.createNewBlock();
					int nb_idx = mP.getBlockIndex(nb);
					split_list_b.add(Integer.valueOf(nb_idx));
				}

				bcsz = 0;
				setCount(bi, bcsz);
			}
			
			// FLAG EMPTY
			// sequence differs from the snapshot of the block
			if (!getSnapshot(bi).equals(getSequence(v_node))) {
				setSnapshotToSequence(bi, v_node);

				// create an empty counter_block ...
				int nb_idx = mP.getBlockIndex(mP.createNewBlock());
				split_list_b.add(Integer.valueOf(nb_idx));
			}

			// FLAG PARTIAL
			// index of the last block in the split list
			Integer sb_idx = (Integer) split_list_b.last();

			// reset the sequence of the node
			getSequence(v_node).reset();

			// The last entry is bi, the block made for this block's first frontier node, or the
			// newest block for this node's sequence.
			mP.moveNode(v_node, sb_idx);
		}
	}

	/**
	 * Get Sequence from local container 
	 * of the block indicated by <code>bidx</code>.
	 * Adds the Sequence if its does not exist.
	 * @return
	 */
	private Sequence getSnapshot(Integer bidx){

		Sequence co = mSnapshots.get(bidx);


		if (co==null){
			co = new Sequence();
			mSnapshots.put(bidx, co);
		}

		return co;
	}

	

}
