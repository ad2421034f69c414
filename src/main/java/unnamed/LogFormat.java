package unnamed;

import java.util.Locale;

/**
 * String-building helpers that the compiler split out of string templates: each starts a
 * StringBuilder with a prefix and the first value, for the caller to go on appending.
 */
public final class LogFormat {
    private LogFormat() {
    }

    public static StringBuilder builderOf(String prefix, String text) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(text);
        return builder;
    }

    public static StringBuilder startBuilder(String prefix, String text) {
        return builderOf(prefix, text);
    }

    /**
     * prefix, then value, then text: intBuilder(8, "target=", " try=") gives "target=8 try=".
     */
    public static StringBuilder intBuilder(int value, String prefix, String text) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(text);
        return builder;
    }

    public static StringBuilder startBuilder(int value, String prefix, String text) {
        return intBuilder(value, prefix, text);
    }

    public static StringBuilder builder(int value, String prefix, String text) {
        return intBuilder(value, prefix, text);
    }

    public static StringBuilder builderWithInt(int value, String prefix, String text) {
        return intBuilder(value, prefix, text);
    }

    public static void appendFormatted(Locale locale, String format, Object[] args, StringBuilder builder,
            String suffix) {
        builder.append(String.format(locale, format, args));
        builder.append(suffix);
    }

    /**
     * first + a + second + b: join(3, 2, "index: ", ", size: ") gives "index: 3, size: 2".
     */
    public static String join(int a, int b, String first, String second) {
        return first + a + second + b;
    }

    public static String appendIntChar(StringBuilder builder, int value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    public static String appendClosing(StringBuilder builder, float value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }

    /**
     * One step of a field-by-field hash: (hash + value's hash) * factor.
     */
    public static int mixHash(float value, int hash, int factor) {
        return (hash + Float.hashCode(value)) * factor;
    }
}
