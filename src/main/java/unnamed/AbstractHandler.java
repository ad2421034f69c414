/*
 * Declares an abstract subclass of Range that adds no members of its own.
 */
package unnamed;

public abstract class AbstractHandler
extends Range {
}
