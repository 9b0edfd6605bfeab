/*
 * Compares an index with its expectation: coverage is paired with the ECoverage factory,
 * performance with PerformanceConventional and the EPerformance factory, and the operation gives
 * index minus expectation or index divided by it.
 */
package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.index.exspectation.ECoverage;
import de.teltadex.algo.clustering.index.exspectation.EPerformance;

public class Significance extends OperationIndex {
	private Indizes index;
	private OperationIndex.Operations op;
	
	public enum Indizes {
		coverage, performance
	}
	
	/**
	 * 
	 * @param i
	 * @param op
	 * @todo Erlwartungswert parametrisieren
	 */
	protected Significance(Clustering c, Indizes i, Operations op) {
		// The helpers are static because they run inside the super call, before this object
		// exists.
		super(c, getIndex(i), getExspectation(i), op);
		this.index = i;
		this.op = op;
	}
	
	private static IndexFactory getExspectation(Indizes i) {
		switch (i) {
			case coverage:
				return new ECoverage.Factory();
			case performance:
				return new EPerformance.Factory();
		}
		// Needed because the compiler does not treat a switch statement over an enum as covering
		// every case.
		return null;
	}
	
	private static IndexFactory getIndex(Indizes i) {
		switch (i) {
			case coverage:
				return new Coverage.Factory();
			case performance:
				return new PerformanceConventional.Factory();
		}
		return null;
	}
	
	
	public static class Factory implements IndexFactory {
		private Indizes index;
		private OperationIndex.Operations operation;
		
		public Factory(Indizes index, OperationIndex.Operations operation) {
			this.index = index;
			this.operation = operation;
		}
		
		/** {@inheritDoc} */
		@Override
		public Index getIndex(Clustering c) {
			return new Significance(c,index, operation);
		}
	
		@Override
		public String toString() {
			return id(index, operation);
		}
		
	}
	
	@Override
	public String toString() {
		return id(index, op);
	}
	
	/**
	 * Shared by the index and its factory so both print the same name, e.g. Significance(coverage,
	 * sub).
	 */
	public static String id(Indizes index, Operations operation) {
		return "Significance(" + index +", "+ operation +")";
	}
}
