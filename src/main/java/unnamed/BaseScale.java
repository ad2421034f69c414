/*
 * Declares an abstract subtype of Range that adds no members.
 */
package unnamed;

public abstract class BaseScale extends Range {}
