// Stand-in for the missing graph library: GIF output of a graph view, written from its callers.
package org.calderio.graphml.serialization;

public class GIFIOHandler extends ImageIoOutputHandler {

	public GIFIOHandler() {
		super(writerFor("gif"));
	}
}
