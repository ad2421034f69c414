package unnamed;

/**
 * The same string-template and hash helpers as LogFormat under a second name.
 */
public final class LogFormatter {
    private LogFormatter() {
    }

    public static StringBuilder startBuilder(String prefix, String text) {
        return LogFormat.builderOf(prefix, text);
    }

    public static int hashFloat(float value, int hash, int factor) {
        return LogFormat.mixHash(value, hash, factor);
    }
}
