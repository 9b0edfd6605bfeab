// Stand-in for the library's circle layouter used by the dynamic layout (outside code not in this tree), written
// from its callers; puts all nodes on one circle as circular.a does.
package org.calderio.graphml.p;

public class b extends org.calderio.graphml.circular.a {
}
