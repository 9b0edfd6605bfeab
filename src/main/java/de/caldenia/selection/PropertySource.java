/*
 * Named way to get a value of type T from a graph item within a network. Subclasses do the lookup,
 * and the name also serves as the string form.
 */
package de.caldenia.selection;

import de.caldenia.base.Network;

public abstract class PropertySource<GraphItem, T> {

	private final String name;
	
	protected PropertySource(String name) {
		super();
		this.name = name;
	}
	
	public abstract T getValue(GraphItem gi, Network n);
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
}
