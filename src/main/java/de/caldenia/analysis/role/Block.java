package de.caldenia.analysis.role;

import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Blocks do not override equals, so hash containers compare them by identity. The index only
 * chooses the hash bucket.
 */
public class Block {

	/**
	 * <p>Defines a block by a block index
	 * that <b>must</b> be provided in the constructor.
	 * <b>Use the other two setters for {@link #mNodes} and {@link #mData}
	 * immediately!</b>
	 * @param index
	 */
	public Block(int index) {
		this.mIndex = index;
	}

	/**
	 * <p>Returns the node set in this block.
	 * @return node set in the block.
	 */
	public NodeList getNodes(){
		return mNodes;
	}
	
	/**
	 * <p>Sets the node set for this block.
	 * This setter <b>should be used immediately</b>
	 * after the block constructor, otherwise the block is
	 * semantically uninitialized and does not represent a
	 * real block object.
	 * @param value new node set.
	 */
	public void setNodes(NodeList value){
		mNodes = value;
	}
	
	/**
	 * <p>The <code>getSize()</code> method returns the number of nodes
	 * that are element of this block.
	 * @return size of the node set (=<code>n.size()</code>) of this block.
	 */
	public int getSize(){
		// Not null unless setNodes was given null, because mNodes starts as an empty set.
		return mNodes.size();
	}

	/**
	 * <p>Redeclarated hash code.
	 * {@link #mIndex} uniquely determines an instance of this class.
	 */
	public int hashCode(){
		// Calling setIndex changes this hash code. A block already held in a hash-based container
		// must be taken out before the change and put back afterwards, or it will not be found.
		return mIndex;
	}

	/**
	 * <p>Returns the index of the block which is at the same time
	 * the hash code of this instance.
	 * @return index of the block
	 */
	public int getIndex(){
		return mIndex;
	}
	
	/**
	 * <p>Resets the index of the block which is <b>normally illegal</b>
	 * to execute, but useful in special cases.
	 * @param value new index for this block.
	 */
	public void setIndex(int value){
		// Changes hashCode as well; see the rule there.
		mIndex = value;
	}

	/**
	 * <p>Block data is stored as plain object to be as independend
	 * as possible and to introduce no historic dependencies.
	 * <p><b>Careful: The setter should only be called immediately after
	 * the {@link Block} constructor or at least if currently no data is
	 * written to the block!
	 * @return Data that was written by external functions to the block.
	 */
	public Object getData(){
		return mData;
	}

	/**
	 * <p>Block data is stored as plain object to be as independend
	 * as possible and to introduce no historic dependencies.
	 * <p><b>Careful: The setter should only be called immediately after
	 * the {@link Block} constructor or at least if currently no data is
	 * written to the block!
	 * @param val object data to bestored in the block.
	 */
	public void setData(Object val){
		mData = val;
	}

	public String toString(){
		
		String repr = "";

		// A block above 100 nodes prints only a note, which keeps output short. Otherwise each
		// node is padded with a space on both sides, so nodes a and b give " a  b \n" and an empty
		// block gives just "\n".
		if (mNodes.size()>100){
			repr=" More than 100 nodes";
		}else{
			NodeCursor nda = mNodes.nodes();
			while (nda.ok()) {
				repr = repr + " " +nda.node().toString() + " ";
				nda.next();
			}
		}
		return repr+"\n";
	}
	
	/*
	 *  P R O T E C T E D
	 */

	/**
	 * <p>Node set of the block.
	 * Default constructor ensures, that {@link #mNodes} is at least empty.
	 */
	protected NodeList mNodes = new NodeList();
	
	/**
	 * <p>Block index which is at the same time the hash code of
	 * this instance.
	 */
	protected int mIndex;

	/**
	 * <p>A piece of data that is shared between refinement techniques.
	 * Can be used in a static or fast-moving way.
	 * <p>The contents of this variable should not be assumed as persistent.
	 * It is always a good idea to check whether the type and contents
	 * of the data are correct.
	 */
	protected Object mData = null;
	
	/*
	 * Block extensions - container types
	 */
	
	public static class XBlock extends Block{
		
		/**
		 * <p>Constructor that sets the index of the block by hashcode.
		 * <p>See {@link Block} for more documentation.
		 * @param idx the block index that is set to the hash code of the function. 
		 */
		public XBlock(int idx) {
			super(idx);
		}

		
		/*
		 * Description: X-Block is defined as set
		 * of blocks created by direct structural equivalence.
		 */
		public ItemList qBlocks = new ItemList();

		/**
		 * <p>Allows for simple output of generated blocks.
		 * Displays the number and the list of contained blocks.
		 */
		public String toString(){
			// The contained blocks are listed through the container's own string form.
			return "X-Block (size="+qBlocks.size()+") beinhaltet: "+this.qBlocks;
		}
		
	}

}
