// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ObservedScope {
    public Function1 callback;

    public HashedSet changedSet;
}
