package unnamed;

/**
 * Stateless singleton that ignores its arguments and always returns UnitValue.VALUE.
 */
public final class EmptyResultFunction implements Transformer {
    public static final EmptyResultFunction INSTANCE = new EmptyResultFunction();

    @Override
    public final Object transform(Object obj, ContinuationHandle continuation) {
        return UnitValue.VALUE;
    }
}
