package de.teltadex.algo.math;

/**
 * ein Interface für eine Methode, die Werte transformiert
 */
public interface Transformation<T> {
	/**
	 * Returns the transformed counterpart of d, which has the same type T.
	 */
	public T transform(T d);
}
