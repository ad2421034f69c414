// Stands in for a compiled function reference bound to a receiver (a kotlin.jvm.internal.FunctionReferenceImpl)
// whose constructor takes one more argument than FunctionReferenceImpl's (reached by no job).
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class MemberReference extends FunctionReferenceImpl {

    public MemberReference(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
    }
}
