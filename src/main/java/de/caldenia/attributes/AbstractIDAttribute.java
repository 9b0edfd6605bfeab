/*
 * Keeps a unique integer ID for each node or edge of a network's graph. When graph events report a
 * node or edge creation, the next value of a counter that starts at 1 is stored for the new item,
 * and a comparator over the stored IDs orders items for the sorted views. Before initialize runs,
 * setFrom may, once, replace every ID with distinct values copied from another attribute and move
 * the counter past the largest of them. initialize then notifies the listeners queued by
 * addInitializeListener, and from then on every public mutator throws
 * UnsupportedOperationException.
 */
package de.caldenia.attributes;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;

/**
 * <p>
 * The AttributeID records an identifier with every node or edge. The value of this
 * attribute must be unique for every item and this condition must be enforced
 * in all methods modifying this attribute.
 * </p> */
abstract class AbstractIDAttribute<GraphItem, Map extends DataMap> extends NodeEdgeAttribute<GraphItem, Map> implements IDAttribute<GraphItem>, GraphListener {

    /**
     * if true, the name of this attribute will be renamable
     */
    public static final boolean IS_VISIBLE = Mediator.DEVEL_MODE;

    /**
     * internal name
     */
    private static final String ID_ATTRIBUTE_NAME = "caldenia_internal_id";

    /**
     * public name
     */
    @Deprecated
    public static final String NAME = "id";
    
    /**
     * Message for setFrom when IDs were already copied once or the attribute is initialized.
     */
    private static final String SET_TWICE = "cannot set ID twice, or after initialization";
    private static final String CANNOT_MODIFY = "cannot modify the id attribute";
    private static final String DESCRIPTION = "the internal id (visible in DEVEL_MODE only!)";
    

    /**
     * Supplies the network and graph, fires the value pre/post events around setFrom's bulk write,
     * and tells rename which names are taken.
     */
    protected final NodeEdgeAttributeManager<GraphItem> manager;
    private final Network net;
    /**
     * Orders items by their stored ID; items with equal IDs compare as 0.
     */
    private final Comparator<GraphItem> comparator;
    
    /**
     * Next ID to hand out: advanced by getNextID and reset by setFrom to one past the largest
     * copied ID.
     */
    private int nextID = 1;
    
    /**
     * wasSet turns true after a successful setFrom and initialized after initialize; either one
     * makes setFrom throw.
     */
    private boolean wasSet, initialized;
    /**
     * Listeners waiting for initialize; set to null once it has run, so later adds are answered at
     * once instead.
     */
    private List<IDAttributeInitializedListener<GraphItem>> initListeners = new LinkedList<IDAttributeInitializedListener<GraphItem>>();

    /**
     * creates a new AttributeID object and assigns the supplied manager and
     * datamap.
     * 
     * @param d
     *            the registered datamap acting as id's
     */
    AbstractIDAttribute(NodeEdgeAttributeManager<GraphItem> manager, Map d, AttributeScope scope) {
        super(/*FIXME this cast should not be necessary*/manager, d, ID_ATTRIBUTE_NAME, AttributeType.Integer, null, scope);
        this.manager = /*FIXME see above*/manager;
        net = this.manager.getNetwork();
        // Calls the superclass directly because this class's own setDescription throws.
        super.setDescription(DESCRIPTION);
        comparator = new Comparator<GraphItem>() {
            @Override
            public int compare(GraphItem o1, GraphItem o2) {
                // Integer.compare avoids the overflow that subtracting two IDs could cause.
                return Integer.compare(map.getInt(o1), map.getInt(o2));
            }
        };
        // Checked only with assertions enabled: IDs count up from 1 from this point on, so no node
        // should exist yet.
        assert net.getGraph2D().nodeCount() == 0; //id attribute assumes fresh graph
    }
    
    public abstract void onGraphEvent(GraphEvent e);

    /**
     * super.set is needed because this class's set throws. Only creation events assign an ID;
     * other event types are ignored. Example: after three creations the items hold 1, 2 and 3, and
     * nextID is 4.
     */
    protected void handleGraphEvent(GraphEvent e) {
        GraphItem obj = (GraphItem) e.getData();
        switch (e.getType()) {
            case GraphEvent.NODE_CREATION:
            case GraphEvent.EDGE_CREATION:
                super.set(obj, getNextID());
                break;
        }
    }

    /**
     * Sorts the list from getAllItems in place by ID and wraps it in a SortedSet view whose add,
     * remove and clear throw; range queries become index ranges found by binary search.
     */
    public SortedSet<GraphItem> getSortedItems() {
        final List<GraphItem> items = getAllItems();
        items.sort(comparator);
        return new SortedSet<GraphItem>() {
            
            /**
             * finds set element classes first index
             */
            private int findSmallestIndex(GraphItem item) {
                // binarySearch relies on items being sorted with this same comparator, which was
                // done above.
                int i = Collections.binarySearch(items, item, comparator);
                // On a miss, binarySearch returns -(insertion point)-1, so -i-1 is the first index
                // with a larger ID. Example: IDs [1,3,5] searched for 4 give -3, so index 2. On a
                // hit, the loop below steps left past equal IDs to reach the first one.
                if (i < 0) return -i-1; //not found, return insert point
                while (i > 0 && comparator.compare(item, items.get(i-1)) == 0) i--;
                return i;
            }
            
            // View of the sorted list's index range [start, end); its subSet, headSet and tailSet
            // results stay inside that range.
            class SubSet implements SortedSet<GraphItem> {
                private int start, end;
                
                public SubSet(int start, int end) {
                    this.start = start;
                    this.end = end;
                }

                public int size() {
                    return end - start;
                }

                public boolean isEmpty() {
                    return size() == 0;
                }

                public boolean contains(Object o) {
                    // The end > 0 and start < items.size() guards keep items.get in range. The ID
                    // bounds test uses only the range's ends, and items.contains then scans the
                    // whole list for membership.
                    return start < items.size() &&
                      comparator.compare((GraphItem)o, items.get(start)) >= 0 &&
                      end > 0 &&
                      comparator.compare((GraphItem)o, items.get(end-1)) <= 0 &&
                      items.contains(o);
                }

                public Iterator<GraphItem> iterator() {
                    // The unmodifiable wrapper makes the iterator's remove throw, so the backing
                    // list cannot change through it.
                    return Collections.unmodifiableList(items.subList(start, end)).iterator();
                }

                public Object[] toArray() {
                    return items.subList(start, end).toArray();
                }

                @SuppressWarnings("unchecked")
                public <T> T[] toArray(T[] a) {
                    return items.subList(start,end).toArray(a);
                }

                public boolean add(GraphItem e) {
                    throw new UnsupportedOperationException();
                }

                public boolean remove(Object o) {
                    throw new UnsupportedOperationException();
                }

                public boolean containsAll(Collection<?> c) {
                    // Checks each element through the range-aware contains, not the whole list.
                    for (Object o : c) if (!contains(o)) return false;
                    return true;
                }

                public boolean addAll(Collection<? extends GraphItem> c) {
                    throw new UnsupportedOperationException();
                }

                public boolean retainAll(Collection<?> c) {
                    throw new UnsupportedOperationException();
                }

                public boolean removeAll(Collection<?> c) {
                    throw new UnsupportedOperationException();
                }

                public void clear() {
                    throw new UnsupportedOperationException();
                }

                public Comparator<? super GraphItem> comparator() {
                    return comparator;
                }


                public SortedSet<GraphItem> subSet(GraphItem fromElement, GraphItem toElement) {
                    // Clamps the found indices to this view's range, so a wider request never goes
                    // past it.
                    return new SubSet(Math.max(start, findSmallestIndex(fromElement)), Math.min(end, findSmallestIndex(toElement)));
                }

                public SortedSet<GraphItem> headSet(GraphItem toElement) {
                    return new SubSet(start, Math.min(end, findSmallestIndex(toElement)));
                }

                public SortedSet<GraphItem> tailSet(GraphItem fromElement) {
                    return new SubSet(Math.max(start, findSmallestIndex(fromElement)), end);
                }

                public GraphItem first() {
                    return items.get(start);
                }

                public GraphItem last() {
                    return items.get(end-1);
                }
                
            }

            public int size() {
                return items.size();
            }

            public boolean isEmpty() {
                return items.isEmpty();
            }

            public boolean contains(Object o) {
                // Checks membership with a linear equals scan of the list, not with the
                // comparator.
                return items.contains(o);
            }

            public Iterator<GraphItem> iterator() {
                return Collections.unmodifiableList(items).iterator();
            }

            public Object[] toArray() {
                return items.toArray();
            }

            @SuppressWarnings("unchecked")
            public <T> T[] toArray(T[] a) {
                return items.toArray(a);
            }

            public boolean add(GraphItem e) {
                throw new UnsupportedOperationException();
            }

            public boolean remove(Object o) {
                throw new UnsupportedOperationException();
            }

            public boolean containsAll(Collection<?> c) {
                return items.containsAll(c);
            }

            public boolean addAll(Collection<? extends GraphItem> c) {
                throw new UnsupportedOperationException();
            }

            public boolean retainAll(Collection<?> c) {
                throw new UnsupportedOperationException();
            }

            public boolean removeAll(Collection<?> c) {
                throw new UnsupportedOperationException();
            }

            public void clear() {
                throw new UnsupportedOperationException();
            }

            public Comparator<? super GraphItem> comparator() {
                return comparator;
            }

            public SortedSet<GraphItem> subSet(GraphItem fromElement, GraphItem toElement) {
                // from is inclusive and to is exclusive by ID. Example: with IDs [1,3,5],
                // subSet(item 3, item 5) covers indices 1 to 2, which is just the item with ID 3.
                return new SubSet(findSmallestIndex(fromElement), findSmallestIndex(toElement));
            }

            public SortedSet<GraphItem> headSet(GraphItem toElement) {
                return new SubSet(0, findSmallestIndex(toElement));
            }

            public SortedSet<GraphItem> tailSet(GraphItem fromElement) {
                return new SubSet(findSmallestIndex(fromElement), items.size());
            }

            public GraphItem first() {
                return items.get(0);
            }

            public GraphItem last() {
                return items.get(items.size()-1);
            }
        };
    }

    public abstract GraphItem[] getSortedArray();
    
    /**
     * Same comparator the sorted views use, so callers can order items consistently with them.
     */
    public Comparator<GraphItem> getIDComparator() {
        return comparator;
    }

    /**
     * the id entries cannot be modified.
     */
    public boolean isWriteable() {
        // Always false, whatever setWriteable was given.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.caldenia.attributes.IDAttribute#initialize()
     */
    public void initialize() {
        // Repeated calls return at once, so listeners are notified at most once.
        if (initialized) return;
        initialized = true;
        // Notifies in the order listeners were added, then drops the list so that later add and
        // remove calls take the initialized path.
        for (IDAttributeInitializedListener<GraphItem> l : initListeners) l.initialized(this);
        initListeners = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.caldenia.attributes.IDAttribute#addInitializeListener(de.caldenia.attributes
     * .IDAttributeInitializedListener)
     */
    public void addInitializeListener(IDAttributeInitializedListener<GraphItem> l) {
        // Once initialized, the listener is called right away and not stored.
        if (initialized) l.initialized(this);
        else initListeners.add(l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.caldenia.attributes.IDAttribute#removeInitializeListener(de.caldenia.attributes
     * .IDAttributeInitializedListener)
     */
    public void removeInitializeListener(IDAttributeInitializedListener<GraphItem> l) {
        // The null check is needed because initialize discards the list.
        if (initListeners != null) initListeners.remove(l);
    }

    private int getNextID() {
        // Post-increment: returns the current value, then advances; the first call returns 1.
        return nextID++;
    }

    /**
     * picks a name not yet used by the manager, trying suffixes starting at 2
     */
    void rename() {
        String name = ID_ATTRIBUTE_NAME;
        // Tries the base name, then base_2, base_3 and so on, because ++i increments before
        // appending. Example: with base and base_2 taken, base_3 is chosen.
        for (int i=1; manager.isAttribute(name); name = ID_ATTRIBUTE_NAME+"_"+ ++i) ;
        setName(name);
    }

    @Override
    public void setName(String name) {
        // Outside DEVEL_MODE, renaming is silently ignored.
        if (Mediator.DEVEL_MODE) super.setName(name);
    }
    
    public boolean wasSet() {
        return wasSet;
    }

    /**
     * Validates all values into a temporary graph map before writing any of them, so a duplicate
     * returns false and leaves the current IDs unchanged. A null attr returns false, and attr ==
     * this returns true without setting wasSet.
     */
    public boolean setFrom(Attribute<GraphItem> attr) {
        if (wasSet || initialized) throw new UnsupportedOperationException(SET_TWICE);
        if (attr == null) return false;
        if (attr == this) return true;
        
        GraphItem[] nodes = getSortedArray();
        // Tracks the largest copied ID, starting from 1. Example: copied IDs 4, 7 and 2 give next
        // 7 and nextID 8.
        int next = 1;
        Set<Integer> ids = new HashSet<Integer>();
        Graph2D g = net.getGraph2D();

        DataMap defer;
        // Any scope other than NODE gets an edge map.
        if (scope == AttributeScope.NODE) defer = g.createNodeMap();
        else defer = g.createEdgeMap();
        
        for (GraphItem obj : nodes) {
            int i = attr.getInt(obj);
            if (ids.contains(i)) {
                // The temporary map is disposed on the duplicate path as well as after the copy.
                disposeMap((Map)defer);
                return false;
            }
            ids.add(i);
            defer.setInt(obj, i);
            if (i > next) next = i;
        }
        nextID = next + 1;
        
        // The finally block makes sure the post event fires even if a write throws partway
        // through.
        manager.fireAttributeValuePreEvent();
        try {
            // Writes straight to the underlying map, bypassing this class's setters, which throw.
            for (GraphItem obj : nodes) map.set(obj, defer.get(obj));
        } finally {
            manager.fireAttributeValuePostEvent();
        }
        
        disposeMap((Map)defer);
        // Records that IDs were copied and returns true.
        return wasSet = true;
    }

    @Deprecated
    public boolean setFrom(final DataMap d) {
        // Wraps the raw map as an Integer attribute and delegates, so the same uniqueness check
        // applies.
        return setFrom(new DataWeightMap(getManager(), AttributeType.Integer, d));
    }

    public void set(final DataMap d) {
        // Turns a false result (duplicate IDs) into an exception; a second call still throws
        // UnsupportedOperationException from setFrom.
        if (!setFrom(d)) throw new IllegalArgumentException("non-unique values for id");
    }

    /**
     * Writes each item's array index into map, leaving the IDs alone. Example: [a, b, c] maps to
     * 0, 1 and 2.
     */
    public static <GraphItem>
        void getPositionMap(GraphItem[] nodes, DataMap map) {
        for (int i=0; i<nodes.length; i++) {
            map.setInt(nodes[i], i);
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// everything is read-only of course:
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void remove() {
        throw new UnsupportedOperationException("attempt to remove the ID attribute");
    }

    public void setType(AttributeType type) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }
    
    public void set(Object e, Object o) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }

    public void setBool(Object e, boolean o) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }

    public void setDouble(Object e, double o) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }
    
    public void setInt(Object e, int o) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }

    public void setDefaultValue(Object o) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }

    /**
     * Throws here, which is why the constructor calls super.setDescription.
     */
    public void setDescription(String desc) {
        throw new UnsupportedOperationException(CANNOT_MODIFY);
    }
    
    @Deprecated
    public abstract int getPosition(GraphItem obj);

}
