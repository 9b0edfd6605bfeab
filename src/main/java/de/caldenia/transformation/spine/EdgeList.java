/*
 * Keeps edges in a singly linked chain behind a sentinel head with a null item, so that removing
 * or splicing only ever touches the node before the target. The iterator records that predecessor
 * on each hasNext call, so hasNext must come before every next, and remove unlinks the edge that
 * next just returned.
 */
package de.caldenia.transformation.spine;

public class EdgeList {

    private int size = 0;
    /**
     * While the list is empty, last is the sentinel itself, so addLast always has a node to append
     * after.
     */
    private Container first = new Container(null), last;

    public static class Container {
        final GraphEdge item;
        Container next;

        Container(GraphEdge item) {
            this.item = item;
            next = null;
        }
    }

    public EdgeList() {
        first.next = null;
        last = first;
    }

    public int getSize() {
        return size;
    }

    /**
     * @return <code>true</code> if this list contains no edges, <code>false</code>
     *         otherwise.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    public void addFirst(GraphEdge type) {
        Container cont = new Container(type);
        cont.next = first.next;
        first.next = cont;
        if (size++ == 0) {
            last = cont;
        }
    }

    public void addLast(GraphEdge type) {
        Container cont = new Container(type);
        last.next = cont;
        last = cont;
        size++;
    }

    /**
     * element is the predecessor of the container to unlink, and the iterator passes its prev
     * here.
     */
    public void remove(Container element) {
        Container before = element;
        Container now = before.next;
        if (now != null) {
            before.next = now.next;
            now.next = null;
            if (now == last) {
                last = before;
            }
        }
        size--;
        if (size == 0) {
            last = first;
        }
    }

    /**
     * Links the other list's containers onto this tail without copying them, so both lists share
     * those nodes until the other list is cleared.
     */
    public void add(EdgeList list) {
        if (list.size != 0) {
            last.next = list.first.next;
            last = list.last;
        }
        size += list.size;
    }

    public void clear() {
        first.next = null;
        last = first;
        size = 0;
    }

    public int size() {
        return size;
    }

    public EdgeListIterator iterator() {
        return new EdgeListIterator(this);
    }

    public class EdgeListIterator {
        final EdgeList list;
        Container prev = null;
        Container cur = null;

        private EdgeListIterator(EdgeList list) {
            this.list = list;
            cur = list.first;
        }

        public boolean hasNext() {
            prev = cur;
            return prev.next != null;
        }

        public GraphEdge next() {
            cur = prev.next;
            return cur.item;
        }

        public void remove() {
            // Stepping cur back to prev makes the following hasNext test the container that moved
            // into the removed one's place.
            cur = prev;
            list.remove(prev);
        }

    }

}
