package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;

/**
 * The factory is chosen once, when the class is initialized.
 */
public abstract class ReflectionHelper {
    public static final ReflectionFactory factory;
    static {
        ReflectionFactory chosen;
        ReflectionFactory loaded = null;
        try {
            // Loaded by name so the full reflection implementation stays optional. Any load or
            // cast failure falls back to the basic factory.
            loaded = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Full reflection is optional; the basic factory is used instead.
        }
        if (loaded != null) {
            chosen = loaded;
        } else {
            chosen = new ReflectionFactory();
        }
        factory = chosen;
    }

    /**
     * Always returns a new ClassReference. The factory is not used to build it.
     */
    public static ClassReference kotlinClass(Class cls) {
        factory.getClass();
        return new ClassReference(cls);
    }
}
