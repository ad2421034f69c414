// Stands in for Compose runtime-saveable's Saver(save, restore) implementation (SaverKt's anonymous Saver).
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A saver made of two functions: save (a Function2 of scope and value) and restore (a Function1 of
 * the saved value).
 */
public final class SaverImpl extends ValueSaver {
    public final Object save;
    public final Object restore;

    public SaverImpl(Object save, Object restore) {
        this.save = save;
        this.restore = restore;
    }

    @Override
    public final Object save(SaveableHolder scope, Object value) {
        return ((Function2) save).invoke(scope, value);
    }
}
