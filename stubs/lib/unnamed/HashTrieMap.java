// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class HashTrieMap {
    public static HashTrieMap EMPTY;

    public MapNode root;

    public int size;

    public HashTrieMap(MapNode root, int size) {
    }

    public Object get(Object key) {
        return null;
    }

    public HashTrieMap put(Object key, MapEntryValue value) {
        return null;
    }
}
