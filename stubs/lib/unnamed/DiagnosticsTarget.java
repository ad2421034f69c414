// Stand-in for AndroidX profileinstaller internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class DiagnosticsTarget {
    public Object loggable;
}
