// Stand-in for AndroidX profileinstaller internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Loggable {
    public void write(int i, Object obj) {
    }
}
