// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Scope {
    public boolean shouldRun(int i, boolean z) {
        return false;
    }

    public void skipGroup() {
    }
}
