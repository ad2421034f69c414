/*
 * A mutable holder with no behaviour: an enabled switch, eight FingerprintSlot references, two
 * CacheEntry references and a listener, all public.
 */
package unnamed;

public final class ScanState {
    public boolean enabled;
    public FingerprintSlot first;
    public FingerprintSlot second;
    public FingerprintSlot third;
    public FingerprintSlot fourth;
    public FingerprintSlot fifth;
    public FingerprintSlot sixth;
    public FingerprintSlot seventh;
    public FingerprintSlot eighth;
    public CacheEntry cacheA;
    public CacheEntry cacheB;
    public Listener listener;
}
