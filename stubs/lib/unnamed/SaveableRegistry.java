// Stands in for Compose runtime-saveable's SaveableStateRegistry. UiComposer keeps remembered values across
// passes itself, and nothing is saved into the activity's instance state, so there is never a value to restore.
package unnamed;

import java.util.HashMap;

/**
 * Values saved under a key, handed back once.
 */
public final class SaveableRegistry {
    private final HashMap<String, Object> restored = new HashMap<>();

    /** The value saved under key, removed from the registry; null when there is none. */
    public final Object consumeRestored(String key) {
        return restored.remove(key);
    }
}
