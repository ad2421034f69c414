// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class PaddingState implements State {
    public float bottom;

    public float left;

    public float right;

    public boolean rtlAware;

    public float top;
}
