// Stands in for Compose UI's ComposeUiNode.Companion: the node constructor, init step and property setters.
package unnamed;

/**
 * The operations UiComposer applies to layout nodes.
 */
public final class NodeOps {
    public static final NodeFactory CONSTRUCTOR = new NodeFactory();
    public static final NodeInitializer INIT_NODE = new NodeInitializer();
    public static final NodeSetter SET_MEASURE_POLICY = new NodeSetter(0);
    public static final NodeSetter SET_LOCALS = new NodeSetter(1);
    public static final NodeSetter SET_KEY_HASH = new NodeSetter(2);
    public static final NodeSetter SET_MODIFIER = new NodeSetter(3);
}
