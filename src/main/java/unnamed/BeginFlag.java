package unnamed;

public interface BeginFlag {
    /**
     * Set once when the interface is initialized, and always true.
     */
    boolean begin = initialize();

    // Touching the instance forces its class to be initialized first.
    static boolean initialize() {
        FlagInitializer instance = FlagInitializer.INSTANCE;
        return true;
    }
}
