// Stand-in for AndroidX core/emoji2/appcompat/material / Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class MultiHelper {
    public MultiHelper(int i) {
    }

    public static boolean deleteSurroundingEmoji(EmojiAwareInputConnection emojiAwareInputConnection, android.text.Editable editable, int i, int i2, boolean z) {
        return false;
    }
}
