/*
 * Maps an unordered pair of keys to a value using nested HashMaps, so (a, b) and (b, a) name the
 * same entry. Each pair is stored under one order only. put and remove look for the reversed order
 * first, then the given one, and remove drops an inner map once it empties. Iteration yields the
 * values of all inner maps.
 */
package de.caldenia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BiFunction;

public class HashMap2DUnsorted<KeyType, ValueType> implements
		Iterable<ValueType> {

	/**
	 * Maps an outer key to its inner map; a pair lives in map[first][second] for whichever order
	 * it was first stored in.
	 */
	private HashMap<KeyType, HashMap<KeyType, ValueType>> map;

	public HashMap2DUnsorted() {
		map = new HashMap<KeyType, HashMap<KeyType, ValueType>>();
	}

	public void clear() {
		map = new HashMap<KeyType, HashMap<KeyType, ValueType>>();

	}

	public boolean containsKey(KeyType key1, KeyType key2) {
		return containsKeyInOrder(key1, key2) || containsKeyInOrder(key2, key1);
	}

	/**
	 * Returns key1 if the pair is stored as (key1, key2), key2 if it is stored reversed, and null
	 * otherwise.
	 */
	public KeyType getFirstKey(KeyType key1, KeyType key2) {
		if (map.containsKey(key1) && map.get(key1).containsKey(key2)) {
			return key1;
		} else if (map.containsKey(key2) && map.get(key2).containsKey(key1)) {
			return key2;
		} else {
			return null;
		}
	}

	private boolean containsKeyInOrder(KeyType  key1, KeyType  key2) {
		return map.containsKey(key1) && map.get(key1).containsKey(key2);
	}

	private ValueType getInOrder(KeyType  key1, KeyType  key2) {
		return map.get(key1).get(key2);
	}

	public void put(KeyType key1, KeyType key2, ValueType val) {
		// Reusing the reversed slot keeps one entry per pair: put(a, b, 1) then put(b, a, 2)
		// overwrites map[a][b] with 2.
		if (containsKeyInOrder(key2, key1)) {
			map.get(key2).put(key1, val);
		} else {
			if (containsKeyInOrder(key1, key2)) {
				map.get(key1).put(key2, val);
			} else {
				if (!map.containsKey(key1)) {
					map.put(key1,
							new HashMap<KeyType, ValueType>());
				}
				map.get(key1).put(key2, val);
			}
		}
	}

	public ValueType computeIfAbsent(final KeyType key1, final KeyType key2, final BiFunction<? super KeyType,? super KeyType, ? extends ValueType> mappingFunction) {
		// Looks for a non-null value in reversed order first. Otherwise it looks up or computes
		// the value under key1 then key2, creating key1's inner map if needed.
		final HashMap<KeyType, ValueType> intermediateMap = map.get(key2);
		if (intermediateMap != null) {
			final ValueType v = intermediateMap.get(key1);
			if (v != null) {
				return v;
			}
		}
		return map.computeIfAbsent(key1, (k1) -> new HashMap<KeyType, ValueType>()).computeIfAbsent(key2, (k2) -> mappingFunction.apply(key1,k2));
	}

	public ValueType get(KeyType  key1, KeyType  key2) {
		if (containsKeyInOrder(key1, key2)) {
			return getInOrder(key1, key2);
		} else if (containsKeyInOrder(key2, key1)) {
			return getInOrder(key2, key1);
		}
		return null;
	}

	public ValueType remove(KeyType  key1, KeyType  key2) {
		ValueType v;
		if (containsKeyInOrder(key2, key1)) {
			HashMap<KeyType, ValueType> m = map.get(key2);
			v = m.remove(key1);
			if (m.isEmpty()) {
				map.remove(key2);
			}
		} else {
			if (containsKeyInOrder(key1, key2)) {
				HashMap<KeyType, ValueType> m = map.get(key1);
				v = m.remove(key2);
				if (m.isEmpty()) {
					map.remove(key1);
				}
			} else {
				v = null;
			}
		}

		return v;

	}

	@Override
	public Iterator<ValueType> iterator() {
		return new FlatIterator();
	}

	/**
	 * Returns the live inner map of one outer key, which holds only the pairs stored with that key
	 * first; null if there is none.
	 */
	HashMap<KeyType, ValueType> getIntermediateHashMap(final KeyType key) {
		return map.get(key);
	}

	private class FlatIterator implements Iterator<ValueType> {

		Iterator<HashMap<KeyType, ValueType>> map1It;
		Iterator<ValueType> map2It;
		HashMap<KeyType, ValueType> map2;

		public FlatIterator() {
			map1It = map.values().iterator();

			useNextCollection();
		}

		private void useNextCollection() {
			while (map1It.hasNext()) {
				map2 = map1It.next();
				map2It = map2.values().iterator();
				if (map2It.hasNext()) {
					return;
				}
			}
			map2It = null;
		}

		@Override
		public boolean hasNext() {
			return map2It != null && map2It.hasNext();
		}

		@Override
		public ValueType next() {
			// Once exhausted, next returns null instead of throwing.
			if (map2It == null) {
				return null;
			} else {
				ValueType toReturn = map2It.next();
				if (!map2It.hasNext()) {
					useNextCollection();
				}
				return toReturn;
			}
		}

		@Override
		public void remove() {
			// removal through the iterator is not supported
		}

	}

}
