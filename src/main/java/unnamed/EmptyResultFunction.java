package unnamed;

import kotlin.Unit;

/**
 * Stateless singleton that ignores its arguments and always returns Unit.INSTANCE.
 */
public final class EmptyResultFunction implements Transformer {
    public static final EmptyResultFunction INSTANCE = new EmptyResultFunction();

    @Override
    public final Object transform(Object obj, ContinuationHandle continuation) {
        return Unit.INSTANCE;
    }
}
