// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class NodeCursor {
    public Object[] buffer;

    public int index;

    public void reset(Object[] buffer, int size, int index) {
    }
}
