// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class LambdaBase {
    public LambdaBase(int arity) {
    }

    public Object invoke(Object obj, Object obj2) {
        return null;
    }

    public Object invoke(Object obj) {
        return null;
    }
}
