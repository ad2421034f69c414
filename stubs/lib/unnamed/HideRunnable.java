// Stand-in for RecyclerView internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class HideRunnable implements java.lang.Runnable {
    public HideRunnable(int i, FastScrollerDecoration fastScrollerDecoration) {
    }

    @Override
    public void run() {
    }
}
