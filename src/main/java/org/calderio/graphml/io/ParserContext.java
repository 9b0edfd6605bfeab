/*
 * Holds per-parse state: a stack of objects being built, helper objects keyed by Class, and
 * string-keyed properties. Subclasses supply the error handler and the attribute values of the
 * element being read.
 */
package org.calderio.graphml.io;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public abstract class ParserContext {

	private LinkedList stack;
	private HashMap objects;
	private HashMap properties = new HashMap();

	protected ParserContext() {
		stack = new LinkedList();
		objects = new HashMap();
	}

	public void push(Object value) {
		stack.addLast(value);
	}

	public void pop() {
		stack.removeLast();
	}

	public List getStack() {
		return stack;
	}

	/**
	 * Throws NoSuchElementException on an empty stack, as does pop, so pushes and pops must stay
	 * balanced.
	 */
	public Object peek() {
		return stack.getLast();
	}

	public Object getObject(Class clazz) {
		return objects.get(clazz);
	}

	public void putObject(Class key, Object value) {
		objects.put(key, value);
	}

	public abstract ErrorHandler getErrorHandler();

	public abstract String getAttributeValue(String name);

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Returns the entry just below the top: for stack [a, b, c], listIterator(2).previous() yields
	 * b. Needs at least two entries, otherwise an exception is thrown.
	 */
	public Object peekPrevious() {
		return stack.listIterator(stack.size() - 1).previous();
	}

	public interface ResourceRegistry {

		Object resolve(String resourceId, NodeParser parser, ParserContext ctx);

		void register(Node n);
	}

	public interface NodeParser {
		Object parse(Node n, ParserContext ctx);
	}

}
