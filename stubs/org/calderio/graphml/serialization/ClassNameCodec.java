// Stand-in for the missing graph library: the form in which class names of embedded values are
// written to graph files, written from its callers. Names are written and read as they are.
package org.calderio.graphml.serialization;

public final class ClassNameCodec {

	private ClassNameCodec() {
	}

	public static String encode(String className) {
		return className;
	}

	public static String decode(String text) {
		return text;
	}
}
