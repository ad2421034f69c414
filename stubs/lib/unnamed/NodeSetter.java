// Stands in for Compose UI's ComposeUiNode.Set* property setters.
package unnamed;

/**
 * Sets one property of a layout node, chosen by kind: 0 measure policy (the gravity of its
 * children), 1 composition locals, 2 compound key hash, 3 modifier. Locals and key hash have no
 * Android counterpart and are not kept.
 */
public final class NodeSetter {
    public final int kind;

    public NodeSetter(int kind) {
        this.kind = kind;
    }

    public final void set(UiNodeHolder node, Object value) {
        switch (kind) {
            case 0:
                node.setGravity(((LayoutPolicy) value).gravity);
                return;
            case 3:
                node.modifier = (UiModifier) value;
                return;
            default:
                return;
        }
    }
}
