// Stands in for Compose runtime's Updater (set, init) applied to the current node, and foundation's Spacer.
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Applies properties to the node UiComposer is building. The nodes are rebuilt on every pass, so
 * every value is set, changed or not.
 */
public final class NodeUpdater {

    public static void set(UiComposer composer, NodeSetter setter, Object value) {
        setter.set(composer.currentNode(), value);
    }

    public static void setKeyHash(UiComposer composer, Object keyHash, NodeSetter setter) {
        setter.set(composer.currentNode(), keyHash);
    }

    /** The init step; a new UiNodeHolder needs none. */
    public static void init(UiComposer composer, NodeInitializer initializer) {
    }

    /** Adds an empty view sized by modifier (a UiModifier; its weight shares the free height). */
    public static void spacer(UiComposer composer, Object modifier) {
        View spacer = new View(composer.context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, ((UiModifier) modifier).weight));
        composer.emit(spacer);
    }
}
