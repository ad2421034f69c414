// Stands in for Compose UI's compiled modifier lambdas (a lambda group chosen by kind); the encrypted
// screen's two (kinds 20 and 21) add no layout property here.
package unnamed;

/**
 * A modifier block chosen by kind.
 */
public final class ModifierLambda {
    public final int kind;

    public ModifierLambda(int kind) {
        this.kind = kind;
    }
}
