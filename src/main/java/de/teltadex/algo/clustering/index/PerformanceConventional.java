package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;

public final class PerformanceConventional extends Performance {
	
	/**
	 * Shared by the instance and the factory, so both print the same name.
	 */
	static final String INDEX_ID = "Conventional_Performance";
	
	/**
	 * use a {@link Factory} to get an instance of this class.
	 * 
	 * @param c
	 */
	protected PerformanceConventional(Clustering c) {
		super(c);
	}
	


	/**
	 * {@inheritDoc}
	 */
	public double getValue(double maxWeight) {
		// Both trailing factors of weightPerformance are fixed at 1.0.
		return weightPerformance(maxWeight, 1.0, 1.0);
	}
	
	
	/** {@inheritDoc} */
	@Override
	public double getUnweightedValue() {
		return unweightedPerformance(1.0);
	}

		
	/** {@inheritDoc} */
	@Override
	public double getValue() {
		// The bound is the clustering's own maximum weight.
		return getValue(getMaxWeight());
	}
	
	/**
	 * Factory for Conventional Performance-Indizes.
	 *
	 */
	public static class Factory implements IndexFactory {

		/** {@inheritDoc} */
		@Override
		public Index getIndex(Clustering c) {
			return new PerformanceConventional(c);
		}
		
		public String toString() {
			return INDEX_ID;
		}
	}
		
	public String toString() {
		return INDEX_ID;
	}
}
