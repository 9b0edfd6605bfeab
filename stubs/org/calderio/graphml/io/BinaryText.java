// Stand-in for the missing graph library: the text form of binary values embedded in graph files,
// written from its callers. Only writing is supported.
package org.calderio.graphml.io;

import java.util.Base64;

public final class BinaryText {

	private BinaryText() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Embedded binary values are not read back. */
	public static byte[] decode(String text) {
		throw new UnsupportedOperationException("embedded binary values cannot be read");
	}
}
