/*
 * Contract for wrapping a given next Component and returning the wrapped result.
 */
package unnamed;

public interface Decorator {
    Component wrap(Component next);
}
