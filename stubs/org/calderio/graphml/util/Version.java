// Stand-in for the missing graph library: the library's version, written into GML files, written
// from its callers.
package org.calderio.graphml.util;

public final class Version {

	private Version() {
	}

	/** The implementation version from the jar manifest, or "1.0" when there is none. */
	public static String getVersionString() {
		String v = Version.class.getPackage() == null ? null : Version.class.getPackage().getImplementationVersion();
		return v == null ? "1.0" : v;
	}
}
