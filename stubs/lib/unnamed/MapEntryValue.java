// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MapEntryValue {
    public Object next;

    public Object previous;

    public MapEntryValue(Object previous, Object next) {
    }
}
