// Stand-in for AndroidX activity result registry / Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ResultHolder {
    public Object value;

    public Object currentState() {
        return null;
    }
}
