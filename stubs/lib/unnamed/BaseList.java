// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public abstract class BaseList extends java.util.AbstractList {
    public BaseList(int i) {
    }

    public int getSize() {
        return 0;
    }

    public int size() {
        return getSize();
    }
}
