// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public class MemberReference {
    public Object receiver;

    public MemberReference(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
    }

    public Object applyChange(Object obj, Object obj2) {
        return null;
    }
}
