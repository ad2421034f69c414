// Stand-in for Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class ContinuationImpl {
    public ContinuationImpl(ContinuationImpl continuationImpl) {
    }

    public Object invokeSuspend(Object obj) {
        return null;
    }
}
