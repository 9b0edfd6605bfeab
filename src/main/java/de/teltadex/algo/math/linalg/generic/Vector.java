package de.teltadex.algo.math.linalg.generic;

import de.teltadex.algo.math.linalg.WrongDimensionException;
import de.teltadex.algo.math.linalg.vectors.ArrayVector;
import de.teltadex.algo.math.linalg.vectors.HashVector;

import java.util.Random;
import java.util.TreeSet;

/**
 * ein generischer Vektor. Kapselt die Eigenschaft des Vektor-Adapters um
 * Assignen von Koordinaten (assign) zu ermöglichen.
 * 
 */
public abstract class Vector extends VectorAdapter {
	
	/**
	 * methode zum Zuweisen von Vektor-Werten
	 * @param index welche Koordinate
	 * @param value Wert auf den gesetzt wird
	 */
	public abstract void assign(int index, double value);
	
	public void assignFast(int index, double value) {
		assign(index, value);
	}
	
	/**
	 * Skaliert den Vektor
	 * @param multiplier Faktor, mit dem jede Koordinate multipliziert wird
	 */
	public void scale(double multiplier) {
		for (int i = 0; i < size(); i++)
			assign(i,multiplier * getFast(i));
	}
	
	/**
	 * A new unseeded Random is created each call, so the coordinates, uniform in [min, max),
	 * differ between calls.
	 */
	public void assignRandom(double min, double max) {
		Random r = new Random();
		for (int i = 0; i < size(); i++)
			assignFast(i, min + (max - min) * r.nextDouble());
	}
	
	/**
	 * Normiert den Vektor unter einem gegebenen Skalarprodukt
	 * @param scalarProduct Skalarprodukt als Vektor
	 */
	public void norm(VectorAdapter scalarProduct) {
		// A zero length gives infinite or NaN coordinates. PowerIteration.adjust checks for zero
		// before calling this.
		scale(1 / length(scalarProduct));
	}
	
	public void norm() {
		norm(null);
	}
	
	public void ortho(VectorAdapter orthToVec, VectorAdapter scalarProduct) {
		if (orthToVec == null)
			throw new NullPointerException();
		else if (orthToVec.size() != size() || (scalarProduct != null && size() != scalarProduct.size()))
			throw new WrongDimensionException();

		// zieht die Projektion auf orthToVec ab
		double s = scalarProduct(orthToVec,scalarProduct) / orthToVec.scalarProduct(orthToVec,scalarProduct);
		for (int i = 0; i < size(); i++)
			assignFast(i, getFast(i) - s * orthToVec.getFast(i));
	}
	
	public void ortho(VectorAdapter orthToVec) {
		ortho(orthToVec,null);
	}
	
	/**
	 * ordnet dem Vektor ALLE Koordinaten zu
	 * 
	 * @param array die Anzahl der Zuweisungen muss stimmen
	 */
	public void assign(double[] array) {
		if (array.length != size())
			throw new WrongDimensionException();
		else
			for (int i = 0; i < size(); i++)
				assignFast(i, array[i]);
	}

	/**
	 * ändert die Koordinaten zu denen von this + v
	 * 
	 * @param v der zu addierende Vektor
	 */
	public void add(VectorAdapter v) {
		if (v == null)
			throw new NullPointerException();
		else if (v.size() != size())
			throw new WrongDimensionException();
		else {
			double[] array = v.getArray();
			for (int i = 0; i < size(); i++)
				assignFast(i, getFast(i) + array[i]);
		}
	}

	public void outerMult(VectorAdapter v) {
		if (v == null)
			throw new NullPointerException();
		else if (v.size() != size())
			throw new WrongDimensionException();
		else {
			double[] array = v.getArray();
			for (int i = 0; i < size(); i++)
				assignFast(i, getFast(i) * array[i]);
		}
	}
	
	public void outerDiv(VectorAdapter v) {
		if (v == null)
			throw new NullPointerException();
		else if (v.size() != size())
			throw new WrongDimensionException();
		else {
			double[] array = v.getArray();
			for (int i = 0; i < size(); i++)
				assignFast(i, getFast(i) / array[i]);
		}
	}
	
	public void assign(VectorAdapter v) {
		assign(v.getArray());
	}
	
	/**
	 * ändert die Koordinaten zu denen von (this + factor * v2)
	 * @param v2 der zu addierende Vektor
	 * @param factor Faktor, mit dem v2 multipliziert wird
	 */
	public void add(VectorAdapter v2, double factor) {
		// Only v2.size() coordinates are visited and sizes are not checked, so coordinates beyond
		// a shorter v2 stay unchanged.
		for (int i = 0; i < v2.size(); i++)
			assign(i, get(i) + factor * v2.get(i));
	}
	
	/**
	 * addiert value zum Wert der Koordinate index
	 * 
	 * @param index welche Koordinate
	 * @param value zu addierender Wert
	 */
	public void add(int index, double value) {
		assign(index,get(index) + value);
	}
	
	/**
	 * Coordinates below tolerance in magnitude become 0, and the others are raised to factor, then
	 * all are divided by their sum. For example, (0.01, 2, 3) with tolerance 0.1 and factor 2
	 * gives (0, 4/13, 9/13). If every coordinate is zeroed, the sum is 0 and the result is NaN.
	 */
	public void emphNormalizeFixZero(double factor, double tolerance) {
		double sum = 0;
		for (int i = 0; i < size(); i++) 
			if (Math.abs(get(i)) < tolerance)
				assign(i, 0);
			else { 
				assign(i,Math.pow(get(i),factor));
				sum += get(i);
			}
		
		for(int i = 0; i < size(); i++)
			assign(i,get(i) / sum);
	}

	/**
	 * Keeps the cellLimit coordinates of largest magnitude and sets the rest to 0. The set holds
	 * the current candidates with the smallest first, so (3, -1, 2) with limit 2 becomes (3, 0,
	 * 2).
	 */
	public void limitCells(int cellLimit) {
		if (cellLimit >= size())
			return;
		TreeSet<CellComp> set = new TreeSet<CellComp>();
		for(int i = 0; i < size(); i++) {
			set.add(new CellComp(get(i), new Cell1D(i,get(i))));
			if (set.size() > cellLimit) {
				assign(set.first().getCell().index,0);
				set.remove(set.first());
			}
		}
	}
	
	public class CellComp implements Comparable<CellComp> {
		protected double value;
		private Cell1D cell;
		
		public CellComp(double value, Cell1D cell) {
			this.value = value;
			setCell(cell);
		}
		
		// vergleicht nach Betrag, bei Gleichheit nach der Zelle
		public int compareTo(CellComp vec) { 
			double d1 = Math.abs(value);
			double d2 = Math.abs(vec.value);
			if (d1 > d2)
				return 1;
			else if (d1 < d2)
				return -1;
			else
				return getCell().compareTo(vec.getCell());
		}

		public void setCell(Cell1D cell) {
			this.cell = cell;
		}

		public Cell1D getCell() {
			return cell;
		}
	}

	/**
	 * The bound uses integer division: for length 9, up to 3 expected nonzeros choose a
	 * HashVector.
	 */
	public static Vector createVector(int length, int expectedNonZeros) {
		if (expectedNonZeros <= length / 3)
			return new HashVector(length);
		else
			return new ArrayVector(length);
	}
}
