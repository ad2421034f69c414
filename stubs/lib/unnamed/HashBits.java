// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class HashBits {
    public static int indexSegment(int hash, int shift) {
        return 0;
    }
}
