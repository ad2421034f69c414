// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class HashTrieMap {
    public static HashTrieMap EMPTY;

    public MapNode root;

    public int size;

    public HashTrieMap(MapNode mapNode, int i) {
    }

    public Object get(Object obj) {
        return null;
    }

    public HashTrieMap put(Object obj, MapEntryValue mapEntryValue) {
        return null;
    }
}
