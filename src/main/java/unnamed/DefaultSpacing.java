/*
 * A single shared DefaultSpacing instance of CardCommand, which adds no members of its own.
 */
package unnamed;

public final class DefaultSpacing extends CardCommand {
    public static final DefaultSpacing INSTANCE = new DefaultSpacing();
}
