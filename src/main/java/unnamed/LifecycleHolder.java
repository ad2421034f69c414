/*
 * Process-wide singleton that acts as a LifecycleProvider for itself. It owns a LifecycleTracker
 * built with this holder and an IndexedTask timer, and keeps counters, a Handler and
 * attached/active flags that both start true.
 */
package unnamed;

import android.os.Handler;

public final class LifecycleHolder implements LifecycleProvider {
    public static final LifecycleHolder INSTANCE = new LifecycleHolder();
    public int depth;
    public Handler handler;
    public int sequence;
    public boolean attached = true;
    public boolean active = true;
    public final LifecycleTracker lifecycleRegistry = new LifecycleTracker(this);
    public final IndexedTask timer = new IndexedTask(8, this);

    @Override
    public final LifecycleTracker provideLifecycle() {
        return lifecycleRegistry;
    }
}
