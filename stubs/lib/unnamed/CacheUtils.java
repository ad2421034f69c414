// Stand-in for emoji2 font-loader internals (run at app start by DispatchTask case 3, which finds no font provider and fails quietly): only the members it uses.
package unnamed;

public final class CacheUtils {
    public static void clearEntries(ResourceCache resourceCache, android.util.LongSparseArray longSparseArray) {
    }

    public void onFailed(Throwable throwable) {
    }
}
