// Stand-in for AndroidX core/emoji2/appcompat/material internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class EmojiSupport {
    public MetadataHolder metadataHolder;

    public static boolean isConfigured() {
        return false;
    }

    public static EmojiSupport get() {
        return null;
    }

    public int getLoadState() {
        return 0;
    }
}
