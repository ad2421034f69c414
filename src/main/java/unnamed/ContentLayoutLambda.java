/*
 * Builds a card-style screen as a two-argument callback that takes a composer and an int of change
 * flags. Kind 0 lays out the screen directly: a full-size box, a column whose maximum width
 * depends on the screen width, the header, then the action buttons. Below 600 dp the actions sit
 * in a scrollable column whose scroll state is restored from the saveable registry. Kind 1 wraps
 * each DeviceStepRunnable as a Function0 reference, remembers it in the composer, and hands all of
 * them to CardCommand.content. Both kinds return Unit and skip all work when the composer says the
 * group can be skipped.
 */
package unnamed;

import android.content.res.Configuration;

import com.zoiot.app.R;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.CallableReference;

/**
 * Holds one of two parameter sets, chosen by constructor: kind 0 stores Function0 callbacks and
 * kind 1 stores DeviceStepRunnable callbacks. invoke casts the fields back according to kind, so
 * the fields must always match the constructor that set kind.
 */
public final class ContentLayoutLambda implements Function2 {
    /**
     * Fixed by the constructor, never changed: 0 for the Function0 constructor, 1 for the
     * DeviceStepRunnable one; invoke uses it to choose the branch and the casts.
     */
    public final int kind;
    /**
     * Kind 0 casts this back to String, which its constructor guarantees; kind 1 only calls
     * toString on it.
     */
    public final CharSequence title;
    public final boolean enabled;
    /**
     * The five action fields are typed Object so that both constructors can share them; their real
     * type is Function0 for kind 0 and DeviceStepRunnable for kind 1.
     */
    public final Object headerAction;
    public final Object headerSecondaryAction;
    public final Object primaryAction;
    public final Object secondaryAction;
    public final Object footerAction;

    /**
     * Each callback is stored as given, with no null check; invoke later passes them on to
     * CardCommand.
     */
    public ContentLayoutLambda(String title, boolean enabled, Function0 headerAction, Function0 headerSecondaryAction, Function0 primaryAction, Function0 secondaryAction, Function0 footerAction) {
        this.kind = 0;
        this.title = title;
        this.enabled = enabled;
        this.headerAction = headerAction;
        this.headerSecondaryAction = headerSecondaryAction;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.footerAction = footerAction;
    }

    /**
     * Same layout as the kind 0 constructor, but the callbacks are runnables; invoke turns each
     * one into a Function0 before it is used.
     */
    public ContentLayoutLambda(String title, boolean enabled, DeviceStepRunnable headerAction, DeviceStepRunnable headerSecondaryAction, DeviceStepRunnable primaryAction, DeviceStepRunnable secondaryAction, DeviceStepRunnable footerAction) {
        this.kind = 1;
        this.title = title;
        this.enabled = enabled;
        this.headerAction = headerAction;
        this.headerSecondaryAction = headerSecondaryAction;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.footerAction = footerAction;
    }

    /**
     * composerArg must be a UiComposer and changedArg a boxed Integer; any other type fails at the
     * cast. The result is always Unit.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The fields are copied into locals once, so both branches read the same values.
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        boolean defaultRun = false;
        // rememberedValue returns this sentinel when nothing is stored yet; each remember block
        // below compares against it to decide whether to build a fresh value.
        EmptyValue empty = EmptyHolder.EMPTY;
        Object footerAction = this.footerAction;
        Object secondaryAction = this.secondaryAction;
        Object primaryAction = this.primaryAction;
        Object headerSecondaryAction = this.headerSecondaryAction;
        Object headerAction = this.headerAction;
        CharSequence title = this.title;
        switch (kind) {
            case 0:
                {
                    String text = (String) title;
                    Function0 onHeaderAction = (Function0) headerAction;
                    Function0 onHeaderSecondaryAction = (Function0) headerSecondaryAction;
                    Function0 onPrimaryAction = (Function0) primaryAction;
                    Function0 onSecondaryAction = (Function0) secondaryAction;
                    Function0 onFooterAction = (Function0) footerAction;
                    UiComposer composer = (UiComposer) composerArg;
                    // Only the low two bits of changed are read here.
                    int changed = (Integer) changedArg;
                    HorizontalAlignment centered = LayoutAlignment.CENTER_HORIZONTAL;
                    // The lowest bit goes in as the first argument. The second is false only when
                    // the low two bits equal 2. For changed = 2 the call gets (0, false); for
                    // changed = 3 it gets (1, true). When shouldRun returns false, the whole body
                    // is skipped through skipToGroupEnd.
                    if (composer.shouldRun(changed & 1, (changed & 3) != 2)) {
                        // The width comes from the Configuration that the composer supplies, so a
                        // configuration change gives a new value on the next run.
                        int screenWidthDp = ((Configuration) composer.consume(AndroidLocals.CONFIGURATION)).screenWidthDp;
                        // The same 600 dp threshold picks the layout further down: at 600 dp or
                        // more the actions go in a fixed column with spacers, and below that in a
                        // scrollable column.
                        int wide = screenWidthDp >= 600 ? 1 : 0;
                        float maxWidth;
                        // The thresholds are checked from widest to narrowest, so the first match
                        // wins. For 720 dp the 840 check fails and the 700 check passes, giving
                        // 600; 600 to 699 dp gives 560. Each branch opens and closes its own group
                        // with a distinct key.
                        if (screenWidthDp >= 840) {
                            composer.startGroup(-978679191);
                            composer.end(false);
                            maxWidth = 640.0F;
                        } else if (screenWidthDp >= 700) {
                            composer.startGroup(-978677815);
                            composer.end(false);
                            maxWidth = 600.0F;
                        } else if (screenWidthDp >= 600) {
                            composer.startGroup(-978676439);
                            composer.end(false);
                            maxWidth = 560.0F;
                        } else {
                            composer.startGroup(-978675651);
                            // Only the narrowest case reads a dimension resource. The read happens
                            // between startGroup and end, so it is recorded inside this branch's
                            // group.
                            maxWidth = RangeChecks.dimensionResource(R.dimen.encrypted_content_max_width, composer);
                            composer.end(false);
                        }
                        // Reused further down as the base for the narrow scrollable column and for
                        // the wide actions column.
                        UiModifier fillMaxSize = FillModifiers.FILL_MAX_SIZE;
                        UiModifier rootModifier = fillMaxSize.background(SurfaceStyles.DEFAULT);
                        // The root box aligns its children to the top centre, so the width-capped
                        // column sits horizontally centred.
                        LayoutPolicy boxPolicy = BoxLayouts.boxPolicy(LayoutAlignment.TOP_CENTER);
                        // Long.hashCode folds the 64-bit compound key into an int, which is then
                        // stored on the node through SET_KEY_HASH.
                        int keyHash = Long.hashCode(composer.compoundKey);
                        // The locals and the materialized modifier are captured before startNode,
                        // so they belong to the current position and not to the new node.
                        LocalMap locals = composer.currentLocals();
                        UiModifier rootMaterialized = ComposeOps.materialize(composer, rootModifier);
                        UiNodeHolder.COMPANION.getClass();
                        NodeFactory factory = NodeOps.CONSTRUCTOR;
                        // Every node follows the same order: startNode, then create it from the
                        // factory or reuse the existing one, then set the policy, locals and key
                        // hash, init it, and set the modifier. Each startNode is closed later by
                        // end(true), each startGroup by end(false).
                        composer.startNode();
                        // While inserting, a new node is built from the factory. Otherwise the
                        // node already in place is reused, and the setters below update it.
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        NodeSetter setPolicy = NodeOps.SET_MEASURE_POLICY;
                        NodeUpdater.set(composer, setPolicy, boxPolicy);
                        NodeSetter setLocals = NodeOps.SET_LOCALS;
                        NodeUpdater.set(composer, setLocals, locals);
                        Integer boxedKeyHash = keyHash;
                        NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
                        NodeUpdater.setKeyHash(composer, boxedKeyHash, setKeyHash);
                        NodeInitializer initNode = NodeOps.INIT_NODE;
                        NodeUpdater.init(composer, initNode);
                        NodeSetter setModifier = NodeOps.SET_MODIFIER;
                        NodeUpdater.set(composer, setModifier, rootMaterialized);
                        LayoutAlignment center = LayoutAlignment.CENTER;
                        // maxWidth from the width branches goes in as the third argument, so the
                        // column cannot grow past it on wide screens. It also fills the full
                        // height.
                        UiModifier sizedModifier = new SizeModifier(Float.NaN, 0.0F, maxWidth, 0.0F, 10).then(FillModifiers.FILL_MAX_HEIGHT);
                        FillModifier fillMaxWidth = FillModifiers.FILL_MAX_WIDTH;
                        // Width fill and the two ModifierLambda extras are chained before
                        // ContentElement, so these modifiers are applied in the order they are
                        // written.
                        UiModifier columnModifier = ModifierExtras.with(ModifierExtras.with(sizedModifier.then(fillMaxWidth), new ModifierLambda(21)), new ModifierLambda(20)).then(new ContentElement());
                        HorizontalAlignment leading = LayoutAlignment.START;
                        // The inner content column aligns its children to the start edge. The
                        // header and action blocks below are its children until end(true) closes
                        // it.
                        ColumnPolicy columnPolicy = Columns.columnPolicy(leading, composer, 0);
                        int columnKeyHash = Long.hashCode(composer.compoundKey);
                        LocalMap columnLocals = composer.currentLocals();
                        UiModifier columnMaterialized = ComposeOps.materialize(composer, columnModifier);
                        composer.startNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(composer, setPolicy, columnPolicy);
                        NodeUpdater.set(composer, setLocals, columnLocals);
                        NodeUpdater.setKeyHash(composer, columnKeyHash, setKeyHash);
                        NodeUpdater.init(composer, initNode);
                        NodeUpdater.set(composer, setModifier, columnMaterialized);
                        boolean isEnabled = this.enabled;
                        // The header always comes first, with the title, the enabled flag and the
                        // two header callbacks, whatever the screen width.
                        CardCommand.header(text, isEnabled, onHeaderAction, onHeaderSecondaryAction, composer, 0);
                        // Wide screens (600 dp or more) use a padded, centred actions column with
                        // no scrolling. Narrower screens take the else branch, which scrolls.
                        if (wide != 0) {
                            composer.startGroup(949435457);
                            // Padding of 10.67 on the left and right, 38 on top and 24 at the
                            // bottom. The narrow branch uses the same values, but on a
                            // width-filling base.
                            UiModifier actionsModifier = RangeChecks.padding(fillMaxSize, 10.67F, 38.0F, 10.67F, 24.0F);
                            ColumnPolicy actionsPolicy = Columns.columnPolicy(centered, composer, 48);
                            int actionsKeyHash = Long.hashCode(composer.compoundKey);
                            LocalMap actionsLocals = composer.currentLocals();
                            UiModifier actionsMaterialized = ComposeOps.materialize(composer, actionsModifier);
                            composer.startNode();
                            if (composer.inserting) {
                                composer.createNode(factory);
                            } else {
                                composer.useNode();
                            }
                            NodeUpdater.set(composer, setPolicy, actionsPolicy);
                            NodeUpdater.set(composer, setLocals, actionsLocals);
                            NodeUpdater.setKeyHash(composer, actionsKeyHash, setKeyHash);
                            NodeUpdater.init(composer, initNode);
                            NodeUpdater.set(composer, setModifier, actionsMaterialized);
                            // The action row, then a filling spacer, the footer button and another
                            // filling spacer. The two spacers share the leftover height, which
                            // places the footer between them.
                            CardCommand.actionRow(isEnabled, onPrimaryAction, onSecondaryAction, composer, 0);
                            NodeUpdater.spacer(composer, SpaceModifiers.fill());
                            CardCommand.footerButton(isEnabled, 0.0F, onFooterAction, composer, 48, 0);
                            NodeUpdater.spacer(composer, SpaceModifiers.fill());
                            // Closes the actions node (true) and then this branch's group (false),
                            // in the reverse order from how they were opened.
                            composer.end(true);
                            composer.end(false);
                        } else {
                            // Narrow screens (under 600 dp): the scroll state is kept in a
                            // saveable holder, so a restored position survives recreation when a
                            // registry is present.
                            composer.startGroup(950682339);
                            Object[] noInputs = new Object[0];
                            // The factory that makes the initial scroll state is remembered. It is
                            // rebuilt only when changedInt(0) reports a change or nothing is
                            // stored yet. FactoryLambda(16) must return a ScrollStateHolder, or
                            // the cast further down fails.
                            boolean keyChanged = composer.changedInt(0);
                            Object factoryValue = composer.rememberedValue();
                            if (keyChanged || factoryValue == empty) {
                                factoryValue = new FactoryLambda(16);
                                composer.updateRememberedValue(factoryValue);
                            }
                            Function0 initialValue = (Function0) factoryValue;
                            // The inputs array is always empty here, so the holder's inputs
                            // compare equal on every run and the stored value is kept.
                            Object[] inputs = Arrays.copyOf(noInputs, 0);
                            long compoundKey = composer.compoundKey;
                            SupportUtils.checkRadix(36);
                            // The save key is the compound key written in base 36. A compound key
                            // of 100, for example, gives "2s" (2 × 36 + 28).
                            String key = Long.toString(compoundKey, 36);
                            key.getClass();
                            // The registry may be null. The restore step below then falls back to
                            // the factory value, and the holder is still created with a null
                            // registry.
                            SaveableRegistry registry = (SaveableRegistry) composer.consume(RegistryLocals.LOCAL_REGISTRY);
                            Object holderValue = composer.rememberedValue();
                            SaverImpl saver = ScrollStateHolder.SAVER;
                            Object currentValue = null;
                            SaveableRegistry holderRegistry;
                            Object[] holderInputs;
                            SaverImpl holderSaver;
                            // A holder is built only on the first run at this position. Later runs
                            // reuse the remembered holder and keep the saver, registry and inputs
                            // from this run.
                            if (holderValue == empty) {
                                Object restored;
                                Object restoredValue;
                                // A restored entry is used only if the registry exists and returns
                                // a non-null value for the key. The saver's restore function turns
                                // it back into a state.
                                if (registry != null && (restored = registry.consumeRestored(key)) != null) {
                                    restoredValue = ((Function1) saver.restore).invoke(restored);
                                } else {
                                    restoredValue = null;
                                }
                                // If nothing was restored, the remembered factory provides the
                                // starting value.
                                Object startValue = restoredValue == null ? initialValue.invoke() : restoredValue;
                                holderValue = new SaveableHolder(holderSaver = saver, holderRegistry = registry, key, startValue, holderInputs = inputs);
                                composer.updateRememberedValue(holderValue);
                            } else {
                                holderSaver = saver;
                                holderRegistry = registry;
                                holderInputs = inputs;
                            }
                            SaveableHolder holder = (SaveableHolder) holderValue;
                            // the stored value is only reused while the inputs are unchanged
                            if (Arrays.equals(holderInputs, holder.inputs)) {
                                currentValue = holder.value;
                            }
                            // If the holder's value is null, the factory is called again for a
                            // fresh state.
                            Object state = currentValue == null ? initialValue.invoke() : currentValue;
                            // The changed checks are combined with the non-short-circuit OR, so
                            // every one of them is called on every run, in the same order.
                            boolean holderChanged = composer.changedInstance(holder) | composer.changedInstance(holderSaver) | composer.changedInstance(holderRegistry) | composer.changed(key) | composer.changedInstance(state) | composer.changedInstance(holderInputs);
                            Object updateValue = composer.rememberedValue();
                            // The update callback is rebuilt when any of the six values changed,
                            // or when none is stored yet.
                            if (holderChanged || updateValue == empty) {
                                updateValue = new SaveableUpdate(holder, holderSaver, holderRegistry, key, state, holderInputs);
                                composer.updateRememberedValue(updateValue);
                            }
                            Function0 update = (Function0) updateValue;
                            // The update callback is pushed as a side-effect operation with update
                            // as argument 0. It is queued on the composer's change list, not run
                            // here.
                            OperationStack operations = composer.changeWriter.changeList.operations;
                            operations.push(Operations.SIDE_EFFECT);
                            ComposeOps.setArg(operations, 0, update);
                            // The state must be a ScrollStateHolder. Its interaction source feeds
                            // the scrollable element, so scrolling and effects share one source.
                            ScrollStateHolder scrollState = (ScrollStateHolder) state;
                            InteractionHub interactions = scrollState.interactionSource;
                            // The scroll effect comes before ScrollableElement and
                            // ScrollLayoutElement, all on a full-size base. The scrolling is
                            // vertical, and the same scrollState drives both the gestures and the
                            // layout.
                            UiModifier scrollModifier = fillMaxSize.then(ModifierExtras.scrollEffect(EffectSources.DEFAULT, EffectStyles.STANDARD, 518143)).then(new ScrollableElement(scrollState, ScrollOrientation.Vertical, interactions, true))
                                    .then(new ScrollLayoutElement(scrollState));
                            // The outer scroll column centres its children horizontally. The inner
                            // actions column below it aligns them to the start.
                            ColumnPolicy scrollPolicy = Columns.columnPolicy(centered, composer, 48);
                            int scrollKeyHash = Long.hashCode(composer.compoundKey);
                            LocalMap scrollLocals = composer.currentLocals();
                            UiModifier scrollMaterialized = ComposeOps.materialize(composer, scrollModifier);
                            composer.startNode();
                            if (composer.inserting) {
                                composer.createNode(factory);
                            } else {
                                composer.useNode();
                            }
                            NodeUpdater.set(composer, setPolicy, scrollPolicy);
                            NodeUpdater.set(composer, setLocals, scrollLocals);
                            NodeUpdater.setKeyHash(composer, scrollKeyHash, setKeyHash);
                            NodeUpdater.init(composer, initNode);
                            NodeUpdater.set(composer, setModifier, scrollMaterialized);
                            // Same padding as the wide branch, but on a width-filling base, so the
                            // height can grow and be scrolled.
                            UiModifier actionsModifier = RangeChecks.padding(fillMaxWidth, 10.67F, 38.0F, 10.67F, 24.0F);
                            ColumnPolicy actionsPolicy = Columns.columnPolicy(leading, composer, 0);
                            int actionsKeyHash = Long.hashCode(composer.compoundKey);
                            LocalMap actionsLocals = composer.currentLocals();
                            UiModifier actionsMaterialized = ComposeOps.materialize(composer, actionsModifier);
                            composer.startNode();
                            if (composer.inserting) {
                                composer.createNode(factory);
                            } else {
                                composer.useNode();
                            }
                            NodeUpdater.set(composer, setPolicy, actionsPolicy);
                            NodeUpdater.set(composer, setLocals, actionsLocals);
                            NodeUpdater.setKeyHash(composer, actionsKeyHash, setKeyHash);
                            NodeUpdater.init(composer, initNode);
                            NodeUpdater.set(composer, setModifier, actionsMaterialized);
                            CardCommand.actionRow(isEnabled, onPrimaryAction, onSecondaryAction, composer, 0);
                            // Unlike the wide branch there are no spacers, and the footer gets the
                            // arguments 0 and 2 instead of 48 and 0.
                            CardCommand.footerButton(isEnabled, 0.0F, onFooterAction, composer, 0, 2);
                            // Three closes: the actions node, the scroll node, then the
                            // narrow-branch group, in reverse order of opening.
                            composer.end(true);
                            composer.end(true);
                            composer.end(false);
                        }
                        // Closes the content column and then the root box. Both branches close
                        // their own nodes and group first, so these two always match the nodes
                        // opened near the top.
                        composer.end(true);
                        composer.end(true);
                    } else {
                        // When shouldRun returns false, the composer skips to the end of the
                        // current group and nothing is emitted or changed.
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    // These casts hold because the kind 1 constructor stored DeviceStepRunnable
                    // values; any other kind that reached here would fail at this point.
                    DeviceStepRunnable headerStep = (DeviceStepRunnable) headerAction;
                    DeviceStepRunnable headerSecondaryStep = (DeviceStepRunnable) headerSecondaryAction;
                    DeviceStepRunnable primaryStep = (DeviceStepRunnable) primaryAction;
                    DeviceStepRunnable secondaryStep = (DeviceStepRunnable) secondaryAction;
                    DeviceStepRunnable footerStep = (DeviceStepRunnable) footerAction;
                    UiComposer composer = (UiComposer) composerArg;
                    int changed = (Integer) changedArg;
                    // defaultRun is always false, so this is the same check as in kind 0: the
                    // second argument is false only when the low two bits of changed equal 2.
                    if (composer.shouldRun(changed & 1, (changed & 3) != 2 ? true : defaultRun)) {
                        // The kind 1 constructor takes a String, so toString returns the same
                        // text.
                        String text = title.toString();
                        // Each runnable is wrapped in a reference to Runnable.run and remembered.
                        // A new wrapper is built only when changedInstance sees a different
                        // instance, or when nothing is stored yet. rememberedValue takes no key,
                        // so the five blocks must run in this fixed order.
                        boolean headerChanged = composer.changedInstance(headerStep);
                        Object headerRef = composer.rememberedValue();
                        if (headerChanged || headerRef == empty) {
                            // The last argument (1 to 5) is different for each of the five
                            // callbacks.
                            MethodReference reference = new MethodReference(0, headerStep, Runnable.class, "run", "run()V", 0, 0, 1);
                            composer.updateRememberedValue(reference);
                            headerRef = reference;
                        }
                        // A MethodReference is a CallableReference that can be called as a
                        // Function0; calling it runs the wrapped runnable's run method.
                        Function0 onHeaderAction = (Function0) (CallableReference) headerRef;
                        boolean headerSecondaryChanged = composer.changedInstance(headerSecondaryStep);
                        Object headerSecondaryRef = composer.rememberedValue();
                        if (headerSecondaryChanged || headerSecondaryRef == empty) {
                            headerSecondaryRef = new MethodReference(0, headerSecondaryStep, Runnable.class, "run", "run()V", 0, 0, 2);
                            composer.updateRememberedValue(headerSecondaryRef);
                        }
                        Function0 onHeaderSecondaryAction = (Function0) (CallableReference) headerSecondaryRef;
                        boolean primaryChanged = composer.changedInstance(primaryStep);
                        Object primaryRef = composer.rememberedValue();
                        if (primaryChanged || primaryRef == empty) {
                            primaryRef = new MethodReference(0, primaryStep, Runnable.class, "run", "run()V", 0, 0, 3);
                            composer.updateRememberedValue(primaryRef);
                        }
                        Function0 onPrimaryAction = (Function0) (CallableReference) primaryRef;
                        boolean secondaryChanged = composer.changedInstance(secondaryStep);
                        Object secondaryRef = composer.rememberedValue();
                        if (secondaryChanged || secondaryRef == empty) {
                            secondaryRef = new MethodReference(0, secondaryStep, Runnable.class, "run", "run()V", 0, 0, 4);
                            composer.updateRememberedValue(secondaryRef);
                        }
                        Function0 onSecondaryAction = (Function0) (CallableReference) secondaryRef;
                        boolean footerChanged = composer.changedInstance(footerStep);
                        Object footerRef = composer.rememberedValue();
                        if (footerChanged || footerRef == empty) {
                            footerRef = new MethodReference(0, footerStep, Runnable.class, "run", "run()V", 0, 0, 5);
                            composer.updateRememberedValue(footerRef);
                        }
                        Function0 onFooterAction = (Function0) (CallableReference) footerRef;
                        // All five wrapped callbacks and the enabled flag go to
                        // CardCommand.content, with null for its remaining argument. The layout is
                        // built there instead of here.
                        CardCommand.content(text, this.enabled, onHeaderAction, onHeaderSecondaryAction, onPrimaryAction, onSecondaryAction, onFooterAction, null, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
        }
    }
}
