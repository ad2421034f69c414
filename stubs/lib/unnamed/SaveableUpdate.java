// Stands in for Compose runtime-saveable's rememberSaveable side effect (the holder's update after a pass).
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Brings a SaveableHolder up to date with the values of the last pass when run.
 */
public final class SaveableUpdate implements Function0 {
    public final SaveableHolder holder;
    public final SaverImpl saver;
    public final SaveableRegistry registry;
    public final String key;
    public final Object value;
    public final Object[] inputs;

    public SaveableUpdate(SaveableHolder holder, SaverImpl saver, SaveableRegistry registry, String key, Object value, Object[] inputs) {
        this.holder = holder;
        this.saver = saver;
        this.registry = registry;
        this.key = key;
        this.value = value;
        this.inputs = inputs;
    }

    @Override
    public final Object invoke() {
        holder.saver = saver;
        holder.registry = registry;
        holder.key = key;
        holder.value = value;
        holder.inputs = inputs;
        return Unit.INSTANCE;
    }
}
