/*
 * Orders Node objects ascending by their integer pos attribute; if either argument is not a Node,
 * the pair compares as equal.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;

import java.util.Comparator;

import org.calderio.graphml.h.Node;

public class PosComparator implements Comparator {
    protected AttributeInterface<Node> pos;

    /**
     * The attribute is read on each comparison, so later changes to it affect the order.
     */
    public PosComparator(AttributeInterface<Node> pos) {
        this.pos = pos;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        if (((obj1 instanceof Node)) && ((obj2 instanceof Node))) {
            Node v1 = (Node) obj1;
            Node v2 = (Node) obj2;
            if (pos.getInt(v1) < pos.getInt(v2)) {
                return -1;
            } else if (pos.getInt(v1) > pos.getInt(v2)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
