/*
 * Stores a collection as one "value" child element per item and loads it back, passing each item
 * to the item serializer given at construction. Subclasses choose the concrete collection through
 * createCollection: ListDeSerializer uses an ArrayList and SetDeSerializer uses a HashSet. Loading
 * is all-or-nothing, so a single item that loads as null turns the whole result into null.
 */
package de.caldenia.gui.tabs.option.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public abstract class CollectionDeSerializer<L extends Collection<T>, T> extends
		CaldeniaOptionItemDeSerializer<L> {

	static final String LIST_ELEMENT_NAME = "value";
	private final CaldeniaOptionItemDeSerializer<T> itemSerializer;

	public CollectionDeSerializer(CaldeniaOptionItemDeSerializer<T> itemSerializer) {
		this.itemSerializer = itemSerializer;
	}

	@Override
	public L loadFromXML(Element element) {
		try {
			// A new collection is made on each call, so separate loads never share or add to one
			// instance.
			Collection<T> list = createCollection();
			for (Element e : getNamedChildren(element, LIST_ELEMENT_NAME)) {
				T value = itemSerializer.loadFromXML(e);
				if (value == null) {
					// one undeserializable value influences the whole list
					return null;
				}

				list.add(value);
			}
			return (L) list;
		} catch (ClassCastException e) {
			return null;
		}
	}

	protected abstract L createCollection();

	@Override
	public void storeToXML(Element element, L collection) {
		for (T v : collection) {
			// create new list element for the value
			Element e = createNamedChild(element, LIST_ELEMENT_NAME);
			itemSerializer.storeToXML(e, v);
		}
	}

	public static class ListDeSerializer<T> extends CollectionDeSerializer<List<T>, T> {

		public ListDeSerializer(CaldeniaOptionItemDeSerializer<T> itemSerializer) {
			super(itemSerializer);
		}

		@Override
		protected List<T> createCollection() {
			return new ArrayList<T>();
		}

	}

	public static class SetDeSerializer<T> extends CollectionDeSerializer<Set<T>, T> {

		public SetDeSerializer(CaldeniaOptionItemDeSerializer<T> itemSerializer) {
			super(itemSerializer);
		}

		@Override
		protected Set<T> createCollection() {
			// A HashSet merges equal items, so two equal stored values load as one element and the
			// stored order follows set iteration.
			return new HashSet<T>();
		}

	}

}
