// Stand-in for Compose / AndroidX fragment/lifecycle/arch-core internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Registry {
    public Object register(String tag, Binding binding) {
        return null;
    }
}
