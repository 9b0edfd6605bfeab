// Stand-in for the library's circular layouter as the layout card creates it (outside code not in this tree),
// written from its callers; see circular.PartitionedCircularLayouter.
package org.calderio.graphml.p;

import org.calderio.graphml.circular.PartitionedCircularLayouter;

public class a extends PartitionedCircularLayouter {
}
