// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class SizeValue {
    public long packedValue;

    public static boolean isEmpty(long j) {
        return false;
    }
}
