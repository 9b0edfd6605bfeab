package de.caldenia.visualization.layout.stress;

import de.caldenia.visualization.layout.stress.TermBlock.BLOCK_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstracts the Term (x_i-x_j)² of the formular
 * min sum_ij w_ij (||x_i-x_j||-d_ij)^2 (a.k.a. Stress)
 * Contains the indices regarding 'this' (i), other
 * indices are only inside the terms blocks,
 * to minimize memory
 */
public final class StressTerm {
	private static final int INI_CAP = 3;
	/**
	 * Counts of blocks per type, indexed by enum ordinal, so contains() needs no scan. These
	 * counts must change together with every add and removal in m_blocks.
	 */
	private final int[] m_containedBlockTypes;
	private final List<TermBlock> m_blocks;
	private final int m_refPoint;
	
	public StressTerm(int refPoint) {
		m_refPoint = refPoint;
		m_containedBlockTypes = new int[BLOCK_TYPE.values().length];
		m_blocks = new ArrayList<TermBlock>(INI_CAP);
	}
	
	public StressTerm(int refPoint, TermBlock block) {
		this(refPoint);
		addBlock(block);
	}
	
	public StressTerm(int refPoint, List<TermBlock> blocks) {
		this(refPoint);
		addBlocks(blocks);
	}
		
	public int getRefIndex() {
		return m_refPoint;
	}
	
	public List<TermBlock> getBlocks() {
		return m_blocks;
	}

	public void addBlock(TermBlock block) {
		m_containedBlockTypes[block.getBlockType().ordinal()]++;
		m_blocks.add(block);
	}

	public void addBlocks(List<TermBlock> blocks) {
		for (TermBlock block : blocks)
			addBlock(block);
	}
	
	public boolean removeBlock(TermBlock block) {
		if (!m_blocks.remove(block))
			return false;
		m_containedBlockTypes[block.getBlockType().ordinal()]--;
		return true;
	}
	
	/**
	 * Removes all addends for index from every block and drops blocks left empty. It iterates
	 * backwards so removals do not shift unvisited positions. Returns true if any block lost an
	 * addend.
	 */
	public boolean removeVotesFrom(int index) {
		boolean removed = false;
		
		for(int i = m_blocks.size()-1; i >= 0; i--) {
			TermBlock block = m_blocks.get(i);
			if(block.removeVotesFromAddend(index) && removed == false)
				removed = true;
			if(block.isEmpty()) {
				m_containedBlockTypes[block.getBlockType().ordinal()]--;
				m_blocks.remove(i);
			}
		}
		
		return removed;
	}
	
	/**
	 * Check whether this StressTerm contains a
	 * TermBlock of a specific TermBlock.BLOCK_TYPE
	 * @param type TermBlock.BLOCK_TYPE
	 * @return true if term contains TermBlock of asked type,
	 * otherwise false.
	 */
	public boolean contains(BLOCK_TYPE type) {
		return m_containedBlockTypes[type.ordinal()] > 0;
	}
	
	/**
	 * Always returns true, including when no block of that type was present.
	 */
	public boolean removeAllBlocksOfType(BLOCK_TYPE type) {
		if(contains(type) == false)
			return true;
		
		for(int i = m_blocks.size()-1; i >= 0; i--) {
			if(m_blocks.get(i).getBlockType() == type)
				m_blocks.remove(i);
		}
		m_containedBlockTypes[type.ordinal()] = 0;
		return true;
	}

}
