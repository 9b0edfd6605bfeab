package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;

import java.util.Comparator;

import org.calderio.graphml.h.p;

public class PosComparator implements Comparator {
    protected AttributeInterface<p> pos;

    public PosComparator(AttributeInterface<p> pos) {
        this.pos = pos;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Objects that are not both p compare as equal to anything, so they keep their order in a
        // stable sort.
        if (((obj1 instanceof p)) && ((obj2 instanceof p))) {
            p v1 = (p) obj1;
            p v2 = (p) obj2;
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
