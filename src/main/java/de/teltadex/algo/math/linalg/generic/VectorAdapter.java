/*
 * Read-only vector base: subclasses give size and get, and everything else is built on getFast,
 * including array copies, text output, weighted scalar products and lengths, tolerance comparison,
 * sums and a non-zero iterator. A non-null scalarProduct vector acts as per-coordinate weights w,
 * so the product of a and b is the sum of a[i]*b[i]*w[i].
 */
package de.teltadex.algo.math.linalg.generic;

import de.teltadex.algo.math.MathFunctions;
import de.teltadex.algo.math.linalg.WrongDimensionException;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * abstrakter, nur lesbarer Vektor mit double-Koordinaten
 */
public abstract class VectorAdapter {
	
	public abstract int size();
	
	/**
	 * Zugriffsmethode für eine Koordinate des Vektors
	 * 
	 * @return Wert der Koordinate index
	 */
	public abstract double get(int index);
	
	public double getFast(int index) {
		return get(index);
	}
	
	public double[] toArray() {
		double[] result = new double[size()];
		for (int i = 0; i < size(); i++)
			result[i] = getFast(i);
		return result;
	}
	
	public double[] getArray() {
		return toArray();
	}
	
	public String toString() {
		String result = "(";
		// Writes every entry but the last with a separator, then the last with the closing
		// parenthesis, for example (1.0, 2.0).
		for (int i = 0; i < size() - 1; i++)
			result += getFast(i) + ", ";
		result += getFast(size() - 1) + ")";
		return result;
	}
	
	/**
	 * Berechnet das Skalarprodukt mit <b>einem</b> andern Vektor
	 * @param vec der andere Vektor
	 * @param scalarProduct das Skalarprodukt
	 * @return das Skalarprodukt beider Vektoren
	 */
	public double scalarProduct(VectorAdapter vec, VectorAdapter scalarProduct) {
		// The weights must match the vector size as well. With weights (1,2), the product of (1,1)
		// and (3,4) is 1*3*1 + 1*4*2 = 11.
		if (vec == null)
			throw new NullPointerException();
		else if (size() != vec.size() || (scalarProduct != null && size() != scalarProduct.size()))
			throw new WrongDimensionException();

		
		double result = 0;
		
		for (int i = 0; i < size(); i++) 
			result += getFast(i) * vec.getFast(i) * (scalarProduct == null ? 1 : scalarProduct.getFast(i));

		return result;
	}
	
	public double scalarProduct(VectorAdapter vec) {
		return scalarProduct(vec,null);
	}
	
	/**
	 * @param scalarProduct Skalarprodukt der Vektoren
	 * @return Länge des Vektors unter dem Skalarprodukt
	 */
	public double length(VectorAdapter scalarProduct) {
		// Square root of the weighted product of the vector with itself: with weights (1,4), the
		// vector (3,1) has length sqrt(9 + 4) = sqrt(13).
		return Math.sqrt(scalarProduct(this, scalarProduct));
	}

	/**
	 * Länge des Vektors
	 * @return Länge unter dem Standard-Skalarprodukt
	 */
	public double length() {
		return length(null);
	}
	
	/**
	 * Unlike the matrix comparison, a size mismatch returns false instead of throwing. Each entry
	 * is compared with MathFunctions.equalsInTolerance.
	 */
	public boolean equals(double[] vec, double epsilon) {
		if (vec == null)
			throw new NullPointerException();
		else if (vec.length != size())
			return false;
		else 
			for (int i = 0; i < vec.length; i++)
				if (!MathFunctions.equalsInTolerance(vec[i], getFast(i), epsilon))
					return false;
		return true;
	}
	
	public boolean equals(VectorAdapter v2, double epsilon) {
		return equals(v2.getArray(),epsilon);
	}
	
	public double sum() {
		double result = 0;
		for (int i = 0, n = size(); i < n; i++)
			result += getFast(i);
		return result;
	}

	public Iterator<Cell1D> nonZeros() {
		return new Iterator<Cell1D>() {
			int currentColumn;
			double currentValue;
			// Finds the first non-zero entry on creation. next then searches from the following
			// index and stops after the last index without reading past it.
			boolean valid = findNext(0);
			
			private boolean findNext(int column) {
				currentColumn = column;
				while (get(currentColumn) == 0) {
					currentColumn++;
					if (currentColumn == size()) 
						return false;
				}
				currentValue = get(currentColumn);
				return true;
			}

			public Cell1D next() {
				if (!valid)
					throw new NoSuchElementException();
				else {
					Cell1D current = new Cell1D(currentColumn, currentValue);
					if (currentColumn == size() - 1)
						valid = false;
					else
						valid = findNext(currentColumn + 1);
					return current;
				}
			}

			public boolean hasNext() {
				return valid;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}			
		};
	}
}
