// Stand-in for the library's circle layouter used by the dynamic layout (outside code not in this tree), written
// from its callers; puts all nodes on one circle as circular.PartitionedCircularLayouter does.
package org.calderio.graphml.p;

import org.calderio.graphml.circular.PartitionedCircularLayouter;

public class b extends PartitionedCircularLayouter {
}
