// Stand-in for the missing graph library: data provider key for the section (row/column) of each
// node in a partition grid layout, written from its caller (grid.PartitionGridLayouter).
package org.calderio.graphml.sections;

public final class SectionKeys {

	public static final Object SECTION_KEY = "org.calderio.graphml.sections.SectionKeys.SECTION_KEY";

	private SectionKeys() {
	}
}
