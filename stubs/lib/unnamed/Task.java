// Stand-in for Kotlin/kotlinx.coroutines internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class Task {
    public void run() {
    }
}
