// Stand-in for AndroidX activity result registry internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class ResultRegistry {
    public java.util.Map keyToEntry;

    public java.util.ArrayList launchedKeys;

    public java.util.ArrayList pendingKeys;

    public java.util.Map pendingResults;

    public java.util.Map requestCodeToKey;

    public Object launch(int i, int i2, android.content.Intent intent) {
        return null;
    }
}
