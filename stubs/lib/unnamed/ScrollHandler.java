// Stand-in for RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ScrollHandler extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {
    public ScrollHandler(int i, FastScrollerDecoration fastScrollerDecoration) {
    }
}
