// Stand-in for AndroidX fragment/lifecycle/arch-core internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ActivityContext {
    public android.view.ViewGroup container;

    public android.view.ViewGroup containerView;

    public android.view.View view;
}
