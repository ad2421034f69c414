// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface MeasurePolicy {
    MeasureResult measure(MeasureScope measureScope, java.util.List list, long j);
}
