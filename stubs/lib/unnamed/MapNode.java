// Stand-in for Compose / okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MapNode {
    public Object[] buffer;

    public int dataMap;

    public boolean hasEntryAt(int i) {
        return false;
    }

    public int entryKeyIndex(int i) {
        return 0;
    }

    public int nodeIndex(int i) {
        return 0;
    }

    public MapNode nodeAtIndex(int i) {
        return null;
    }

    public MapNode remove(int i, int i2, MiscUtils miscUtils) {
        return null;
    }
}
