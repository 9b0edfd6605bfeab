/*
 * A read-only pair of two values whose types are independent.
 */
package de.caldenia.util;

public interface Pair<T1, T2> {

	public T1 getFirst();

	public T2 getSecond();
}
