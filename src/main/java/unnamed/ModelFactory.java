/*
 * Ignores the requested model class and picks the cache by type alone: 0 yields a FlagModel built
 * with true, and any other value yields an EmptyModel.
 */
package unnamed;

public final class ModelFactory implements CacheFactory {
    public final int type;

    public ModelFactory(int type) {
        this.type = type;
    }

    @Override
    public final AbstractCache create(Class modelClass) {
        switch (type) {
            case 0:
                return new FlagModel(true);
            default:
                return new EmptyModel();
        }
    }
}
