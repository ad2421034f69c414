// Stand-in for AndroidX activity result registry internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class CallbackEntry {
    public ResultCallback callback;
}
