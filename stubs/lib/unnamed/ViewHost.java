// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ViewHost extends android.view.View {
    public ViewHost(android.content.Context context) {
        super(context);
    }

}
