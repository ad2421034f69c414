// Stands in for Compose runtime's Composer.Companion, which holds the Empty slot marker.
package unnamed;

/**
 * Holds the empty-slot marker that UiComposer.rememberedValue returns for a new slot.
 */
public final class EmptyHolder {
    public static final EmptyValue EMPTY = new EmptyValue();
}
