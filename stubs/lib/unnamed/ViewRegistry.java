// Stands in for androidx.core.view.ViewCompat's static view map (sViewPropertyAnimatorMap), which the
// first commit reads as a leftover of ViewCompat's class initialiser; nothing is stored in it.
package unnamed;

import java.util.WeakHashMap;

/** One weak map of views under the two names the callers read. */
public final class ViewRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap();
    public static final WeakHashMap views = viewMap;

    private ViewRegistry() {
    }
}
