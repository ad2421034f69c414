// Stands in for Compose UI's ComposeUiNode.Constructor: a new layout node.
package unnamed;

import android.content.Context;

/**
 * Makes the Android view of a new layout node.
 */
public final class NodeFactory {

    public final UiNodeHolder create(Context context) {
        return new UiNodeHolder(context);
    }
}
