// Stand-in for Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class FunctionRefBase {
    public FunctionRefBase(int arity, Class owner, String name, String signature, int flags) {
    }

    public Object invoke(Object obj, Object obj2, Object obj3) {
        return null;
    }
}
