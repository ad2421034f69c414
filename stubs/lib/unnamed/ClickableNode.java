// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ClickableNode {
    public Function0 onClick;
}
