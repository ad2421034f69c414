// Stands in for Compose runtime-saveable's SaveableHolder (the holder rememberSaveable keeps).
package unnamed;

/**
 * The remembered value of rememberSaveable with the saver, registry, key and inputs it was made
 * with.
 */
public final class SaveableHolder {
    public ValueSaver saver;
    public SaveableRegistry registry;
    public String key;
    public Object value;
    public Object[] inputs;

    public SaveableHolder(SaverImpl saver, SaveableRegistry registry, String key, Object value, Object[] inputs) {
        this.saver = saver;
        this.registry = registry;
        this.key = key;
        this.value = value;
        this.inputs = inputs;
    }
}
