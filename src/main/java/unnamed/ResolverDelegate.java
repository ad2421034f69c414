/*
 * Resolver that forwards lookup and resolve unchanged to a ResolverBackend. accepts does not
 * consult the backend: it returns whatever RangeChecks.isSupported gives for the object.
 */
package unnamed;

public final class ResolverDelegate implements Resolver {
    public final ResolverBackend delegate;
    public final ProviderConfig provider;

    public ResolverDelegate(ResolverBackend delegate, ProviderConfig provider) {
        this.delegate = delegate;
        this.provider = provider;
    }

    @Override
    public final boolean accepts(Object obj) {
        return RangeChecks.isSupported(obj);
    }

    @Override
    public final Object lookup(String str) {
        return this.delegate.lookup(str);
    }

    @Override
    public final DeviceLog resolve(String str, DispatchAction dispatchAction) {
        return this.delegate.resolve(str, dispatchAction);
    }
}
