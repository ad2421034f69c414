// Stands in for Compose runtime-saveable's LocalSaveableStateRegistry: the key UiComposer.consume
// answers with its SaveableRegistry.
package unnamed;

/**
 * Composition-local key of the saveable-state registry.
 */
public final class RegistryLocals {
    /** The key for the composer's SaveableRegistry. */
    public static final Object LOCAL_REGISTRY = new RegistryLocals();
}
