/*
 * Combines the attribute values of several source elements into one value written to a target
 * element. Each option has a display name and its own scratch list: the public combine reads one
 * value per source, passes the list to the protected combine to reduce it, writes the result, then
 * clears the list. Subclasses differ in how they read and write values: as objects, booleans or
 * doubles, or, for fixed options, not at all. getCombineOptions assembles the options that suit an
 * attribute type. The options are static single instances that each reuse one list, so one option
 * must not run two combines at once.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.visualization.mapping.color.DiscreteColoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Operations to combine the attribute values of several sources into the
 * attribute value of one target.
 * 
 * 
 */
public abstract class CombineOption<T> {

	/**
	 * Caps how many "set to" options getCombineOptions adds from the distinct values of the cross
	 * section.
	 */
	private static final int MAX_NUM_SET_TO = 7;

	private final String name;
	/**
	 * Scratch buffer filled in source order by the public combine, handed to the reducing step,
	 * then cleared so the next call starts empty.
	 */
	protected final ArrayList<T> values;

	protected CombineOption(String name) {
		this.name = name;
		this.values = new ArrayList<T>();
	}

	public String toString() {
		return name;
	}

	public abstract <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba);

	/**
	 * Reducing step; it receives the scratch list itself, and some options sort it or remove
	 * entries from it.
	 */
	protected abstract T combine(List<T> items);

	/***********************************************************/

	private static class CombineFixed extends CombineOption<Object> {
		private final Object fixedValue;

		protected CombineFixed(String name, Object fixedValue) {
			super(name);
			this.fixedValue = fixedValue;
		}

		/**
		 * Writes the fixed value whatever the sources hold; for DEFAULT that value is null.
		 */
		public <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba) {
			ba.set(target, fixedValue);
		}

		protected Object combine(List<Object> items) {
			// Fixed options write their value directly and never reach the reducing step.
			throw new UnsupportedOperationException();
		}
	}

	private static abstract class CombineObjects<T> extends CombineOption<T> {
		protected CombineObjects(String name) {
			super(name);
		}

		public <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba) {
			for (A source : sources) {
				// Unchecked cast: the attribute's value type must match T, otherwise the reducing
				// step fails with a ClassCastException.
				values.add((T) aa.get(source));
			}
			ba.set(target, combine(values));
			values.clear();
		}

	}

	private static abstract class CombineBooleans extends CombineOption<Boolean> {
		protected CombineBooleans(String name) {
			super(name);
		}

		public <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba) {
			for (A source : sources) {
				values.add(aa.getBool(source));
			}
			ba.setBool(target, combine(values));
			values.clear();
		}
	}

	private static abstract class CombineNumbers extends CombineOption<Double> {
		protected CombineNumbers(String name) {
			super(name);
		}

		public <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba) {
			for (A source : sources) {
				values.add(aa.getDouble(source));
			}
			ba.setDouble(target, combine(values));
			values.clear();
		}
	}

	/**
	 * Unlike DEFAULT, which writes null, this leaves the target's current value untouched.
	 */
	public static final CombineFixed IGNORE = new CombineFixed("ignore", null) {
		public <A, B> void combine(List<A> sources, B target, AttributeInterface<A> aa, AttributeInterface<B> ba) {
			/* do nothing here */
		}
	};

	/********************************************************************************/

	public static final CombineObjects<Object> DISTINGUISH = new CombineObjects<Object>("distinguish") {
		protected Object combine(List<Object> items) {
			// Keeps the first source's value; with no sources, get(0) throws
			// IndexOutOfBoundsException.
			return items.get(0);
		}

	};

	private static final CombineBooleans AND = new CombineBooleans("and") {
		public Boolean combine(List<Boolean> items) {
			// Starts at true, so an empty list yields true.
			boolean result = true;
			for (Boolean b : items) {
				result &= b;
			}
			return result;
		}
	};
	private static final CombineBooleans OR = new CombineBooleans("or") {
		public Boolean combine(List<Boolean> items) {
			// Starts at false, so an empty list yields false.
			boolean result = false;
			for (Boolean b : items) {
				result |= b;
			}
			return result;
		}
	};
	private static final CombineBooleans XOR = new CombineBooleans("xor") {
		public Boolean combine(List<Boolean> items) {
			boolean result = false;
			for (Boolean b : items) {
				// True when the count of true values is odd, e.g. [true, true, false] gives false.
				result ^= b;
			}
			return result;
		}
	};
	private static final CombineNumbers MIN = new CombineNumbers("min") {
		public Double combine(List<Double> items) {
			// An empty list yields positive infinity.
			double min = Double.POSITIVE_INFINITY;
			for (Double d : items) {
				double value = (double) d;
				if (min > value) {
					min = value;
				}
			}
			return min;
		}
	};
	private static final CombineNumbers MAX = new CombineNumbers("max") {
		public Double combine(List<Double> items) {
			// An empty list yields negative infinity.
			double max = Double.NEGATIVE_INFINITY;
			for (Double d : items) {
				double value = (double) d;
				if (max < value) {
					max = value;
				}
			}
			return max;
		}
	};
	public static final CombineNumbers SUM = new CombineNumbers("sum") {
		public Double combine(List<Double> items) {
			// An empty list yields 0.
			double sum = 0;
			for (Double d : items) {
				sum += d;
			}
			return sum;
		}
	};
	private static final CombineNumbers AVERAGE = new CombineNumbers("mean") {
		public Double combine(List<Double> items) {
			double sum = 0;
			for (Double d : items) {
				sum += d;
			}
			// An empty list gives 0 / 0, which is NaN.
			return sum / items.size();
		}
	};
	private static final CombineNumbers PRODUCT = new CombineNumbers("product") {
		public Double combine(List<Double> items) {
			// An empty list yields 1.
			double product = 1;
			for (Double d : items) {
				product *= d;
			}
			return product;
		}
	};
	private static final CombineObjects<Object> EQUAL = new CombineObjects<Object>("equality") {
		public Object combine(List<Object> items) {
			// True when all values are equal under equals, including when every value is null; an
			// empty list also yields true.
			return new HashSet<Object>(items).size() <= 1;
		}
	};
	private static final CombineFixed DEFAULT = new CombineFixed("default value", null);

	private static final CombineNumbers MEDIAN_NUMERIC = new CombineNumbers("median") {
		@Override
		public Double combine(List<Double> items) {
			// Sorting reorders the scratch list, which is cleared afterwards anyway. For [3, 1, 2,
			// 4]: index 2, even size, so (2 + 3) / 2 = 2.5; for [5, 1, 9]: index 1 gives 5. An
			// empty list skips the even branch because size > 1 fails, and get(0) throws.
			Collections.sort(items);
			int size = items.size();
			int index = size / 2;
			if (size % 2 == 0 && size > 1) {
				// even size so take average of middle two elements
				return (Helper4Attributes.convertToDouble(items.get(index - 1))
						+ Helper4Attributes.convertToDouble(items.get(index))) / 2;
			}
			// odd size
			return items.get(index);
		}
	};

	@SuppressWarnings("unchecked")
	private static final CombineObjects<Comparable> MEDIAN_GENERIC = new CombineObjects<Comparable>("median") {
		public Comparable combine(List<Comparable> items) {
			// Removes every null, one per call, before sorting; for an even count the upper middle
			// is taken, e.g. [a, b, c, d] gives c.
			while (items.remove(null)) {
			}
			Collections.sort(items);
			return items.get(items.size() / 2);
		}
	};

	private static final CombineObjects<String> CAT_STRING = new CombineObjects<String>("concatenate") {
		// Joins non-null strings with single spaces, e.g. ["a", null, "b"] gives "a b";
		// substring(1) drops the leading space added before the first item.
		public String combine(List<String> items) {
			if (items.isEmpty())
				return "";
			StringBuffer sb = new StringBuffer();
			for (String s : items) {
				if (s != null) {
					sb.append(' ').append(s);
				}
			}
			if (sb.length() == 0) {
				return "";
			} else {
				return sb.substring(1);
			}
		}
	};

	public static final CombineObjects<List<Object>> CAT_LISTS = new CombineObjects<List<Object>>("concatenate") {
		@Override
		public List<Object> combine(List<List<Object>> items) {
			// Keeps duplicates and the order of the sources, and skips null lists.
			List<Object> result = new ArrayList<Object>();
			for (List<Object> obs : items) {
				if (obs != null) {
					result.addAll(obs);
				}
			}
			return result;
		}
	};

	@SuppressWarnings("unchecked")
	private static final CombineObjects<List<Comparable>> UNION = new CombineObjects<List<Comparable>>("union") {
		public List<Comparable> combine(List<List<Comparable>> items) {
			// Collects distinct elements from all non-null lists, drops a null element, and
			// returns them sorted.
			Set<Comparable> result = new HashSet<Comparable>();
			for (List<Comparable> list : items) {
				if (list != null) {
					result.addAll(list);
				}
			}
			result.remove(null);
			return convertSetToList(result);
		}
	};
	@SuppressWarnings("unchecked")
	private static final CombineObjects<List<Comparable>> ISECT = new CombineObjects<List<Comparable>>("intersection") {
		public List<Comparable> combine(List<List<Comparable>> items) {
			if (items.isEmpty()) {
				return Collections.emptyList();
			}
			// Starts from the first non-null list; null lists are skipped rather than emptying the
			// result.
			Set<Comparable> result = null;
			for (List<Comparable> list : items) {
				if (list == null) {
					continue;
				}
				// Example: [1, 2, 3], [2, 3], [3, 4] narrows to {3}.
				if (result == null) {
					result = new HashSet<Comparable>(list);
				} else {
					result.retainAll(list);
				}
			}
			if (result == null) {
				return Collections.emptyList();
			}
			result.remove(null);
			return convertSetToList(result);
		}

	};

	/**
	 * Sorts by natural ordering, so all elements must be mutually comparable.
	 */
	private static List<Comparable> convertSetToList(Set<Comparable> set) {
		ArrayList<Comparable> list = new ArrayList<Comparable>(set);
		Collections.sort(list);
		return list;
	}

	private static class FixedCombineOption extends CombineFixed {
		public FixedCombineOption(String valString, Object value) {
			super("set to " + valString, value);
		}
	}

	/**
	 * Order of the result: IGNORE, optional DISTINGUISH, the options for the type category, EQUAL,
	 * DEFAULT, then up to MAX_NUM_SET_TO fixed "set to" options.
	 */
	@SuppressWarnings("unchecked")
	public static <G> List<CombineOption<?>> getCombineOptions(AttributeFactory<AttributeInterface<G>> attFac,
			NetworkSet crossSection, boolean isNodeSet, boolean addDistinguish) {
		List<CombineOption<?>> l = new ArrayList<CombineOption<?>>();
		l.add(IGNORE);
		if (addDistinguish) {
			l.add(DISTINGUISH);
		}
		AttributeStructure.AttributeType attType = attFac.getType();
		if (AttributeStructure.AttributeCategory.Number.contains(attType)) {
			l.add(MIN);
			l.add(MAX);
			l.add(AVERAGE);
			l.add(MEDIAN_NUMERIC);
			l.add(SUM);
			l.add(PRODUCT);
		} else if (AttributeStructure.AttributeCategory.Binary.contains(attType)) {
			l.add(AND);
			l.add(OR);
			l.add(XOR);
		} else if (AttributeStructure.AttributeCategory.Text.contains(attType)) {
			l.add(CAT_STRING);
		} else if (AttributeStructure.AttributeCategory.List.contains(attType)) {
			l.add(CAT_LISTS);
			l.add(UNION);
			l.add(ISECT);
		}

		// Number types already got the numeric median, so the generic one is added only for other
		// simple types; each list holds at most one option named "median".
		if (AttributeStructure.AttributeCategory.Simple.contains(attType)
				&& !AttributeStructure.AttributeCategory.Number.contains(attType)) {
			l.add(MEDIAN_GENERIC);
		}

		l.add(EQUAL);
		l.add(DEFAULT);
		// A null set adds no "set to" options.
		Set<Object> values = crossSection.getDistinctAttributeValues(attFac, isNodeSet);
		if (values != null) {
			Map<String, Object> formattedVals = new HashMap<String, Object>();
			for (Object object : values) {
				// Values are keyed by their formatted label, so values that format alike keep only
				// one entry.
				formattedVals.put(DiscreteColoring.getFormattedString(object), object);
			}
			ArrayList<String> keys = new ArrayList<String>(formattedVals.keySet());
			// Repeated minimum extraction selects the labels in ascending string order, e.g. ten
			// labels yield the seven smallest.
			for (int i = 0; i < MAX_NUM_SET_TO && !keys.isEmpty(); i++) {
				String minimum = findAndRemoveMinimum(keys);
				l.add(new FixedCombineOption(minimum, formattedVals.get(minimum)));
			}
		}
		return l;
	}

	/**
	 * Linear scan with String.compareTo; on ties the first occurrence wins and is removed, so the
	 * list shrinks by one per call.
	 */
	private static String findAndRemoveMinimum(List<String> keys) {
		if (keys.isEmpty()) {
			return null;
		}
		int minIndex = 0;
		String min = keys.get(minIndex);
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			String cur = keys.get(i);
			if (min.compareTo(cur) > 0) {
				minIndex = i;
				min = cur;
			}
		}
		keys.remove(minIndex);
		return min;
	}

}
