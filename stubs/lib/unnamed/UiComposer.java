// Stands in for Compose runtime's Composer (ComposerImpl) together with ComponentActivity.setContent. No
// Compose renderer is served, so this one turns each layout node into an Android view (UiNodeHolder) inside a
// host ViewGroup; remembered values live in a plain slot list that outlives the passes.
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * Builds a composable content lambda into a host ViewGroup. Each pass (setContent) clears the host
 * and builds the views afresh, so inserting is true throughout a pass and nothing is skipped;
 * remembered values and change checks read the slots in order and keep them for the next pass.
 */
public final class UiComposer {
    public final Context context;
    public final ViewGroup host;
    public final ChangeWriter changeWriter = new ChangeWriter();
    public long compoundKey;
    public boolean inserting;
    private final ArrayList<Object> slots = new ArrayList<>();
    private int slotIndex;
    private final ArrayDeque<Long> groupKeys = new ArrayDeque<>();
    private final ArrayDeque<UiNodeHolder> nodes = new ArrayDeque<>();
    private final LocalMap locals = new LocalMap();
    private final SaveableRegistry registry = new SaveableRegistry();

    public UiComposer(ViewGroup host) {
        this.context = host.getContext();
        this.host = host;
    }

    /**
     * Shows content (a composable lambda taking the composer and its change flags) in host,
     * replacing what host showed. Call it again with a new lambda to redraw; the composer is kept
     * as host's tag, so remembered values carry over.
     */
    public static void setContent(ViewGroup host, Function2 content) {
        UiComposer composer = (UiComposer) host.getTag();
        if (composer == null) {
            composer = new UiComposer(host);
            host.setTag(composer);
        }
        composer.compose(content);
    }

    /** One pass: rebuilds host's views from content, then runs the queued side effects. */
    public final void compose(Function2 content) {
        host.removeAllViews();
        slotIndex = 0;
        compoundKey = 0;
        inserting = true;
        content.invoke(this, 0);
        inserting = false;
        changeWriter.changeList.operations.runAll();
    }

    /** Whether a composable body runs; the views are rebuilt on every pass, so it always does. */
    public final boolean shouldRun(int changed, boolean run) {
        return true;
    }

    /** Nothing is skipped here (see shouldRun). */
    public final void skipToGroupEnd() {
    }

    public final void startGroup(int key) {
        groupKeys.push(compoundKey);
        compoundKey = Long.rotateLeft(compoundKey, 3) ^ key;
    }

    /** Starts a node group; createNode or useNode then opens the node. */
    public final void startNode() {
        startGroup(125);
    }

    public final void createNode(NodeFactory factory) {
        nodes.push(factory.create(context));
    }

    /** Reuses the node of the last pass; the views are rebuilt on every pass, so a new one is made. */
    public final void useNode() {
        createNode(NodeOps.CONSTRUCTOR);
    }

    /** Ends a group; for a node group (node true) the node is finished and added to its parent. */
    public final void end(boolean node) {
        if (node) {
            emit(nodes.pop().toView());
        }
        compoundKey = groupKeys.pop();
    }

    /** The node being built. */
    public final UiNodeHolder currentNode() {
        return nodes.peek();
    }

    /** Adds view to the node being built, or to the host outside any node. */
    public final void emit(View view) {
        if (nodes.isEmpty()) {
            host.addView(view);
        } else {
            nodes.peek().addView(view);
        }
    }

    public final LocalMap currentLocals() {
        return locals;
    }

    /** The value of a composition local: the host's Configuration or the saveable registry. */
    public final Object consume(Object local) {
        if (local == AndroidLocals.CONFIGURATION) {
            return context.getResources().getConfiguration();
        }
        return registry;
    }

    /** The next slot's value; EmptyHolder.EMPTY for a slot not written yet. */
    public final Object rememberedValue() {
        if (slotIndex == slots.size()) {
            slots.add(EmptyHolder.EMPTY);
        }
        return slots.get(slotIndex++);
    }

    /** Writes value into the slot rememberedValue read last. */
    public final void updateRememberedValue(Object value) {
        slots.set(slotIndex - 1, value);
    }

    /** Whether value is not the same instance as in its slot of the last pass; keeps value. */
    public final boolean changedInstance(Object value) {
        if (rememberedValue() == value) {
            return false;
        }
        updateRememberedValue(value);
        return true;
    }

    /** Whether value differs from its slot of the last pass; keeps value. */
    public final boolean changed(String value) {
        return changedValue(value);
    }

    /** Whether value differs from its slot of the last pass; keeps value. */
    public final boolean changedInt(int value) {
        return changedValue(value);
    }

    private boolean changedValue(Object value) {
        if (value.equals(rememberedValue())) {
            return false;
        }
        updateRememberedValue(value);
        return true;
    }
}
