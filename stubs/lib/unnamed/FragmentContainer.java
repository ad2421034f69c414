// Stand-in for AndroidX fragment/lifecycle/arch-core internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class FragmentContainer {
    public void finish() {
    }
}
