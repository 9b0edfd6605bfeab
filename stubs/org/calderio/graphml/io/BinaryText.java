// Stand-in for the missing graph library: the text form of binary values embedded in graph files,
// written from its callers (Base64).
package org.calderio.graphml.io;

import java.util.Base64;

public final class BinaryText {

	private BinaryText() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
