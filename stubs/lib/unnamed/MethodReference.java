// Stands in for the compiled form of `runnable::run`: a kotlin.jvm.internal.FunctionReferenceImpl that is a
// Function0. The first commit builds it with two more arguments than FunctionReferenceImpl takes.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A reference to Runnable.run bound to one DeviceStepRunnable; invoke runs it. The owner, name,
 * signature and flag arguments only describe the reference; the last two are not kept.
 */
public final class MethodReference extends FunctionReferenceImpl implements Function0 {

    public MethodReference(int arity, DeviceStepRunnable receiver, Class owner, String name, String signature, int flags, int owned, int slot) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ((DeviceStepRunnable) receiver).run();
        return Unit.INSTANCE;
    }
}
