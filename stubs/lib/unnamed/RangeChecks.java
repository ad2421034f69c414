// Stands in for a bag of library helpers: Kotlin's AbstractList.checkRangeIndexes, Compose UI's
// dimensionResource, Compose foundation's Modifier.padding, emoji2's DefaultEmojiCompatConfig.create and two
// okhttp/Compose internals only dead files call.
package unnamed;

import android.content.Context;

/**
 * Range checks and small resource and modifier helpers.
 */
public final class RangeChecks {

    /** Throws when fromIndex..toIndex is not a range inside a list of size elements. */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /** The dimension resource id in dp. */
    public static float dimensionResource(int id, UiComposer composer) {
        return composer.context.getResources().getDimension(id) / composer.context.getResources().getDisplayMetrics().density;
    }

    /** modifier (a UiModifier or a FillModifier) with the given padding in dp added. */
    public static UiModifier padding(Object modifier, float start, float top, float end, float bottom) {
        UiModifier padded = new UiModifier().then((FillModifier) modifier);
        padded.paddingStart += start;
        padded.paddingTop += top;
        padded.paddingEnd += end;
        padded.paddingBottom += bottom;
        return padded;
    }

    /**
     * The emoji font config of a downloadable font provider. This app serves no such provider, so
     * there is none and the loader fails quietly.
     */
    public static FontProviderConfig createFontConfig(Context context) {
        return null;
    }

    /** Whether the okhttp socket adapter accepts obj (dead code). */
    public static boolean isSupported(Object obj) {
        return false;
    }

    /** The value of spec (dead code). */
    public static Object resolve(ValueSpec spec) {
        return null;
    }
}
