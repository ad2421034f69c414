// Stand-in for RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ViewSupport {
    public static java.util.WeakHashMap viewMap;

    public static java.util.WeakHashMap views;
}
