// Stand-in for the missing graph library: the form in which class names of embedded values are
// written to graph files, written from its callers. Names are written as they are; reading them
// back is not supported.
package org.calderio.graphml.serialization;

public final class ClassNameCodec {

	private ClassNameCodec() {
	}

	public static String encode(String className) {
		return className;
	}

	/** Embedded class names are not read back. */
	public static String decode(String text) {
		throw new UnsupportedOperationException("embedded class names cannot be read");
	}
}
