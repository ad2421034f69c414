// Stand-in for AndroidX fragment/lifecycle/arch-core internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class SafeIterator implements java.util.Iterator {
    public SafeIterator(IteratorNode iteratorNode, IteratorNode iteratorNode2, int i) {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        return null;
    }
}
