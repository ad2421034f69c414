/*
 * A Function0 whose invoke does one of twelve actions, chosen by kind. target must have the type
 * that kind casts it to; an unknown kind falls through to the surface-invalidation case.
 */
package unnamed;

import android.view.ViewParent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * kind selects what invoke does and what type target must have. A mismatch fails on the cast.
 */
public final class DispatchAction implements Function0 {
    public final int kind;
    public final Object target;

    public DispatchAction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Always creates kind 1, so invoke returns the value field of command. command must also be a
     * CardState, or the cast in invoke fails.
     */
    public DispatchAction(CardCommand command, long j) {
        this.kind = 1;
        this.target = command;
    }

    @Override
    public final Object invoke() {
        Object obj;
        switch (this.kind) {
            // Runs the node's click callback and reports the click as handled by returning TRUE.
            case 0:
                ((ClickableNode) this.target).onClick.invoke();
                return Boolean.TRUE;
            case 1:
                return ((CardState) (CardCommand) this.target).value;
            // A FailedResult state gives null; any other state is returned as a ResultValue.
            case 2:
                obj = ((ResultHolder) this.target).currentState();
                if (!(obj instanceof FailedResult)) {
                    return (ResultValue) obj;
                }
                return null;
            case 3:
                return new StateSnapshot((StateSource) this.target);
            // Saves the holder's current value through its saver. A null value is passed to
            // StateChecks.fail instead of being saved.
            case 4: {
                SaveableHolder holder = (SaveableHolder) this.target;
                ValueSaver saver = holder.saver;
                Object saved = null;
                obj = holder.value;
                if (obj != null) {
                    saved = saver.save(holder, obj);
                } else {
                    StateChecks.fail("Value should be initialized");
                }
                return saved;
            }
            case 5:
                return RangeChecks.resolve((ValueSpec) this.target);
            // Each call adds another LifecycleWatcher observer to the host's lifecycle.
            case 6: {
                LifecycleHost host = (LifecycleScreen) this.target;
                host.lifecycle().addObserver(new LifecycleWatcher(0, host));
                return Unit.INSTANCE;
            }
            // Stores the current insets on the node, together with a MutableInsets copy of the
            // four edges. Both stay null when no insets are set.
            case 7: {
                InsetsNode node = (InsetsNode) this.target;
                Insets insets = (Insets) ReceiverCompat.currentValueOf(node, InsetLocals.LOCAL_INSETS);
                node.insets = insets;
                MutableInsets copy = null;
                if (insets != null) {
                    copy = new MutableInsets(insets.left, insets.top, insets.right, insets.bottom);
                }
                node.resolvedInsets = copy;
                return Unit.INSTANCE;
            }
            case 8:
                return (ViewParent) this.target;
            // Returns the state's value only when the stored size is not the fixed packed constant
            // and is not empty; otherwise null.
            case 9: {
                SizedContainer container = (SizedContainer) this.target;
                MutableValue size = container.size;
                Object result = null;
                if (((SizeValue) size.getValue()).packedValue != 9205357640488583168L && !SizeValue.isEmpty(((SizeValue) size.getValue()).packedValue)) {
                    CardState state = container.state;
                    long packed = ((SizeValue) size.getValue()).packedValue;
                    result = state.value;
                }
                return result;
            }
            // Runs every pending scope's callback once for each element in its changed set, then
            // clears the set. The dispatching flag stops another call from entering while this one
            // runs, and finally resets it even if a callback throws. The outer loop repeats while
            // takeChanges returns true, so changes added during dispatch are handled too.
            case 10: {
                ObserverRegistry registry = (ObserverRegistry) this.target;
                do {
                    synchronized (registry.lock) {
                        if (!registry.dispatching) {
                            registry.dispatching = true;
                            try {
                                ObjectVector pending = registry.pending;
                                Object[] scopes = pending.content;
                                int scopeCount = pending.size;
                                int scopeIndex = 0;
                                while (scopeIndex < scopeCount) {
                                    int group;
                                    ObservedScope scope = (ObservedScope) scopes[scopeIndex];
                                    HashedSet changedSet = scope.changedSet;
                                    Function1 callback = scope.callback;
                                    Object[] elements = changedSet.elements;
                                    long[] metadata = changedSet.metadata;
                                    // last is the index of the final metadata word scanned. With
                                    // three words, last is 1.
                                    int last = metadata.length - 2;
                                    // each metadata word describes eight slots; a low byte under 0x80 marks a used slot
                                    if (last >= 0) {
                                        group = 0;
                                        while (true) {
                                            long entry = metadata[group];
                                            // A word is skipped when all eight of its bytes have
                                            // the high bit set and the low bit clear, since none
                                            // of them can mark a used slot.
                                            if (((((~entry) << 7) & entry) & -9187201950435737472L) != -9187201950435737472L) {
                                                // count is 8 for every word before last and 7 for
                                                // last itself. With last = 1, word 0 scans 8 slots
                                                // and word 1 scans 7.
                                                int count = 8 - ((~(group - last)) >>> 31);
                                                int i = 0;
                                                while (i < count) {
                                                    if ((entry & 255) < 128) {
                                                        // Slot i of word group is element index group × 8 +
                                                        // i; word 1, slot 2 is elements[10].
                                                        callback.invoke(elements[(group << 3) + i]);
                                                    }
                                                    entry >>= 8;
                                                    i++;
                                                }
                                                // Only the last word has fewer than eight slots, so
                                                // this ends the scan after it.
                                                if (count != 8) {
                                                    break;
                                                }
                                            }
                                            if (group == last) {
                                                break;
                                            }
                                            group++;
                                        }
                                    }
                                    // Clearing after the callbacks means each element is handled
                                    // once per dispatch.
                                    changedSet.clear();
                                    scopeIndex++;
                                }
                            } finally {
                                registry.dispatching = false;
                            }
                        }
                    }
                } while (registry.takeChanges());
                return Unit.INSTANCE;
            }
            // Clears the pending callback, then invalidates drawing, the layer and semantics for
            // the node, and returns true.
            default: {
                SurfaceNode surfaceNode = (SurfaceNode) this.target;
                surfaceNode.pendingCallback = null;
                DrawInvalidation.invalidate(surfaceNode);
                SupportUtils.invalidateLayer(surfaceNode);
                Flags.invalidateSemantics(surfaceNode);
                return Boolean.valueOf(true);
            }
        }
    }
}
