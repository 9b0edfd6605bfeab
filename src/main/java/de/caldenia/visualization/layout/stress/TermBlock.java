/*
 * Groups the addends of one block type that belong to one StressTerm, together with a stability
 * value that callers can change between iterations. Terms are kept in insertion order, and removal
 * works either by object or by the index each addend refers to.
 */
package de.caldenia.visualization.layout.stress;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocks hold several StressTerm addends: sum_j (||x_i-x_j||-d_ij)^2
 */
public final class TermBlock {
	public enum BLOCK_TYPE {QUALITY, LINKS, ANCHORED, DYADS, RADIAL};

	private static final int DEFAULT_INI_CAP = 200;

	private final BLOCK_TYPE m_blockType;
	private final List<Term> m_terms;
	/**
	 * The only mutable field besides the list; updateStability overwrites it on each interpolation
	 * step.
	 */
	private double m_stability;
		
	public TermBlock(final BLOCK_TYPE blockType, final double stability) {
		m_blockType = blockType;
		m_stability = stability;
		m_terms = new ArrayList<Term>(DEFAULT_INI_CAP);
	}
	
	public TermBlock(final BLOCK_TYPE blockType, final double stability, final int iniSize) {
		m_blockType = blockType;
		m_stability = stability;
		m_terms = new ArrayList<Term>(iniSize);
	}
	
	/**
	 * Capacity 2 fits a block that starts with one addend.
	 */
	public TermBlock(final BLOCK_TYPE blockType, final double stability,  Term block) {
		this(blockType, stability, 2);
		m_terms.add(block);
	}
	
	public TermBlock(final BLOCK_TYPE blocktype, final double stability, List<Term> blocks) {
		this(blocktype, stability, blocks.size());
		m_terms.addAll(blocks);
	}
	
	public void updateStability(double stability){
		m_stability = stability;
	}
	
	public double getStability() {
		return m_stability;
	}
	
	public BLOCK_TYPE getBlockType() {
		return m_blockType;
	}
	
	public List<Term> getTerms() {
		return m_terms;
	}
	
	public void addTerm(Term term) {
		m_terms.add(term);
	}

	public void addTerms(List<Term> terms) {
		m_terms.addAll(terms);
	}

	public boolean removeAddend(Term term) {
		return m_terms.remove(term);
	}
	
	/**
	 * Removes every addend whose index equals i_j, duplicates included, and reports whether any
	 * matched; with addend indices [4, 7, 4] and i_j = 4, positions 0 and 2 go and [7] remains.
	 */
	public boolean removeVotesFromAddend(int i_j) {
		// find addend, i.e. associated Term to i_j
		List<Integer> tbr = new ArrayList<Integer>();
		
		int counter = 0;
		for (Term term : m_terms) {
			if(term.getIndex() == i_j)
				tbr.add(counter);
			counter++;
		}
		
		if(tbr.size() == 0)
			return false;
		
		// remove by position, highest first so earlier positions stay valid
		for(int i = tbr.size() - 1; i >= 0; i--)
			m_terms.remove(tbr.get(i).intValue());
		
		return true;
	}
	
	public boolean isEmpty() {
		return m_terms.isEmpty();
	}
}
