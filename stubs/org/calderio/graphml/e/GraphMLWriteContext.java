// Stand-in for the missing graph library: the state of a GraphML write (which graph and element is
// being written), handed to output handlers, written from its callers.
package org.calderio.graphml.e;

import java.util.ArrayList;
import java.util.List;

public class GraphMLWriteContext {

	private final ArrayList stack = new ArrayList();

	/**
	 * The graphs and the element being written, innermost last. The graph of an element is the
	 * entry below it.
	 */
	public List getObjectStack() {
		return stack;
	}

	public void push(Object o) {
		stack.add(o);
	}

	public void pop() {
		stack.remove(stack.size() - 1);
	}

	/** The element (or graph) being written. */
	public Object getCurrentObject() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The graph that holds the element being written. */
	public Object getCurrentContainer() {
		return stack.size() < 2 ? null : stack.get(stack.size() - 2);
	}
}
