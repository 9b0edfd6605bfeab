/*
 * Applies subtraction or division to two indices computed on the same clustering. Factory stores
 * both sub-factories and the operation; each getIndex call builds both sub-indices for the given
 * clustering, and their values are recomputed on every query rather than cached.
 */
package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;

public class OperationIndex extends ClusteringReference implements Index {
	private Index leftIndex, rightIndex;
	private Operations operation;
	
	public enum Operations {
		div, sub
	} 
	
	protected OperationIndex(Clustering c, IndexFactory left, IndexFactory right, Operations operation) {
		super(c);
		// Both operands are built here against the same clustering c.
		leftIndex = left.getIndex(c);
		rightIndex = right.getIndex(c);
		this.operation = operation;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getValue() {
	
		switch (operation) {
			case sub:
				// For example, left 0.7 and right 0.5 give 0.2.
				return leftIndex.getValue() - rightIndex.getValue();
			case div:
				// Plain double division: a right value of 0 yields infinity or NaN, not an
				// exception.
				return leftIndex.getValue() / rightIndex.getValue();
			default:
				break;
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getUnweightedValue() {
		switch (operation) {
			case sub:
				return leftIndex.getUnweightedValue() - rightIndex.getUnweightedValue();
			case div:
				return leftIndex.getUnweightedValue() / rightIndex.getUnweightedValue();
			default:
				break;
		}
		return 0;		
	}
	
	
	public static class Factory implements IndexFactory {
		private IndexFactory leftFactory, rightFactory;
		private Operations operation;
		
		public Factory(IndexFactory left, IndexFactory right, Operations operation) {
			leftFactory = left;
			rightFactory = right;
			this.operation = operation;
		}
		
		/** {@inheritDoc} */
		@Override
		public Index getIndex(Clustering c) {
			return new OperationIndex(c, leftFactory, rightFactory, operation);
		}
		
	}
}
