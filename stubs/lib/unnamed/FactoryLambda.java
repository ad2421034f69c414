// Stands in for the compiled lambdas of Compose foundation's scroll state (a lambda group chosen by kind).
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * kind 16: the initial ScrollStateHolder of rememberScrollState (offset 0), as invoke(); kind 17:
 * restore, the saved offset (an Integer) back to a ScrollStateHolder, as invoke(Object); kind 18:
 * save, a ScrollStateHolder to its offset, as invoke(Object, Object).
 */
public final class FactoryLambda implements Function0, Function1, Function2 {
    public final int kind;

    public FactoryLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return new ScrollStateHolder(0);
    }

    @Override
    public final Object invoke(Object saved) {
        return new ScrollStateHolder((Integer) saved);
    }

    @Override
    public final Object invoke(Object scope, Object state) {
        return ((ScrollStateHolder) state).value;
    }
}
