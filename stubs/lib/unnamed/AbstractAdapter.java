// Stand-in for Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class AbstractAdapter {
    public AbstractAdapter(Object obj) {
    }
}
