/*
 * Kotlin function-reference object of arity three whose invoke forwards to Transformer.transform.
 * It passes the first argument as the receiver, the second as the value and the third as a
 * ContinuationHandle.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final /* synthetic */ class EmitFunction
extends FunctionReferenceImpl
implements Function3 {
    /**
     * One shared instance, built once when the class initializes.
     */
    public static final /* synthetic */ EmitFunction emitReference;

    static {
        emitReference = new EmitFunction(3, Transformer.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
    }

    public /* synthetic */ EmitFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        return ((Transformer) object).transform(object2, (ContinuationHandle) object3);
    }
}
