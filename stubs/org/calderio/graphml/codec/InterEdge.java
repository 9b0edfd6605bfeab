// Stand-in for the missing graph library: an edge between nodes of different nested graphs as
// written to GML (paths of its end nodes and the id of the edge that stands for it), written from
// its callers.
package org.calderio.graphml.codec;

public class InterEdge {

	private final String sourcePath;
	private final String targetPath;
	private final int representative;

	public InterEdge(String sourcePath, String targetPath, int representative) {
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.representative = representative;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public int getRepresentative() {
		return representative;
	}
}
