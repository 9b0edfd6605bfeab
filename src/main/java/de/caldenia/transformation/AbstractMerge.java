package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * algorithm for merging nodes (or edges). Uses {@link CombineOption}s in order
 * to know how to handle the case where different entities should be merged
 * together. Provides some attribute merges, so that for example multiplicities
 * can be computed or lists of all attribute values that were combined away.
 */
public abstract class AbstractMerge<GraphItem> extends TransformationAlgorithm {
	/**
	 * setOptions stores the caller's map itself, so entries added in doTransformation (SUM,
	 * CAT_LISTS) show up in that map too.
	 */
	protected Map<String, CombineOption<?>> options;

	private ArrayList<AttributeInterface<GraphItem>> distinguishList;
	private List<String> collectedAttributes;
	private String multiplicityAttribute;
	private String collectSuffix;

	protected <T> void mergeAttributes(List<GraphItem> group, GraphItem combi) {
		AttributeManager<GraphItem> mgr = getAttributeManager(network);

		// Iterates over a snapshot of the attributes present when merging starts.
		List<AttributeInterface<?>> attributes = new ArrayList<AttributeInterface<?>>(
				mgr.getAttributes().size());
		attributes.addAll(mgr.getAttributes());

		for (AttributeInterface<?> a : attributes) {
			// Attributes with no option, or with IGNORE, keep whatever value combi already has.
			// Each attribute is passed as both source and target.
			if (options.containsKey(a.getName())) {
				CombineOption combine = options.get(a.getName());
				if (combine != CombineOption.IGNORE) {
					combine.combine(group, combi, a, a);
				}
			}
		}

	}

	protected abstract AttributeManager<GraphItem> getAttributeManager(Network net);

	/**
	 * @param combinationOptions maps a name of an attribute to the
	 *            {@link CombineOption} that should be used in order to combine
	 *            the attributes when entities of the network are merged.
	 */
	public final void setOptions(Map<String, CombineOption<?>> combinationOptions) {
		options = combinationOptions;
	}

	/**
	 * Compares two {@link GraphItem}s by value, but only by looking at
	 * attributes that are marked DISTINGUISH. Attributes not marked DISTINGUISH
	 * are ignored.
	 */
	protected int compare(GraphItem a, GraphItem b) {
		// distinguishList is only filled in doTransformation. Its order follows options.keySet()
		// and sets the sort priority. Non-null values must be mutually Comparable.
		for (AttributeInterface<GraphItem> attr : distinguishList) {

			Comparable o1 = (Comparable) attr.get(a);
			Comparable o2 = (Comparable) attr.get(b);
			if (o1 == null && o2 == null) {
				// null values are not distinguished, go on with the next attribute
			} else if (o1 == null) {
				// A null sorts before any non-null value.
				return -1;
			} else if (o2 == null) {
				return 1;
			} else {
				int c = o1.compareTo(o2);
				if (c != 0) {
					return c;
				}
			}
		}

		return 0;
	}

	protected Comparator<GraphItem> getComparator() {
		return new Comparator<GraphItem>() {
			@Override
			public int compare(GraphItem o1, GraphItem o2) {
				return AbstractMerge.this.compare(o1, o2);
			}

		};
	}

	/**
	 * the multiplicity attribute is the attribute of the result into which the
	 * number of merged {@link GraphItem}s should be stored. Will be set after
	 * {@link #doTransformation()}.
	 */
	public void setMultiplicityAttribute(String multiplicityAttribute) {
		this.multiplicityAttribute = multiplicityAttribute;
	}

	public void setCollectSuffix(String suffix) {
		collectSuffix = suffix;
	}

	public List<String> getCollectedAttributes() {
		return collectedAttributes;
	}

	public String getMultiplicityAttribute() {
		return multiplicityAttribute;
	}

	@Override
	protected final void doTransformation() {
		// for sanity…
		if (options == null) {
			options = new HashMap<String, CombineOption<?>>();
		}

		// multiplicity first, so that it exists to be used in category
		// collection
		if (multiplicityAttribute != null) {
			createMultiplicity(network, multiplicityAttribute);
		}

		if (collectSuffix != null) {
			collectedAttributes = createCollectAttributes(network, collectSuffix);
		} else {
			collectedAttributes = Collections.<String> emptyList();
		}

		// Rebuilt on each run. Collected list attributes carry CAT_LISTS, never DISTINGUISH, so
		// they never split groups.
		distinguishList = new ArrayList<AttributeInterface<GraphItem>>();
		for (String attr : options.keySet()) {
			if (options.get(attr) == CombineOption.DISTINGUISH) {
				distinguishList.add(getAttributeManager(network).getAttribute(attr));
			}
		}

		doMerge();
	}

	private final List<String> createCollectAttributes(Network net, String suffix) {
		AttributeManager<GraphItem> mngr = getAttributeManager(net);

		List<AttributeInterface<GraphItem>> existingAttr = new ArrayList<AttributeInterface<GraphItem>>(
				mngr.getAttributes());
		List<String> result = new ArrayList<String>();

		for (AttributeInterface<GraphItem> attr : existingAttr) {

			// Only non-list attributes get a collected list counterpart.
			if (!AttributeStructure.AttributeCategory.List.contains(attr.getType())) {
				String collectedName = attr.getName() + suffix;
				AttributeStructure.AttributeType listType = attr.getType().getListOfType();

				if (mngr.isAttribute(collectedName)
						&& mngr.getAttribute(collectedName).getType() == listType) {
					// only add collected attribute if no attribute of that list
					// type exists with that name yet
				} else if (options.get(attr.getName()) == CombineOption.DISTINGUISH) {
					// distinguished attributes are not collected
				} else {
					AttributeInterface<GraphItem> collectedAttr = mngr.createAttribute(
							collectedName, listType);
					result.add(collectedAttr.getName());
					// Each item starts with a one-element list of its own value, or an empty list
					// for null, which CAT_LISTS then combines on merge.
					options.put(collectedAttr.getName(), CombineOption.CAT_LISTS);
					for (GraphItem gi : mngr.getAllItems()) {
						Object v = attr.get(gi);
						ArrayList<Object> col = new ArrayList<Object>(1);
						if (v != null) {
							col.add(v);
						}
						collectedAttr.set(gi, col);
					}
				}
			}
		}

		return result;
	}

	private final void createMultiplicity(Network net, String multAttrName) {
		AttributeManager<GraphItem> mngr = getAttributeManager(net);
		// An existing numeric attribute keeps its values. Otherwise a new Integer attribute
		// defaulting to 1 is created, so a merge of three fresh items sums to 3.
		if (!mngr.isAttribute(multAttrName)
				|| !AttributeStructure.AttributeCategory.Number.contains(((AttributeInterface<?>) mngr
						.getAttribute(multAttrName)).getType())) {
			mngr.createAttribute(multAttrName, AttributeStructure.AttributeType.Integer, 1);
		}
		// Always SUM, replacing any option the caller gave for this name.
		options.put(multAttrName, CombineOption.SUM);
	}

	/**
	 * Call to start the merge-transformation. Will collect a list of all
	 * {@link GraphItem}s (provided by method {@link #getItems()} ) and then
	 * finds groups among these elements in which elements are equal by means of
	 * {@link #compare(Object, Object)} and calls for each such group the method
	 * {@link #doMerge(List)}.
	 */
	protected void doMerge() {
		Comparator<GraphItem> comparator = getComparator();

		ArrayList<GraphItem> l = getItems();

		// Sorting puts equal items next to each other, so one pass finds all groups. This relies
		// on compare being consistent. The list from getItems is sorted in place.
		Collections.sort(l, comparator);

		List<GraphItem> same = new ArrayList<GraphItem>();

		GraphItem last = null;
		for (GraphItem n : l) {
			if (last != null) {
				if (comparator.compare(n, last) != 0) {
					doMerge(same);
					// The same list object is reused, so doMerge(List) must not keep a reference
					// to it.
					same.clear();
				}
			}
			last = n;
			same.add(n);
		}
		// Flushes the last group. With no items, doMerge(List) is never called.
		if (!same.isEmpty()) {
			doMerge(same);
		}
	}

	/**
	 * @return a list of the {@link GraphItem}s which will be merged during
	 *         transformation
	 */
	protected abstract ArrayList<GraphItem> getItems();

	/**
	 * Override {@link #doMerge(List)} in subclass to implement the merging
	 * process of the collection of elements that are regarded equal
	 * (w.r.t.{@link #compare(Object, Object)}).
	 * 
	 * @param same
	 *            list of elements that should be merged into one element and
	 *            whose information should be combined/retained.
	 */
	protected abstract void doMerge(List<GraphItem> same);
}
