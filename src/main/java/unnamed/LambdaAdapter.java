/*
 * Two-argument Kotlin lambda whose behavior is fixed by kind: 0 renders an Emitter or skips the
 * group, 1 renders an Effect, and any other kind appends a Message to a Coroutine.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final /* synthetic */ class LambdaAdapter
extends Lambda
implements Function2 {
    public final /* synthetic */ Object target;
    public final /* synthetic */ int kind;

    /**
     * The int parameter is ignored, so this constructor always makes a kind 1 adapter around the
     * effect.
     */
    public /* synthetic */ LambdaAdapter(Effect effect, int n) {
        super(2);
        this.kind = 1;
        this.target = effect;
    }

    public /* synthetic */ LambdaAdapter(int kind, Object target) {
        super(2);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (kind) {
            case 0: {
                Scope scope = (Scope) object;
                int n = ((Number) object2).intValue();
                // The low bits of the int decide the call: n = 3 gives shouldRun(1, true), and n =
                // 2 gives shouldRun(0, false).
                if (scope.shouldRun(n & 1, (n & 3) != 2)) {
                    ((Emitter) target).render(0, scope);
                } else {
                    scope.skipGroup();
                }
                return unit;
            }
            case 1: {
                // The int argument is unboxed but not used, so render always receives
                // changedFlags(1).
                Scope scope = (Scope) object;
                ((Number) object2).intValue();
                ((Effect) target).render(IntUtils.changedFlags(1), scope);
                return unit;
            }
            default: {
                Coroutine coroutine = (Coroutine) object;
                Message message = (Message) object2;
                // Marker messages are never appended: raise is called instead, and the throw null
                // after it raises a NullPointerException if raise returns.
                if (message instanceof Marker) {
                    Throwables.raise(3, null);
                    throw null;
                }
                return coroutine.append(message);
            }
        }
    }
}
