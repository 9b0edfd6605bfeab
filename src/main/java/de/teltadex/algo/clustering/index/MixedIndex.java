/*
 * Combines several indices into one weighted mean of their values, arithmetic or geometric.
 * Factory keeps the sub-factories and weights and builds a new MixedIndex per clustering, whose
 * constructor asks each factory with a nonzero weight for its index on that clustering. Both value
 * methods query these sub-indices anew on every call.
 */
package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Clustering;

public class MixedIndex implements Index {
	/**
	 * Parallel to weights; entries with weight zero stay null and are never queried.
	 */
	private Index[] indizes;
	
	double weights[];
	
	boolean geometric;
	
	protected MixedIndex(Clustering c, IndexFactory[] f, double[] w, boolean geometric) {
		indizes = new Index[f.length];
		
		// w needs at least f.length entries.
		weights = w.clone();
		for (int i=0; i<f.length;i++) {
			if (w[i]!=0) {
				indizes[i] = f[i].getIndex(c);
			}
		}
		this.geometric = geometric;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getValue() {
		
		/*
		 * @todo Unterschied geom-arith.Mittel ausarbeiten. 
		 */
		if (indizes.length==0) {
			return 1.0;
		}
		double s = 0, w = 0;
		if (geometric) {
			for (int i=0; i<indizes.length; i++) {
				if (weights[i]!=0) {
					double x = indizes[i].getValue();
					// A zero value makes the weighted geometric mean zero, and log(0) would be
					// negative infinity, so it returns at once.
					if (x==0) {
						return 0;
					}
					s += weights[i]*Math.log(x);
					w += weights[i];
				}
			}
			// Weights 1 and 2 with values 0.5 and 0.8 give exp((ln 0.5 + 2 ln 0.8)/3) = 0.32^(1/3)
			// ≈ 0.684; a weight sum near zero yields 1.0 instead of a division.
			return Math.abs(w) > 0.00000001?Math.exp(s/w):1.0;

		}
		else {
			for (int i=0; i<indizes.length; i++) {
				if (indizes[i]!=null) {
					s += weights[i]*indizes[i].getValue();
					w += weights[i];
				}
			}
			// The same weights and values give (0.5 + 1.6)/3 = 0.7.
			return Math.abs(w) > 0.00000001?s/w:1.0;
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public double getUnweightedValue() {
		/*
		 * @todo Unterschied geom-arith.Mittel ausarbeiten. 
		 */
		if (indizes.length==0) {
			return 1.0;
		}
		
		double s = 0, w = 0;
		if (geometric) {
			for (int i=0; i<indizes.length; i++) {
				if (weights[i]!=0) {
					double x = indizes[i].getUnweightedValue();
					if (x==0) {
						return 0;
					}
					s += weights[i]*Math.log(x);
					w += weights[i];
				}
			}
			return Math.exp(s/w);		
		}
		else {
			for (int i=0; i<indizes.length; i++) {
				if (indizes[i]!=null) {
					s += weights[i]*indizes[i].getUnweightedValue();
					w += weights[i];
				}
			}
			return s/w;		
		}
	}
		
	public static class Factory implements IndexFactory {
		private IndexFactory[] factories;
		private double[] weights;
		private boolean geometric;
		
		public Factory(boolean geometric, IndexFactory[] f, double[] w) {
			factories = f.clone();
			weights = w.clone();
			this.geometric = geometric;
		}
		
		/** {@inheritDoc} */
		@Override
		public Index getIndex(Clustering c) {
			return new MixedIndex(c, factories, weights, geometric);
		}
		
		public MixedIndex getInstance(Clustering c) {
			return (MixedIndex) getIndex(c);
		}
		
		@Override
		public String toString() {
			double sum=0;
			for (int i=0; i<weights.length; i++) {
				sum += weights[i];
			}
			// first becomes true after the first nonzero term, so separators go only between
			// terms.
			boolean first = false; 
			String s = "MixedIndex[";
			if (geometric) {
				// Weights {1, 2} on factories A and B print as
				// MixedIndex[(3.0)-root(A^(1.0)*B^(2.0))]; the arithmetic branch prints
				// MixedIndex[(1.0*A+2.0*B)/3.0].
				s += "("+sum+")-root(";
				for (int i=0; i<weights.length; i++) {
					if (weights[i]!=0) {
						if (first) {
							s += "*";
						}
						first = true;
						s +=  factories[i]+"^("+weights[i]+")";
					}
				}
				s += ")";
			}
			else {
				s += "(";
				for (int i=0; i<weights.length; i++) {
					if (weights[i]!=0) {
						if(first) {
							s += "+";							
						}
						first = true;
						s += weights[i]+"*"+factories[i];						
					}
				}
				s += ")/"+sum;
				
			}
			return s + "]";
		}
	}
	
	/**
	 * Same layout as Factory.toString, with the sub-indices printed in place of their factories.
	 */
	public String toString() {
		double sum=0;
		for (int i=0; i<weights.length; i++) {
			sum += weights[i];
		}
		boolean first = false; 
		String s = "MixedIndex[";
		if (geometric) {
			s += "("+sum+")-root(";
			for (int i=0; i<weights.length; i++) {
				if (weights[i]!=0) {
					if (first) {
						s += "*";
					}
					first = true;
					s +=  indizes[i]+"^("+weights[i]+")";
				}
			}
			s += ")";
		}
		else {
			s += "(";
			for (int i=0; i<weights.length; i++) {
				if (weights[i]!=0) {
					if(first) {
						s += "+";							
					}
					first = true;
					s += weights[i]+"*"+indizes[i];						
				}
			}
			s += ")/"+sum;
			
		}
		return s + "]";
	}
	
}
