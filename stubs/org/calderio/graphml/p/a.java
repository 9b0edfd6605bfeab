// Stand-in for the library's circular layouter as the layout card creates it (outside code not in this tree),
// written from its callers; see circular.a.
package org.calderio.graphml.p;

public class a extends org.calderio.graphml.circular.a {
}
