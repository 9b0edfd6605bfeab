package de.teltadex.algo.math.linalg;

import de.teltadex.algo.math.linalg.generic.MatrixAdapter;
import de.teltadex.algo.math.linalg.generic.Vector;
import de.teltadex.algo.math.linalg.generic.VectorAdapter;
import de.teltadex.algo.math.linalg.vectors.ArrayVector;
import de.teltadex.algo.math.linalg.vectors.UnitVector;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;

/**
 * Eigenvektor-Iteration
 * 
 * Diese Klasse implementiert die Potenzmethode auf beliebigen Matrizen.
 * Gegeben wird hierbei immer eine Matrix M, sowie ein Skalar s und ein
 * Offset o. Ermittelt wird ein Eigenvektor v der Matrix (sM + oId) zum
 * betragsgrößten Eigenwert, wobei v zu allen Vektoren in orthogonalizeTo
 * orthogonal gehalten wird. Der zugehörige Eigenwert von M ergibt sich
 * mit getEV().
 */
public class PowerIteration {
	private ItemList orthogonalizeTo = new ItemList();
	private double scalar = 1, offset = 0, tolerance = 0.05;
	private VectorAdapter scalarProduct = null;
	private MatrixAdapter matrix = null;
	private ArrayVector currentVector = null;
	/**
	 * Holds Double.MAX_VALUE until the first run, so getEV before any run returns a meaningless
	 * value.
	 */
	private double lambda = Double.MAX_VALUE;
		
	/**
	 * Only matrix is checked for null. orthogonalizeTo may be null, and adjust then only
	 * normalizes.
	 */
	private PowerIteration(MatrixAdapter matrix, double scaler, double offset,
			double tolerance, VectorAdapter scalarProduct, ItemList orthogonalizeTo) {
		if (matrix == null)
			throw new NullPointerException();
		this.matrix = matrix;
		this.tolerance = tolerance;
		this.scalar = scaler;
		this.offset = offset;
		this.scalarProduct = scalarProduct;
		this.orthogonalizeTo = orthogonalizeTo;
	}
	
	/**
	 * erzeugt eine neue Iteration auf der transformierten Matrix
	 * M' = (matrix * scaler + Einheitsmatrix * offset)
	 * @param matrix Ausgangsmatrix, deren Eigenvektor berechnet wird
	 * @param scaler Skalierungsfaktor der Matrix
	 * @param offset zusätzlicher Offset
	 * @param tolerance Toleranz für Abbruchbedingung
	 * @param scalarProduct das Skalarprodukt
	 * @param orthogonalizeTo Vektoren, zu denen orthogonalisiert wird
	 * @param startVector Startvektor als Auftakt zur Iteration
	 */
	public PowerIteration(MatrixAdapter matrix, double scaler, double offset,
			double tolerance, VectorAdapter scalarProduct, ItemList orthogonalizeTo, VectorAdapter startVector) {
		this(matrix, scaler, offset, tolerance, scalarProduct, orthogonalizeTo);
		currentVector = new ArrayVector(startVector);
	}
	
	public PowerIteration(MatrixAdapter matrix, double scaler, double offset, 
			double tolerance, VectorAdapter scalarProduct, ItemList orthogonalizeTo, 
			boolean random) {
		this(matrix, scaler, offset, tolerance, scalarProduct, orthogonalizeTo);
		currentVector = getInitialVector(random);
	}
	
	/**
	 * The random start draws each coordinate from [-1, 1). A failed run can then be repeated from
	 * a different vector.
	 */
	private ArrayVector getInitialVector(boolean random) {
		if (!random)
			return new ArrayVector(new UnitVector(matrix.columns(), 1));
		else {
			ArrayVector v = new ArrayVector(matrix.columns());
			v.assignRandom(-1, 1);
			return v;			
		}
	}
	
	/**
	 * Sucht den Eigenvektor mit höchstens der gegebenen Anzahl an Iterationen
	 * @param iterations maximale Anzahl an Iterationen
	 * @return ob die Suche nach dem Eigenvektor erfolgreich war
	 */
	public boolean run(int iterations) {
		// The start vector is orthogonalized and normalized first, so every comparison below is
		// between unit vectors under scalarProduct.
		adjust(currentVector);
		ArrayVector current = new ArrayVector(currentVector.size());
		current.assign(currentVector);
		iterate(current);
		// The product of the last normalized vector with its image approximates the dominant
		// eigenvalue of (scalar * M + offset * Id).
		lambda = currentVector.scalarProduct(current, scalarProduct);
		adjust(current);
		// The coordinates are compared directly. If the sign alternates each step (negative
		// dominant eigenvalue), the run never counts as found, and scalar and offset can shift the
		// spectrum to avoid this.
		boolean found = current.equals(currentVector, tolerance);
		int counter = 0;
		// With iterations 0, only the initial comparison decides the result.
		while (counter < iterations && !found) {
			currentVector.assign(current);
			iterate(current);
			lambda = currentVector.scalarProduct(current, scalarProduct);
			adjust(current);
			found = current.equals(currentVector, tolerance);
			counter++;
		}
		// lambda is recomputed after one more multiplication. The resulting current vector is not
		// stored.
		iterate(current);
		lambda = currentVector.scalarProduct(current, scalarProduct);
		return found;
	}
	
	/**
	 * ersetzt v durch (scalar * M * v + offset * v)
	 * 
	 * @param v der zu iterierende Vektor
	 */
	private void iterate(Vector v) {
		// Keeps v before the multiplication, because mult overwrites v and the offset term needs
		// the old value.
		ArrayVector state = new ArrayVector(v.getArray());
		matrix.mult(v, v);
		v.scale(scalar);
		v.add(state, offset);
	}
	
	/**
	 * orthogonalisiert einen Vektor zu allen im Attribut orthogonalizeTo
	 * vermerkten Vektoren und normiert ihn danach.
	 * 
	 * @param v der anzupassende Vektor
	 */
	private void adjust(Vector v) {
		if (orthogonalizeTo != null) {
			ItemCursor it = orthogonalizeTo.cursor();
			while (it.ok()) {
				v.ortho((VectorAdapter) it.current(), scalarProduct);
				it.next();
			}
		}
		if (v.length(scalarProduct) == 0)
			throw new IterationFailedException("Iteration failed - try again");
		v.norm(scalarProduct);
	}
	
	/**
	 * @return aktueller Eigenvektor
	 */
	public Vector getCurrent() {
		return currentVector;
	}
	
	/**
	 * @return der zur aktuellen Iteration gefundene Eigenwert
	 */
	public double getEV() {
		// This undoes the transformation. For example, scalar -1, offset 10 and lambda 7 give (7 -
		// 10) / -1 = 3.
		return (lambda - offset) / scalar;
	}
	
	public double getLambda() {
		return lambda;
	}
	
	/**
	 * The finished eigenvector joins the orthogonalization list, so the next run converges to a
	 * different eigenvector.
	 */
	private void prepareNextRunHelper(ArrayVector vec) {
		if (orthogonalizeTo == null)
			orthogonalizeTo = new ItemList();
		orthogonalizeTo.add(currentVector);
		currentVector = vec;
	}
		
	public void prepareNextRun(VectorAdapter startVector) {
		prepareNextRunHelper(new ArrayVector(startVector));
	}

	public void prepareNextRun(boolean start) {
		prepareNextRunHelper(getInitialVector(start));
	}

	public void reset(VectorAdapter v) {
		resetHelper(new ArrayVector(v));
	}
	
	public void reset(boolean start) {
		resetHelper(getInitialVector(start));
	}
	
	/**
	 * Unlike prepareNextRun, this leaves the orthogonalization list unchanged. A failed run is
	 * restarted this way.
	 */
	private void resetHelper(ArrayVector v) {
		currentVector = v;
	}
}
