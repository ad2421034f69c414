/*
 * Iterator over the keys of a HashMapBuilder trie that supports remove(). The iterator is
 * fail-fast: next checks the map's modCount against the value the iterator last recorded. Removal
 * goes through the map itself, which may restructure the trie. For that reason remove re-walks the
 * path from the new root to the key that followed the removed one, using insert. The path cursors,
 * pathIndex and hasMore are the base iterator state that insert rewrites.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public class MutableHashMapIterator extends HashMapIteratorBase {
    public final HashMapBuilder map;
    public Object currentKey;
    public boolean canRemove;
    public int expectedModCount;

    public MutableHashMapIterator(HashMapBuilder map, NodeCursor[] cursors) {
        super(map.root, cursors);
        this.map = map;
        this.expectedModCount = map.modCount;
    }


    /**
     * Re-positions the cursor path on key, descending one trie level per call. At depth d the
     * shift is 5*d, so depth 2 consumes hash bits from shift 10. Past 30 bits (depth 7 gives shift
     * 35), the node is a collision node searched linearly.
     */
    public final void insert(int hash, MapNode mapNode, Object key, int depth) {
        int shift = depth * 5;
        NodeCursor[] cursors = this.path;
        if (shift > 30) {
            NodeCursor cursor = cursors[depth];
            Object[] buffer = mapNode.buffer;
            // In a collision node the cursor covers the whole buffer. Keys sit at even indices, so
            // the scan steps by 2 to skip the paired values.
            cursor.reset(buffer, buffer.length, 0);
            while (true) {
                NodeCursor current = cursors[depth];
                if (Range.areEqual(current.buffer[current.index], key)) {
                    this.pathIndex = depth;
                    return;
                } else {
                    cursors[depth].index += 2;
                }
            }
        } else {
            // The bit for this level's 5-bit hash segment picks either an inline entry (in
            // dataMap) or a child node.
            int bit = 1 << HashBits.indexSegment(hash, shift);
            if (mapNode.hasEntryAt(bit)) {
                int keyIndex = mapNode.entryKeyIndex(bit);
                // The cursor limit is twice the number of inline entries, because each entry takes
                // a key slot and a value slot.
                cursors[depth].reset(mapNode.buffer, Integer.bitCount(mapNode.dataMap) * 2, keyIndex);
                this.pathIndex = depth;
                return;
            }
            int nodeIndex = mapNode.nodeIndex(bit);
            MapNode child = mapNode.nodeAtIndex(nodeIndex);
            // The parent's cursor is left at the child's index, so the base iterator can resume
            // there after the child is exhausted.
            cursors[depth].reset(mapNode.buffer, Integer.bitCount(mapNode.dataMap) * 2, nodeIndex);
            insert(hash, child, key, depth + 1);
        }
    }

    @Override
    public final Object next() {
        // A structural change not made through this iterator's remove() is detected here.
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (!hasMore) {
            Throw.noSuchElement();
            return null;
        }
        NodeCursor cursor = this.path[this.pathIndex];
        // The key is captured before the base class advances, so remove() knows which key was
        // returned last.
        this.currentKey = cursor.buffer[cursor.index];
        this.canRemove = true;
        return super.next();
    }

    @Override
    public final void remove() {
        // Each next() allows exactly one remove(). A second remove without another next() throws
        // IllegalStateException.
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        boolean more = this.hasMore;
        HashMapBuilder builder = this.map;
        if (more) {
            if (!more) {
                Throw.noSuchElement();
                return;
            }
            // The key under the cursor is the one next() would return. It is saved before removal
            // so the path can be rebuilt to point at it afterwards.
            NodeCursor cursor = this.path[this.pathIndex];
            Object nextKey = cursor.buffer[cursor.index];
            Object removedKey = this.currentKey;
            CardCommand.asMutableMap(builder).remove(removedKey);
            // Re-position the path on the key that followed the removed one.
            insert(nextKey != null ? nextKey.hashCode() : 0, builder.root, nextKey, 0);
        } else {
            Object removedKey = this.currentKey;
            CardCommand.asMutableMap(builder).remove(removedKey);
        }
        this.currentKey = null;
        this.canRemove = false;
        // Taking over the map's new modCount keeps this iterator's own removal from tripping the
        // check in next().
        this.expectedModCount = builder.modCount;
    }
}
