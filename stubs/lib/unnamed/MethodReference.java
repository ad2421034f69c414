// Stands in for Kotlin's kotlin.jvm.internal.FunctionReferenceImpl: the compiled form of `runnable::run`.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A reference to Runnable.run bound to one DeviceStepRunnable; invoke runs it. The owner, name,
 * signature and flag arguments only describe the reference and are not kept.
 */
public final class MethodReference extends CallableReference implements Function0 {
    public final DeviceStepRunnable receiver;

    public MethodReference(int arity, DeviceStepRunnable receiver, Class owner, String name, String signature, int flags, int owned, int slot) {
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        receiver.run();
        return Unit.INSTANCE;
    }
}
