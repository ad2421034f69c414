// Stands in for a renamed supertype of androidx ComponentActivity; UiActionRunnable only needs the type.
package unnamed;

/** Marks a target UiActionRunnable may be built for; it has no members. */
public interface ActionTarget {
}
