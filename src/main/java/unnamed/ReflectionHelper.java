package unnamed;

/**
 * The factory is chosen once, when the class is initialized.
 */
public abstract class ReflectionHelper {
    public static final ReflectionFactoryBase factory;
    static {
        ReflectionFactoryBase chosen;
        ReflectionFactoryBase loaded = null;
        try {
            // Loaded by name so the full reflection implementation stays optional. Any load or
            // cast failure falls back to the basic factory.
            loaded = (ReflectionFactoryBase) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Full reflection is optional; the basic factory is used instead.
        }
        if (loaded != null) {
            chosen = loaded;
        } else {
            chosen = new ReflectionFactoryBase();
        }
        factory = chosen;
    }

    /**
     * Always returns a new ClassRef. The factory is not used to build it.
     */
    public static ClassRef kotlinClass(Class cls) {
        factory.getClass();
        return new ClassRef(cls);
    }
}
