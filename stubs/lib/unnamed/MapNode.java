// Stand-in for Compose / okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MapNode {
    public Object[] buffer;

    public int dataMap;

    public boolean hasEntryAt(int bit) {
        return false;
    }

    public int entryKeyIndex(int bit) {
        return 0;
    }

    public int nodeIndex(int bit) {
        return 0;
    }

    public MapNode nodeAtIndex(int nodeIndex) {
        return null;
    }

    public MapNode remove(int hash, int shift, MiscUtils key) {
        return null;
    }
}
