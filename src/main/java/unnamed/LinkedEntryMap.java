/*
 * Holds a linked sequence of map entries from head to tail, counted by size, and derives equality,
 * hash and text form by walking it with SafeIterator. Each call to iterator() registers the new
 * iterator in watchers, a WeakHashMap, so an entry there drops once its iterator is no longer
 * reachable.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    public IteratorNode head;
    public IteratorNode tail;
    /**
     * Keys are the iterators created by iterator(); weak keys let each one be collected after its
     * caller drops it.
     */
    public final WeakHashMap watchers;
    public int size;

    public LinkedEntryMap() {
        this.watchers = new WeakHashMap();
        this.size = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap other = (LinkedEntryMap) obj;
        // Sizes are compared first, so maps with different counts fail without any walk.
        if (this.size != other.size) {
            return false;
        }
        // Both sides are walked in step; a null entry matches only null, and any other entry must
        // accept the other side's entry through equals.
        Iterator<Map.Entry> it = iterator();
        Iterator<Map.Entry> otherIt = other.iterator();
        while (true) {
            SafeIterator safeIterator = (SafeIterator) it;
            if (!safeIterator.hasNext()) {
                break;
            }
            SafeIterator otherIterator = (SafeIterator) otherIt;
            if (!otherIterator.hasNext()) {
                return false;
            }
            Map.Entry next = (Map.Entry) safeIterator.next();
            Object otherNext = otherIterator.next();
            if (next == null && otherNext != null) {
                return false;
            }
            if (next != null && !next.equals(otherNext)) {
                return false;
            }
        }
        // This side is exhausted once the loop ends, so true is returned only if the other side is
        // exhausted too.
        if (((SafeIterator) it).hasNext() || ((SafeIterator) otherIt).hasNext()) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        Iterator<Map.Entry> it = iterator();
        // The hash is the sum of the entry hash codes, as Map.hashCode defines it, and int
        // overflow simply wraps.
        int hash = 0;
        while (true) {
            SafeIterator safeIterator = (SafeIterator) it;
            if (!safeIterator.hasNext()) {
                return hash;
            }
            hash += ((Map.Entry) safeIterator.next()).hashCode();
        }
    }

    @Override
    public final Iterator iterator() {
        // Each call starts a fresh iterator from head to tail, so equals, hashCode and toString
        // each register one as well.
        SafeIterator safeIterator = new SafeIterator(this.head, this.tail, 0);
        this.watchers.put(safeIterator, Boolean.FALSE);
        return safeIterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator<Map.Entry> it = iterator();
        while (true) {
            SafeIterator safeIterator = (SafeIterator) it;
            if (safeIterator.hasNext()) {
                sb.append(((Map.Entry) safeIterator.next()).toString());
                // A separator is added only when another entry follows, so two entries print as
                // "[" + first + ", " + second + "]" and an empty map prints as "[]".
                if (safeIterator.hasNext()) {
                    sb.append(", ");
                }
            } else {
                sb.append("]");
                return sb.toString();
            }
        }
    }
}
