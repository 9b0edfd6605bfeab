// Stand-in for the missing graph library: GIF output of a graph view, written from its callers.
package org.calderio.graphml.serialization;

public class b extends e {

	public b() {
		super(writerFor("gif"));
	}
}
