// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class HashMapIteratorBase {
    public boolean hasMore;

    public NodeCursor[] path;

    public int pathIndex;

    public HashMapIteratorBase(MapNode mapNode, NodeCursor[] nodeCursorArr) {
    }

    public Object next() {
        return null;
    }

    public void remove() {
    }
}
