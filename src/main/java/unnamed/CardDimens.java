package unnamed;

/**
 * Spacing of the encrypted-device screen, in dp.
 */
public final class CardDimens {
    /** Space above the footer button when the caller leaves it to the default. */
    public static final float SPACING = 24.0F;
}
