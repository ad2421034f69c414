// Stand-in for Compose / RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ExecutionFrame {
    public int count;

    public Object positions;

    public Object getObject(int i) {
        return null;
    }

    public Object argument(int i) {
        return null;
    }
}
